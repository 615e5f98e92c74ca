/*
 * Builds an authorized POST to fetch_new_contact_details whose mids parameter is a list of ids,
 * and answers it with a PullMessengerContactsResponse.
 */
package com.alrarel.client.api.contacts;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import java.util.ArrayList;
import java.util.List;

public class PullMessengerContacts extends  AuthorizedApiRequest {
	
		public PullMessengerContacts() {
			super();
			setMethod(ApiRequest.RequestMethod.POST);
			setEndpoint("fetch_new_contact_details");

			List<String> newMids = new ArrayList<String>();
			// An empty list rather than an absent key, so the no-argument request still carries
			// mids.
			getParams().put("mids", newMids);
		}
		
		public PullMessengerContacts(List<String> mids) {
			super();
			setMethod(ApiRequest.RequestMethod.POST);
			setEndpoint("fetch_new_contact_details");

			getParams().put("mids", mids);
		}

		@Override
		public ApiResponse getApiResponse() {
			return new PullMessengerContactsResponse();
		}
}
