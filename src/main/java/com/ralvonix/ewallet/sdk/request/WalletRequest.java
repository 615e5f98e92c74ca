package com.ralvonix.ewallet.sdk.request;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.exception.WalletApiException;

import java.util.Map;

import okhttp3.Response;

/**
 * Parses wallet API errors.
 **/
public abstract class WalletRequest extends ApiResponse2 {
    public WalletRequest(Response response) {
        super(response);
    }

    /**
     * Parses wallet API errors.
     *
     * @param root the API response
     * @return the error generated from the API response
     */
    @Override
    protected JanaApiError parseError(Map root) {
        // A missing body gives no error instead of an exception.
        if (root == null) return null;

        final String errorName = (String) MapUtils.get(root, String.class, "name");
        // Known wallet error names become wallet-specific errors; any other name, or no name,
        // falls back to the default parser.
        JanaApiError error = WalletApiException.fromErrorName(errorName);
        if (error == null)
            return super.parseError(root); // Default error parser
        else
            return error;
    }
}
