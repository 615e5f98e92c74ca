/*
 * Builds an authorized POST to update_fb_profile_image_status with a boolean has_profile_image,
 * sharing FacebookProfileResponse with the profile-recording request.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class FacebookProfileImageStatus extends AuthorizedApiRequest {

	public FacebookProfileImageStatus(boolean hasProfileImage) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("update_fb_profile_image_status");
		getParams().put("has_profile_image", hasProfileImage);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new FacebookProfileResponse();
	}
}
