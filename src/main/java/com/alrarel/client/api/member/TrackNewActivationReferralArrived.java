/*
 * Builds a POST, as a plain ApiRequest rather than an authorised one, that reports a member code
 * and a traffic code to the track_mcode_and_traffic_code_arrived endpoint.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class TrackNewActivationReferralArrived extends ApiRequest {

	public TrackNewActivationReferralArrived(String memberCode, String trafficCode) {
		setMethod(RequestMethod.POST);
		setEndpoint("track_mcode_and_traffic_code_arrived");
		getParams().put("mcode", memberCode);
		getParams().put("traffic_code", trafficCode);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new TrackNewActivationReferralArrivedResponse();
	}
	
	/**
	 * Overridden so that the session id travels among the request parameters as session_id.
	 */
	@Override
	public void setSessionId(String sessionId) {
		getParams().put("session_id", sessionId);
	}

}
