/*
 * Sends an authorized POST to "session_keep_alive" with no params of its own;
 * SessionKeepAliveResponse parses the reply.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class SessionKeepAlive extends AuthorizedApiRequest {

	public SessionKeepAlive() {
		this.setMethod(RequestMethod.POST);
		this.setEndpoint("session_keep_alive");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new SessionKeepAliveResponse();
	}
}
