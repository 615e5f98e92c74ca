/*
 * Builds an authorized POST to get_balance with no params; GetBalanceResponse parses the returned
 * balance object.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetBalance extends AuthorizedApiRequest {
	
	public GetBalance() {
		setMethod(RequestMethod.POST);
		setEndpoint("get_balance");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new GetBalanceResponse();
	}

}
