package com.alrarel.client.api.member;

import com.alrarel.client.R;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordAuthenticationResponse extends ApiResponse{

	private Session session;
	private Member member;
	
	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	
	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
	
	/**
	 * Maps known server error types to localized messages while keeping the original type string
	 * on the error.
	 */
	@Override
	public void parseErrors(JSONObject response) {

		try {
			super.parseErrors(response);

			// Specific error parsing
			if (getError() == null) {

				if (!response.isNull("error")) {
					// The error must be a JSON object here. Any other form throws and becomes a
					// AlrarelJsonError.
					JSONObject responseError = response.getJSONObject("error");
					AlraRelError error = new AlraRelError(responseError);

					String errorType = error.getErrorType();

					if (errorType.equals("MemberNotFoundError")) {
						AlraRelError alraRelError = new AlraRelError(
								R.string.invalid_login_fields);
						alraRelError.setErrorType("MemberNotFoundError");
						setError(alraRelError);
					} else if (errorType.equals("InvalidSessionStateError")) {
						AlraRelError alraRelError = new AlraRelError(
								R.string.forgot_password_invalid_session_state);
						alraRelError.setErrorType("InvalidSessionStateError");
						setError(alraRelError);
					} else if (errorType.equals("MemberLoginFailureError")) {
						// invalid_token and expired_token get their own messages, and any other
						// detail falls back to the generic invalid-login text.
						if(error.getErrorDetails().equals("invalid_token")) {
							AlraRelError alraRelError = new AlraRelError(
									R.string.forgot_password_invalid_token);
							alraRelError.setErrorType("MemberLoginFailureError");
							setError(alraRelError);
						} else if(error.getErrorDetails().equals("expired_token")) {
							AlraRelError alraRelError = new AlraRelError(
									R.string.forgot_password_expired_token);
							alraRelError.setErrorType("MemberLoginFailureError");
							setError(alraRelError);
						} else {
							AlraRelError alraRelError = new AlraRelError(
									R.string.invalid_login_fields);
							alraRelError.setErrorType("MemberLoginFailureError");
							setError(alraRelError);
						}
						
					} else {
						// Unrecognised types build an AlraRelError from the type string alone.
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
		super.parseResponse(response);

		try {
			if (getError() == null) {
				// Session and member are both required on success. If either is missing the parse
				// ends in a AlrarelJsonError, and a missing member leaves the new session set.
				session = new Session(response.getJSONObject("session"));
				member = new Member(response.getJSONObject("member"));
			}
		}  catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
}
