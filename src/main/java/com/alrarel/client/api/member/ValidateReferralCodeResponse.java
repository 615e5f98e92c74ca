/*
 * Parses a referral code validation reply into a validity flag and a referral code, and reads both
 * only when no error is set.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateReferralCodeResponse extends ApiResponse {

	/**
	 * Stays false, and referralCode stays null, when the fields are missing or null or an error is
	 * set. So false alone does not tell an invalid code apart from a failed call.
	 */
	boolean isReferralValid;
	String referralCode;

	@Override
	public void parseErrors(JSONObject response) {
		super.parseErrors(response);

		// Any "error" the base class left unset becomes a generic AlraRelError, and its type and
		// details are dropped.
		if (getError() == null && !response.isNull("error"))
			setError(new AlraRelError());
	}

	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			if (getError() == null) {

				if (!response.isNull("is_valid_referral_code"))
					isReferralValid = response.getBoolean(("is_valid_referral_code"));

				if (!response.isNull("referral_code"))
					referralCode = response.getString(("referral_code"));
			}

		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}

	public boolean isReferralValid() {
		return isReferralValid;
	}

	public String getReferralCode() {
		return referralCode;
	}

}
