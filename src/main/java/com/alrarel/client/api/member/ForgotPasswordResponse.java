/*
 * Parses the reply to a forgot-password request. parseErrors maps known server error types to
 * localized string resources while keeping the type name, so callers can both show a message and
 * branch on the type. parseResponse then picks up an optional session.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.R;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordResponse extends ApiResponse {

	/**
	 * Null until a reply carries a non-null session object.
	 */
	private Session session;
	
	public Session getSession() {
		return session;
	}

	@Override
	public void parseErrors(JSONObject response) {

		try {
			super.parseErrors(response);

			// Specific error parsing
			if (getError() == null) {

				// Classification runs only when the base parser set no error and the reply has a
				// non-null error field; the field must be a JSON object, or the lookup throws and
				// the JSON error branch takes over.
				if (!response.isNull("error")) {
					JSONObject responseError = response.getJSONObject("error");
					AlraRelError error = new AlraRelError(responseError);

					String errorType = error.getErrorType();

					if (errorType.equals("PasswordResetMaxPerDayLimitError")) {
						AlraRelError alraRelError = new AlraRelError(R.string.password_reset_max_per_day_limit_error);
						alraRelError.setErrorType("PasswordResetMaxPerDayLimitError");
						setError(alraRelError);
					} else if (errorType.equals("PasswordResetIntervalError")) {
						AlraRelError alraRelError = new AlraRelError(R.string.password_reset_sms_interval_error);
						alraRelError.setErrorType("PasswordResetIntervalError");
						setError(alraRelError);
					} else if (errorType.equals("MemberNotFoundError")) {
						// Unknown members and invalid input show the same invalid_login_fields
						// message; only the stored type tells them apart.
						AlraRelError alraRelError = new AlraRelError(R.string.invalid_login_fields);
						alraRelError.setErrorType("MemberNotFoundError");
						setError(alraRelError);
					} else if (errorType.equals("InvalidInputError")) {
						AlraRelError alraRelError = new AlraRelError(R.string.invalid_login_fields);
						alraRelError.setErrorType("InvalidInputError");
						setError(alraRelError);
					} else if (errorType.equals("MemberAlreadyLoggedInError")) {
						AlraRelError alraRelError = new AlraRelError(R.string.member_already_logged_in_error);
						alraRelError.setErrorType("MemberAlreadyLoggedInError");
						setError(alraRelError);
					} else {
						// Any other type builds an AlraRelError from the type string alone, with
						// no resource message.
						setError(new AlraRelError(errorType));
					}

				}
			} // end error parse sequence

		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}

	}
	
	@Override
	public void parseResponse(JSONObject response) {

		try {
			// The session is read even when an error was recorded, as long as the key is present
			// and non-null.
			super.parseResponse(response);

			if(!response.isNull("session"))
				session = new Session(response.getJSONObject("session"));
			
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
	
}
