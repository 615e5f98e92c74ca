/*
 * Builds an authorized POST to alrarel_rewards with no parameters, parsed by
 * GetRewardsDataResponse into a RewardHistory.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetRewardsData extends AuthorizedApiRequest {

	public GetRewardsData() {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("alrarel_rewards");
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new GetRewardsDataResponse();
	}
	
}
