/*
 * Assigns an operator, and optionally a circle, to a phone number for the session's user through
 * "operator/set". The response expects the updated number's "phone_details" in the reply and
 * exposes it as a PhoneNumber, marking itself unsuccessful when that object is missing or cannot
 * be built.
 */
package com.ralvonix.ewallet.sdk.request.operator;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.Map;

import okhttp3.Response;

/**
 * Sets/changes the operator/circle associated with a phone number.
 */

public class OperatorSetRequest extends SessionRequest {
    public OperatorSetRequest(String sessionToken, String phoneNumber, String operatorId, String circleId) {
        setSessionToken(sessionToken);

        putParam("phone_number", phoneNumber);
        putParam("operator", operatorId);
        // A null circle id leaves the "circle" parameter out of the request entirely.
        if (circleId != null) putParam("circle", circleId);
    }

    @Override
    protected String getEndpoint() {
        return "operator/set";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public OperatorSetResponse createResponse(Response response) {
        return new OperatorSetResponse(response);
    }

    public static class OperatorSetResponse extends ApiResponse2 {
        private PhoneNumber phoneNumber;

        public OperatorSetResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            // The superclass pass comes first and the flag is cleared only afterwards, so either
            // failure check below leaves the response unsuccessful whatever the superclass set.
            super.onDataParsed();

            // Parse phone details
            final Map phoneNumberMap = (Map) getValue(Map.class, "phone_details");
            if (phoneNumberMap == null) setSuccessful(false);
            this.phoneNumber = PhoneNumber.fromMap(phoneNumberMap);
            if (this.phoneNumber == null) setSuccessful(false);
        }

        public PhoneNumber getPhoneNumber() {
            return phoneNumber;
        }
    }
}
