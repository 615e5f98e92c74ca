/*
 * Turns an error in a confirmation-code reply into a typed error object. The base parser runs
 * first; only if it set no error and the reply carries a non-null error field does this method
 * classify it by error type.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.InvalidConfirmationCode;
import com.alrarel.client.api.exceptions.InvalidConfirmationToken;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckConfirmationCodeResponse extends ApiResponse {

	@Override
	public void parseErrors(JSONObject response) {
		try {
			super.parseErrors(response);

			if(getError() == null && !response.isNull("error")) {
				// get accepts any JSON value here, so the raw error is passed on unchanged to the
				// typed errors.
				Object responseError = response.get("error");
				AlraRelError error = new AlraRelError(responseError);
				String error_type = error.getErrorType();
				// Only the two confirmation types are kept. Any other type becomes a plain
				// AlraRelError without the server payload.
				if(error_type.equals("InvalidConfirmationToken"))
					setError(new InvalidConfirmationToken(responseError));
				else if(error_type.equals("InvalidConfirmationCode"))
					setError(new InvalidConfirmationCode(responseError));
				else
					setError(new AlraRelError());
			}

		}	catch (JSONException e) {
			// A JSON failure in either the base parse or the classification replaces any error
			// already set with a JSON error named after this class.
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
}
