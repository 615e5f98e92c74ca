/*
 * Builds an authorized POST to get_top_apps that also passes the member id as an explicit param;
 * GetTopAppsResponse parses the reply.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetTopApps extends AuthorizedApiRequest {

	public GetTopApps(String member_id) {
		setMethod(RequestMethod.POST);
		setEndpoint("get_top_apps");
		getParams().put("member_id",member_id);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new GetTopAppsResponse();
	}
	
}
