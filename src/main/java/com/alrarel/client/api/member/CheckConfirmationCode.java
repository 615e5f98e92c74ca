/*
 * Builds a POST to check_confirmation_code carrying the token, the code entered and the
 * confirmation method as strings; CheckConfirmationCodeResponse maps token and code errors to
 * their own types.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class CheckConfirmationCode extends ApiRequest {

	public CheckConfirmationCode(String confirmationToken, String confirmationCode, String confirmationMethod) {
		setMethod(RequestMethod.POST);
		setEndpoint("check_confirmation_code");
		getParams().put("confirmation_token", confirmationToken);
		getParams().put("confirmation_code", confirmationCode);
		getParams().put("confirmation_method", confirmationMethod);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new CheckConfirmationCodeResponse();
	}

}
