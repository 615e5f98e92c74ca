/*
 * Parses the add-email reply. On success it keeps the optional confirmation data and suggested
 * address, and on failure it maps the server's error type to an email error class. Both parse
 * methods call the base class first and act only when it set no error. Any JSONException becomes a
 * JSON error named after this class.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.DuplicateConfirmedEmailAddress;
import com.alrarel.client.api.exceptions.DuplicateUnconfirmedEmailAddress;
import com.alrarel.client.api.exceptions.InvalidEmailAddress;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEmailResponse extends ApiResponse {

    String confirmationData;
    String suggestion;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);

            if (getError() == null) {
                if (!response.isNull("confirmation_data")) {
                    confirmationData = response.getString("confirmation_data");
                }
                // Each field stays null when its key is absent or JSON null, so callers must check
                // the getters for null.
                if (!response.isNull("suggestion")) {
                    suggestion = response.getString("suggestion");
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
            
            if (getError() == null && !response.isNull("error")) {
                Object responseError = response.get("error");

                // The raw error is wrapped only so its type string can be read for the checks
                // below.
                AlraRelError error = new AlraRelError(responseError);

                String errorType = error.getErrorType();

                // Type names are compared exactly and case-sensitively.
                if (errorType.equals("InvalidEmailAddress")) {
                    setError(new InvalidEmailAddress(responseError));
                } else if (errorType.equals("DuplicateConfirmedContactError")) {
                    setError(new DuplicateConfirmedEmailAddress(responseError));
                } else if (errorType.equals("DuplicateUnconfirmedEmailAddress")) {
                    setError(new DuplicateUnconfirmedEmailAddress(responseError));
                } else if (errorType.equals("EmailAlreadyExistsError")) {
                    setError(new DuplicateConfirmedEmailAddress(responseError));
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

    public String getSuggestion() {
        return suggestion;
    }
}
