/*
 * Builds an authorized POST request to the get_fb_bonus_data endpoint, carrying the caller's
 * connect-prompt source as the source parameter, and answers it with an FBConnectBonusResponse.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class FBConnectBonus extends AuthorizedApiRequest {
	public FBConnectBonus(String connectPromptSource) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("get_fb_bonus_data");
		getParams().put("source", connectPromptSource);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new FBConnectBonusResponse();
	}
}
