/*
 * Builds a POST to profile/forgot_password with the member's credential under the cred param.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class ForgotPassword extends ApiRequest {

	public ForgotPassword(String credential) {
		setMethod(RequestMethod.POST);
		setEndpoint("profile/forgot_password");
		getParams().put("cred", credential);
	}
	
	/**
	 * Stores the session id as a session_id request param rather than passing it to the base
	 * setter.
	 */
	@Override
	public void setSessionId(String sessionId) {
		getParams().put("session_id", sessionId);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new ForgotPasswordResponse();
	}

}
