package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import okhttp3.Response;

/**
 * Request to confirm an added phone number
 */
public class ConfirmAddNumberRequest extends SessionRequest {

    /**
     * Constructs the request
     * @param sessionToken The session token
     * @param phoneNumber The phone number to add
     * @param confirmationCode The confirmation code
     */
    public ConfirmAddNumberRequest(String sessionToken, String phoneNumber, String confirmationCode) {
        setSessionToken(sessionToken);
        // The phone number and confirmation code are sent exactly as given, with no local checks.
        putParam("phone_number", phoneNumber);
        putParam("confirmation_code", confirmationCode);
    }

    /**
     * Returns the endpoint URL
     * @return the endpoint URL
     */
    @Override
    protected String getEndpoint() {
        return "user/confirm_add_number";
    }

    /**
     * Delegates to newResponse, so the result is always a ConfirmAddNumberResponse unless a
     * subclass overrides newResponse.
     */
    @Override
    public ApiResponse2 parseResponse(Response response) {
        return newResponse(response);
    }

    /**
     * Creates a new response object for this request
     * @param response The OkHttp response object
     * @return The new response object
     */
    public ConfirmAddNumberResponse newResponse(Response response) {
        return new ConfirmAddNumberResponse(response);
    }

    /**
     * Response for a confirm add number request
     */
    public static class ConfirmAddNumberResponse extends ApiResponse2 {

        /**
         * Constructs the response
         * @param response The OkHttp response object
         */
        public ConfirmAddNumberResponse(Response response) {
            super(response);
        }
    }
}
