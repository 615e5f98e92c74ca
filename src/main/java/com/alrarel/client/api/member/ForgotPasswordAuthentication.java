/*
 * Builds the POST to profile/forgot_password_auth that completes a reset, sending credential,
 * token, device country, device info JSON, referrer code and traffic code. It is also tagged as
 * ExperimentUpdatingRequest and ReviewPromptDateUpdatingRequest; the reply goes to
 * ForgotPasswordAuthenticationResponse, which reads a session and a member.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.ExperimentUpdatingRequest;
import com.alrarel.client.api.ReviewPromptDateUpdatingRequest;
import com.alrarel.client.model.DeviceInfo;


public class ForgotPasswordAuthentication extends ApiRequest implements ExperimentUpdatingRequest, ReviewPromptDateUpdatingRequest {

	public ForgotPasswordAuthentication(String credential, String token,
			DeviceInfo deviceInfo, String referrerCode,
			String trafficCode) {
		
		setMethod(RequestMethod.POST);
		setEndpoint("profile/forgot_password_auth");
		getParams().put("cred", credential);
		getParams().put("token", token);
		// deviceInfo must be non-null; it is dereferenced twice here.
		getParams().put("device_country", deviceInfo.getReportedDeviceCountry());
		
		// Device info is sent as a serialized JSON string, not a nested object.
		getParams().put("device_info", deviceInfo.getLoginInfoJSON().toString());
		getParams().put("referrer_code", referrerCode);
		getParams().put("traffic_code", trafficCode);
	}
	
	/**
	 * As in ForgotPassword, the session id is stored as a session_id param rather than passed to
	 * the base setter.
	 */
	@Override
	public void setSessionId(String sessionId) {
		getParams().put("session_id", sessionId);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new ForgotPasswordAuthenticationResponse();
	}

}
