/*
 * Copies the options string array of a reply into a list when the base parse found no error.
 */
package com.alrarel.client.api.member;

import com.google.common.collect.Lists;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppRecommendationOptionsResponse extends ApiResponse {

	/**
	 * Null until a reply with options is parsed; an empty options array gives an empty list.
	 */
	private ArrayList<String> appOptions;
	
	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			if (getError() == null && !response.isNull("options")) {
				// The list is created before reading, so a bad element leaves a partial list
				// alongside the JSON error.
				appOptions=Lists.newArrayList();
				JSONArray topAppsArray = response.getJSONArray("options");
				for (int i = 0; i < topAppsArray.length(); i++)  {
					appOptions.add(topAppsArray.getString(i));
				}
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
	
	public ArrayList<String> getAppOptions() {
		return appOptions;
	}

}
