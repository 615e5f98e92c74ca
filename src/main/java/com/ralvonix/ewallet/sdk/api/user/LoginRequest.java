package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.HostAppRequest;

import okhttp3.Response;

/**
 * Request performed at login time
 */
public class LoginRequest extends HostAppRequest {

    /**
     * Constructs the request
     * @param phoneNumber The phone number to login with
     * @param countryKey The country of the phone number
     * @param platformLanguageCode The platform language code
     */
    public LoginRequest(String phoneNumber, String countryKey, String platformLanguageCode) {
        // Only body parameters are set here. No session token or host app ID is attached, whereas
        // ConfirmUserRequest calls setHostApp.
        putParam("phone_number", phoneNumber);
        putParam("country", countryKey);
        putParam("language", platformLanguageCode);
    }

    /**
     * Returns the path to the endpoint
     * @return The path to the endpoint
     */
    @Override
    protected String getEndpoint() {
        return "user/login";
    }

    /**
     * Delegates to newResponse, so overriding newResponse changes the parsed type.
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
    public LoginResponse newResponse(Response response) {
        return new LoginResponse(response);
    }

    /**
     * Response for a login request
     */
    public static class LoginResponse extends ApiResponse2 {

        private String phoneNumber;

        /**
         * Constructs the response
         * @param response The OkHttp response object
         */
        public LoginResponse(Response response) {
            super(response);
        }

        /**
         * Called when the response's base properties have been parsed
         */
        @Override
        protected void onDataParsed() {
            // Only null fails the response. An empty phone number is accepted, unlike the isBlank
            // checks in ConfirmUserRequest.
            phoneNumber = (String) getValue(String.class, "phone_number");
            if (phoneNumber == null) {
                setSuccessful(false);
            }
        }

        /**
         * Returns the phone number in the response
         * @return The phone number in the response
         */
        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
