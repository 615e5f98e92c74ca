/*
 * Reads a MemberBalance from the balance object of a reply, leaving it null on error or when the
 * key is absent.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.MemberBalance;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBalanceResponse extends ApiResponse {

	private MemberBalance balance;
	
	@Override
	public void parseResponse(JSONObject response) {
		super.parseResponse(response);
		
		if(getError() == null && !response.isNull("balance")) {
			try {
				// A balance value that is not a JSON object throws here and is recorded as a JSON
				// error, leaving balance null.
				balance = new MemberBalance(response.getJSONObject("balance"));
			} catch (JSONException e) {
				setError(new AlrarelJsonError(getClass().getSimpleName()));
			}
		}
	}

	/**
	 * Overrides the base accessor so callers holding an ApiResponse get the parsed balance.
	 */
	@Override
	public MemberBalance getBalance() {
		return balance;
	}
}
