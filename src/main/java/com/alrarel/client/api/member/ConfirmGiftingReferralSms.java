/*
 * Builds an authorized POST to verify_gifting_referral_sms for one recipient phone number;
 * ConfirmGiftingSmsResponse reads back whether sending was verified.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ConfirmGiftingReferralSms extends AuthorizedApiRequest {

	public ConfirmGiftingReferralSms(String recipientPhoneNumber) {
		setMethod(RequestMethod.POST);
		setEndpoint("verify_gifting_referral_sms");
		getParams().put("recipient_phone_number",recipientPhoneNumber);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new ConfirmGiftingSmsResponse();
	}
}
