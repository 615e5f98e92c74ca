/*
 * Parses the phone-confirmation reply. Success keeps the optional "phone_number_data" string, and
 * failure maps the server's error type to a phone error or an unauthorized error. Each method runs
 * the base parser first and acts only when it set no error. A JSONException becomes a JSON error
 * named after this class.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.InvalidPhoneNumber;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.PhoneNumberInUse;
import com.alrarel.client.api.exceptions.Unauthorized;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPhoneResponse extends ApiResponse {

    /**
     * Null unless the reply held a non-null "phone_number_data".
     */
    String phoneNumberData;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (getError() == null && !response.isNull("phone_number_data")) {
                phoneNumberData = response.getString("phone_number_data");
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);

            if (getError() == null && !response.isNull("error")) {
                Object responseError = response.get("error");

                AlraRelError error = new AlraRelError(responseError);

                String errorType = error.getErrorType();

                if (errorType.equals("PhoneAlreadyExistsError")) {
                    setError(new PhoneNumberInUse(responseError));
                } else if (errorType.equals("DuplicateConfirmedContactError")) {
                    setError(new PhoneNumberInUse(responseError));
                } else if (errorType.equals("PhoneNotFoundError")) {
                    setError(new InvalidPhoneNumber(responseError));
                } else if (errorType.equals("MemberNotLoggedInError")) {
                    // A not-logged-in reply becomes Unauthorized and keeps the server's type tag.
                    Unauthorized alraRelError = new Unauthorized();
                    alraRelError.setErrorType("MemberNotLoggedInError");
                    setError(alraRelError);
                } else {
                    // Unknown error types fall back to a generic error
                    setError(new AlraRelError());
                }
            }

        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }
}
