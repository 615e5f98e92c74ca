/*
 * Builds an authorized POST to settings/change_language carrying the chosen language string.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.exceptions.AlraRelError;

public class ChangeLanguage extends AuthorizedApiRequest {

	public ChangeLanguage(String language) {
		setMethod(RequestMethod.POST);
		setEndpoint("settings/change_language");
		getParams().put("language",language);
	}

	@Override
	public ApiResponse getApiResponse() {
		// The anonymous response overrides getError only to return the parent's value, so it acts
		// like a plain ApiResponse.
		return new ApiResponse(){
			@Override
			public AlraRelError getError() {
				return super.getError();
			}
		};
	}
}
