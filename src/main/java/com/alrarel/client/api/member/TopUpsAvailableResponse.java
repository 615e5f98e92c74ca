/*
 * Parses a top-up denominations reply into two lists, available and full. Each list is filled by
 * wrapping every object of the matching JSON array in a TopUpDenomination. The arrays are read
 * only when the base parse left no error. A malformed element stops parsing and sets a
 * AlrarelJsonError that names this class.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.TopUpDenomination;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response listing the available and full top-up denominations
 */
public class TopUpsAvailableResponse extends ApiResponse {
	List<TopUpDenomination> available;
	List<TopUpDenomination> full;
	
	@Override
	public void parseResponse(JSONObject response) {
		// Both lists are created before the try block, so after parseResponse the getters return
		// empty lists rather than null, even when an error is set or the arrays are absent.
		// Entries added before a JSONException stay in the list.
		available = new ArrayList<TopUpDenomination>();
		full = new ArrayList<TopUpDenomination>();
		
		try {
			super.parseResponse(response);
			
			if (getError() == null) {
				
				if (!response.isNull("available")) {
					JSONArray arr = response.getJSONArray("available");
					for (int i = 0; i < arr.length(); i++) {
						available.add(new TopUpDenomination(arr.getJSONObject(i)));
					}
				}
				
				if (!response.isNull("full")) {
					JSONArray arr = response.getJSONArray("full");
					for (int i = 0; i < arr.length(); i++) {
						full.add(new TopUpDenomination(arr.getJSONObject(i)));						
					}
				}
			}
		} 
		catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
		
	}

	/**
	 * @return denominations which are presently available
	 */
	public List<TopUpDenomination> getAvailable() {
		return available;
	}
	
	/**
	 * @return all denominations, including those not presently available
	 */
	public List<TopUpDenomination> getFull() {
		return full;
	}
	
}
