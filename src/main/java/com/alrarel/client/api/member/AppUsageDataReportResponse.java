/*
 * Parses the reply to an app usage report, keeping only how many app ids the server listed as
 * saved.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUsageDataReportResponse extends ApiResponse {
	
	/**
	 * Stays 0 when saved_app_ids is absent or null, or when the base parse throws first.
	 */
	private int numSavedAppIds = 0;

	
	public AppUsageDataReportResponse(){}
	
	@Override
	public void parseResponse(JSONObject response) {
		try {	
			super.parseResponse(response);
			if(!response.isNull("saved_app_ids")){
				JSONArray appIds = response.getJSONArray("saved_app_ids");
				numSavedAppIds = appIds.length();
			}
		}  catch (JSONException e) {
			// A saved_app_ids value that is not an array throws and is recorded as a JSON error,
			// so the count keeps its earlier value.
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
	
	public int getNumSavedAppIds() {
		return this.numSavedAppIds;
	}


}
