package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Request to get the user's phone numbers
 */
public class GetPhoneNumbersRequest extends SessionRequest {

    /**
     * Constructs the request
     * @param sessionToken The session token
     */
    public GetPhoneNumbersRequest(String sessionToken) {
        setSessionToken(sessionToken);
    }

    @Override
    protected String getEndpoint() {
        return "user/get_phone_numbers";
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
    public GetPhoneNumbersResponse newResponse(Response response) {
        return new GetPhoneNumbersResponse(response);
    }

    /**
     * Response for a get phone numbers request
     */
    public static class GetPhoneNumbersResponse extends ApiResponse2 {

        List phones;

        /**
         * Constructs the response
         * @param response The OkHttp response object
         */
        public GetPhoneNumbersResponse(Response response) {
            super(response);
        }

        /**
         * Called when the response's base properties have been parsed
         */
        @Override
        protected void onDataParsed() {
            // Unlike the other responses in this package, this one runs the base onDataParsed
            // before reading its own field.
            super.onDataParsed();
            List list = (List) getValue(List.class, "phones");
            // When phones is missing, the response is failed and phones stays null. getPhones()
            // then returns null, not an empty list.
            if (list == null) {
                setSuccessful(false);
            } else {
                phones = new ArrayList<>();
                // Each element is cast to Map, so a non-map element throws ClassCastException.
                for (Map map : (List<Map>) list) {
                    // Entries that PhoneNumber.fromMap turns into null are dropped silently. An
                    // empty server list gives an empty but successful result.
                    PhoneNumber number = PhoneNumber.fromMap(map);
                    if (number != null) {
                        phones.add(number);
                    }
                }
            }
        }

        /**
         * Returns the phone numbers in this response
         * @return The phone numbers in this response
         */
        public List getPhones() {
            return phones;
        }
    }
}
