/*
 * Builds an authorized POST to get_nps_feedback_options with no params;
 * GetNPSFeedbackOptionsResponse keeps the response_options object from the reply.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetNPSFeedbackOptions extends AuthorizedApiRequest {

	public GetNPSFeedbackOptions() {
		setMethod(RequestMethod.POST);
		setEndpoint("get_nps_feedback_options");
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new GetNPSFeedbackOptionsResponse();
	}

}
