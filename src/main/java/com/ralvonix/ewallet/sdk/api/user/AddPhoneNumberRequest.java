package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.request.WalletRequest;

import okhttp3.Response;

/**
 * Request to add a phone number
 */
public class AddPhoneNumberRequest extends SessionRequest {

    /**
     * Constructs the request
     * @param sessionToken The session token
     * @param phoneNumber The phone number to add
     * @param language The language code
     */
    public AddPhoneNumberRequest(String sessionToken, String phoneNumber, String language) {
        setSessionToken(sessionToken);
        putParam("phone_number", phoneNumber);
        putParam("language", language);
    }

    /**
     * Returns the endpoint URL
     * @return The endpoint URL
     */
    @Override
    protected String getEndpoint() {
        return "user/add_number";
    }

    /**
     * parseResponse always goes through newResponse, so a subclass that overrides newResponse also
     * changes what parseResponse returns.
     */
    @Override
    public ApiResponse2 parseResponse(Response response) {
        return newResponse(response);
    }

    /**
     * Creates a new response object for this response
     * @param response The OkHttp response object
     * @return The new response object
     */
    public AddPhoneNumberResponse newResponse(Response response) {
        return new AddPhoneNumberResponse(response);
    }

    /**
     * Response for an add phone number request
     */
    public static class AddPhoneNumberResponse extends WalletRequest {

        private String phoneNumber;

        /**
         * Constructs the response
         * @param response The OkHttp response object
         */
        public AddPhoneNumberResponse(Response response) {
            super(response);
        }

        /**
         * Called when the response's base properties have been parsed
         */
        @Override
        protected void onDataParsed() {
            // Only a null phone_number fails the response; an empty string still counts as
            // success. The flag is only ever set to false here, never back to true.
            phoneNumber = (String) getValue(String.class, "phone_number");
            if (phoneNumber == null) {
                setSuccessful(false);
            }
        }

        /**
         * Returns the phone number added
         * @return the phone number added
         */
        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
