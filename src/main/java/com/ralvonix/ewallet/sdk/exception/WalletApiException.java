package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;

/**
 * Errors of the wallet endpoints (top-up, history, numbers, profile), each shown with its own
 * message.
 */
public class WalletApiException extends JanaApiError {

    WalletApiException(String errorName, int messageResId) {
        setErrorName(errorName);
        this.messageResId = messageResId;
    }

    /**
     * Returns null for a name that is not a wallet error, so the caller falls back to the
     * general parser.
     */
    public static JanaApiError fromErrorName(String errorName) {
        if (errorName == null) {
            return null;
        }
        switch (errorName) {
            case "InsufficientBalance":
                return new WalletApiException(errorName, R.string.ewallet_error_insufficient_balance);
            case "InvalidProduct":
                return new WalletApiException(errorName, R.string.ewallet_error_invalid_product);
            case "PhoneNumberNotFound":
                return new WalletApiException(errorName, R.string.ewallet_error_phone_number_not_found);
            case "PhoneNumberAlreadyAdded":
                return new WalletApiException(errorName, R.string.ewallet_error_phone_number_already_added);
            default:
                return null;
        }
    }
}
