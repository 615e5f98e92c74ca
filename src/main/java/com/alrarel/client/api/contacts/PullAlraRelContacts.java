/*
 * Requests new contact details with an authorized POST to "fetch_new_contact_details", starting
 * with an empty "mids" list; PullAlraRelContactsResponse handles the reply.
 */
package com.alrarel.client.api.contacts;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import java.util.ArrayList;

public class PullAlraRelContacts extends AuthorizedApiRequest{
	public PullAlraRelContacts() {

		this.setMethod(RequestMethod.POST);
		this.setEndpoint("fetch_new_contact_details");
		this.getParams().put("mids", new ArrayList<String>());
	}

	@Override
	public ApiResponse getApiResponse() {
		return new PullAlraRelContactsResponse();
	}
}
