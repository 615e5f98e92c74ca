/*
 * Builds an authorized POST to get_member_message with no params; GetMemberMessageResponse reads
 * the message fields.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetMemberMessage extends AuthorizedApiRequest {

	public GetMemberMessage() {
		setEndpoint("get_member_message");
		setMethod(RequestMethod.POST);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new GetMemberMessageResponse();
	}
}
