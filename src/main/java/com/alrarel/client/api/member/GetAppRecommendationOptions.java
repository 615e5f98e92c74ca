/*
 * Builds an authorized POST to get_app_recommendations with no parameters;
 * GetAppRecommendationOptionsResponse reads the returned options list.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetAppRecommendationOptions extends AuthorizedApiRequest {
	public GetAppRecommendationOptions() {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("get_app_recommendations");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new GetAppRecommendationOptionsResponse();
	}
}
