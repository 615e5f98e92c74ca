/*
 * Issues an authorized POST to "prefetch", adding no params of its own, and reads the reply with
 * ProgrammaticPrefetchResponse, which adds no parsing.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ProgrammaticPrefetchRequest extends AuthorizedApiRequest {

	public ProgrammaticPrefetchRequest() {

		this.setMethod(RequestMethod.POST);
		this.setEndpoint("prefetch");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new ProgrammaticPrefetchResponse();
	}

}
