/*
 * Builds a POST, as a plain ApiRequest rather than an authorised one, that sends the referral and
 * security codes to validate_referral_code for a ValidateReferralCodeResponse to parse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class ValidateReferralCode extends ApiRequest {
	
	public ValidateReferralCode(String referralCode, String securityCode) {
		setMethod(RequestMethod.POST);		
		setEndpoint("validate_referral_code");
		getParams().put("referral_code", referralCode);
		getParams().put("security_code", securityCode);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new ValidateReferralCodeResponse();
	}

}
