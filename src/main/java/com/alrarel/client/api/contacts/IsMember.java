/*
 * Asks the authorized "is_member" endpoint, by POST, about one phone number; IsMemberResponse
 * reads the answer.
 */
package com.alrarel.client.api.contacts;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class IsMember extends AuthorizedApiRequest{

	public IsMember(String phone_number) {
		this.setMethod(RequestMethod.POST);
		this.setEndpoint("is_member");
		this.getParams().put("phone_number", phone_number);
	}

	@Override
	public ApiResponse getApiResponse(){
		return new IsMemberResponse();
	}
}
