/*
 * Builds an authorized POST to profile/get_alrarel_profile and answers it with an
 * AlraRelProfileResponse; the save request extends it and reuses that response type.
 */
package com.alrarel.client.api.mcentprofile;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class AlraRelProfileFetch extends AuthorizedApiRequest {
	public AlraRelProfileFetch() {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("profile/get_alrarel_profile");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new AlraRelProfileResponse();
	}

}
