/*
 * Parses the add-phone reply. Success keeps the optional confirmation data. Failure maps the
 * server's error type either to a phone-specific error class or to a generic AlraRelError tagged
 * with that type. Both methods let the base class parse first and act only when it set no error. A
 * JSONException becomes a JSON error named after this class.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.R;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.DuplicateMemberContact;
import com.alrarel.client.api.exceptions.DuplicateUnconfirmedPhoneNumber;
import com.alrarel.client.api.exceptions.InvalidPhoneNumber;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.PhoneNumberInUse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPhoneResponse extends ApiResponse {

    /**
     * Null unless the reply carried a non-null "confirmation_data".
     */
    String confirmationData;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);

            if (getError() == null) {
                if (!response.isNull("confirmation_data")) {
                    confirmationData = response.getString("confirmation_data");
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }
    
    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);
            
            // Only a non-null "error" entry is mapped; without one the base class's result stands.
            if (getError() == null && !response.isNull("error")) {
                Object responseError = response.get("error");

                AlraRelError error = new AlraRelError(responseError);

                String errorType = error.getErrorType();

                // A rejected input is reported as an invalid number, the same class used for
                // "InvalidPhoneNumber" below.
                if (errorType.equals("InvalidInputError")) {
                    setError(new InvalidPhoneNumber(responseError));
                } else if (errorType.equals("InvalidIndianOperator")) {
                    AlraRelError alraRelError = new AlraRelError(R.string.invalid_operator);
                    alraRelError.setErrorType("InvalidIndianOperator");
                    setError(alraRelError);
                } else if (errorType.equals("InvalidOperator")) {
                    AlraRelError alraRelError = new AlraRelError(R.string.invalid_operator);
                    alraRelError.setErrorType("InvalidOperator");
                    setError(alraRelError);
                } else if (errorType.equals("InvalidSessionStateError")) {
                    AlraRelError alraRelError = new AlraRelError();
                    alraRelError.setErrorType("InvalidSessionStateError");
                    setError(alraRelError);
                } else if (errorType.equals("InvalidPhoneNumber")) {
                    setError(new InvalidPhoneNumber(responseError));
                } else if (errorType.equals("PhoneAlreadyExistsError")) {
                    setError(new PhoneNumberInUse(responseError));
                } else if (errorType.equals("MemberHasConflictingFacebookId")) {
                    AlraRelError alraRelError = new AlraRelError();
                    alraRelError.setErrorType("MemberHasConflictingFacebookId");
                    setError(alraRelError);
                } else if (errorType.equals("DuplicateConfirmedContactError")) {
                    // Here a confirmed duplicate maps to DuplicateMemberContact, while
                    // AddEmailResponse uses DuplicateConfirmedEmailAddress.
                    setError(new DuplicateMemberContact(responseError));
                } else if (errorType.equals("DuplicateUnconfirmedPhoneNumber")) {
                    setError(new DuplicateUnconfirmedPhoneNumber(responseError));
                } else if (errorType.equals("AirComException")) {
                    AlraRelError alraRelError = new AlraRelError(R.string.sms_failed);
                    alraRelError.setErrorType("AirComException");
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

    public String getConfirmationData() {
        return confirmationData;
    }
}
