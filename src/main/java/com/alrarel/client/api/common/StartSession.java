/*
 * Opens an API session by POSTing the session id and the device identifiers from DeviceInfo to the
 * endpoint named by the public constant. It implements ExperimentUpdatingRequest and
 * ReviewPromptDateUpdatingRequest, and StartSessionResponse parses its reply.
 */
package com.alrarel.client.api.common;

import android.os.Bundle;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.ExperimentUpdatingRequest;
import com.alrarel.client.api.ReviewPromptDateUpdatingRequest;
import com.alrarel.client.model.DeviceInfo;

public class StartSession extends ApiRequest implements ExperimentUpdatingRequest, ReviewPromptDateUpdatingRequest {

	public static final String endpoint = "start_api_session";

	public StartSession(final String sessionId, final Bundle apiParams, final DeviceInfo deviceInfo) {
		super();

		this.setMethod(RequestMethod.POST);
		this.setEndpoint(endpoint);

		this.getParams().put("session_id", sessionId);
		this.getParams().put("device_id", deviceInfo.getDeviceId());
		this.getParams().put("advertising_id", deviceInfo.getAdvertisingId());
		this.getParams().put("android_id", deviceInfo.getAndroidId());
		this.getParams().put("serial", deviceInfo.getSerial());

		// The Bundle is optional; without it no referrer_code is sent, and a Bundle lacking that
		// key gives a null value.
		if (apiParams != null) {
			this.getParams().put("referrer_code", apiParams.getString("referrer_code"));
		}

	}

	@Override
	public ApiResponse getApiResponse() {
		return new StartSessionResponse();
	}
}
