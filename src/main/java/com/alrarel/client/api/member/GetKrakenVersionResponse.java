/*
 * Reads the kraken_version string from a version_check reply into one field.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetKrakenVersionResponse extends ApiResponse {
	
	/**
	 * Stays null on error, when the key is missing or null, or after a JSON failure.
	 */
	String krakenVersion = null;
	
	@Override 
	public void parseResponse (JSONObject response) {
		try {
			super.parseResponse(response);
			if(getError() == null && !response.isNull("kraken_version")) {
				krakenVersion = response.getString("kraken_version");
			}
		} catch (JSONException e) {
			// Unlike most responses here, the JSON error carries the exception text rather than
			// the class name.
			setError(new AlrarelJsonError(e.toString()));
		}
	}
	
    /**
     * Returns the obtained kraken version
     * 
     * @return	String, the kraken version
     */
	
	public String getKrakenVersion() {
		return krakenVersion;
	}

}
