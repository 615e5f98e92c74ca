/*
 * Keeps the localytics_install_id string from a reply when the base parse found no error;
 * getLocalyticsInstallId returns null if the field was absent or null.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLocalyticsInstallIdResponse extends ApiResponse {
	private String localyticsInstallId;
	
	public String getLocalyticsInstallId() {
		return this.localyticsInstallId;
	}

	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			if (getError() == null && !response.isNull("localytics_install_id")) {
				localyticsInstallId = response.getString("localytics_install_id");
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
}
