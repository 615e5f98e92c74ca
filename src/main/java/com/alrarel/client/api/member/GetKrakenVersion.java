/*
 * Builds an authorized POST to version_check with no params; GetKrakenVersionResponse reads the
 * kraken_version string from the reply.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * Requests the kraken version from the server.
 */
public class GetKrakenVersion extends AuthorizedApiRequest {
	
	public GetKrakenVersion() {
		setEndpoint("version_check");
		setMethod(RequestMethod.POST);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new GetKrakenVersionResponse();
	}

}
