package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.HostAppRequest;
import com.ralvonix.ewallet.sdk.core.FormatUtils;

import okhttp3.Response;

/**
 * Request to confirm a user registration
 */
public class ConfirmUserRequest extends HostAppRequest {

    /**
     * Constructs the request
     * @param phoneNumber The phone number to register
     * @param countryKey The country of the phone number
     * @param confirmationCode The confirmation code
     * @param androidId The ANDROID_ID
     * @param advertisingId The advertising ID
     * @param deviceId The device ID
     * @param pcid The PCID
     * @param serial The device serial number
     * @param hostAppId The host app ID
     */
    public ConfirmUserRequest(String phoneNumber, String countryKey, String confirmationCode, String androidId, String advertisingId, String deviceId, String pcid, String serial, String hostAppId) {
        // No session token is set on this request. The session token is read from this request's
        // response instead.
        setHostApp(hostAppId);
        putParam("phone_number", phoneNumber);
        putParam("country", countryKey);
        putParam("confirmation_code", confirmationCode);
        putParam("android_id", androidId);
        putParam("advertising_id", advertisingId);
        putParam("device_id", deviceId);
        putParam("pcid", pcid);
        putParam("serial", serial);
    }

    /**
     * Returns the endpoint URL
     * @return The endpoint URL
     */
    @Override
    protected String getEndpoint() {
        return "user/confirm";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return newResponse(response);
    }

    /**
     * Creates a new response object for this request
     * @param response The OkHttp response object
     * @return The new response object
     */
    public ConfirmUserResponse newResponse(Response response) {
        return new ConfirmUserResponse(response);
    }

    /**
     * Response for a confirm user request
     */
    public static class ConfirmUserResponse extends ApiResponse2 {

        private String userId;
        private String sessionToken;
        private boolean operatorSelectionRequired;
        private String currencyCode;

        /**
         * Constructs the response
         * @param response The OkHttp response object
         */
        public ConfirmUserResponse(Response response) {
            super(response);
        }

        /**
         * Called when the response's base properties have been parsed
         */
        @Override
        protected void onDataParsed() {
            // Each required field is checked on its own, so one blank value fails the response
            // while the others are still read and kept. These checks use FormatUtils.isBlank,
            // which is stricter than the null-only checks in the login and add-number responses.
            sessionToken = (String) getValue(String.class, "session_token");
            if (FormatUtils.isBlank(sessionToken)) {
                setSuccessful(false);
            }
            userId = (String) getValue(String.class, "user_id");
            if (FormatUtils.isBlank(userId)) {
                setSuccessful(false);
            }
            currencyCode = (String) getValue(String.class, "currency_code");
            if (FormatUtils.isBlank(currencyCode)) {
                setSuccessful(false);
            }
            // If operator_selection_required is missing, it defaults to true. A response without
            // the flag therefore reports that operator selection is needed. A missing flag does
            // not fail the response.
            operatorSelectionRequired = getValueOrDefault(Boolean.class, "operator_selection_required", Boolean.valueOf(true)).booleanValue();
        }

        /**
         * Returns the new user's session token
         * @return The new user's session token
         */
        public String getSessionToken() {
            return sessionToken;
        }

        /**
         * Returns the user ID
         * @return The user ID
         */
        public String getUserId() {
            return userId;
        }

        /**
         * Returns whether the user needs to select an operator or not
         * @return whether the user needs to select an operator or not
         */
        public boolean isOperatorSelectionRequired() {
            return operatorSelectionRequired;
        }

        /**
         * Returns the currency code
         * @return the currency code
         */
        public String getCurrencyCode() {
            return currencyCode;
        }
    }
}
