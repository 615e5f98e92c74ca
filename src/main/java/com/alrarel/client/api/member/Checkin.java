/*
 * Builds an authorized POST to checkin carrying latitude and longitude as strings; the no-argument
 * form sends both as empty strings. The reply is read as a DailyBonusResponse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class Checkin extends AuthorizedApiRequest {
	
	public Checkin() {
		this("", "");
	}
	
	public Checkin(String latitude, String longitude) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("checkin");
		
		getParams().put("latitude", latitude);
		getParams().put("longitude", longitude);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new DailyBonusResponse();
	}
}
