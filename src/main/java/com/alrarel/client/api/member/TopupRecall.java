package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * /topup_recall endpoint class
 */
public class TopupRecall extends AuthorizedApiRequest {
	/**
	 * Construct request with data supplied by caller
	 * 
	 * @param airtimeId id of the airtime record to recall
	 */	
	public TopupRecall(String airtimeId) {
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("topup_recall");
		getParams().put("airtime_id",airtimeId);
	}

	/**
	 * @return new, empty response object of the correct type.
	 */		
	@Override
	public ApiResponse getApiResponse() {
		// TopupRecallResponse maps the server's recall error types to string resources and flags a
		// recall that did not happen.
		return new TopupRecallResponse();
	}

}
