/*
 * Sends one predictor tracking key as an authorized POST to the "tracking" endpoint, with the
 * reply read by PredictorTrackingResponse.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class PredictorTracking extends AuthorizedApiRequest {

	public PredictorTracking(final String key) {

		this.setMethod(RequestMethod.POST);
		this.setEndpoint("tracking");
		this.getParams().put("key", key);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new PredictorTrackingResponse();
	}

}
