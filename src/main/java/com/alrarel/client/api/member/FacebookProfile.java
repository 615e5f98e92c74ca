/*
 * Builds an authorized POST to record_fb_profile that sends the given profile JSON object as
 * raw_data, answered by a FacebookProfileResponse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import org.json.JSONObject;

public class FacebookProfile extends AuthorizedApiRequest {

	public FacebookProfile(JSONObject fbProfileData) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("record_fb_profile");
		
		getParams().put("raw_data", fbProfileData);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new FacebookProfileResponse();
	}
}
