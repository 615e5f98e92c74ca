package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import okhttp3.Response;

/**
 * Request to update a phone number
 */
public class UpdatePhoneNumberRequest extends SessionRequest {

    /**
     * Constructs the request
     * @param sessionToken The session token
     * @param phoneNumber The phone number to update
     */
    public UpdatePhoneNumberRequest(String sessionToken, PhoneNumber phoneNumber) {
        setSessionToken(sessionToken);
        // The whole PhoneNumber is sent as a nested map under phone_number, not as a plain string
        // as in the add and confirm requests. A null phoneNumber throws here.
        putParam("phone_number", phoneNumber.asMap());
    }

    @Override
    protected String getEndpoint() {
        return "user/update_number";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return newResponse(response);
    }

    /**
     * Creates a new response object for this response
     * @param response The OkHttp response object
     * @return The new response object
     */
    public UpdatePhoneNumberResponse newResponse(Response response) {
        return new UpdatePhoneNumberResponse(response);
    }

    /**
     * Response for an update phone number request
     */
    public static class UpdatePhoneNumberResponse extends ApiResponse2 {

        /**
         * Constructs the response
         * @param response The OkHttp response object
         */
        public UpdatePhoneNumberResponse(Response response) {
            super(response);
        }
    }
}
