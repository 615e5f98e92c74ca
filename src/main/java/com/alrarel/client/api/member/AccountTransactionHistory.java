/*
 * Builds an authorized POST to get_member_transactions, with no parameters, whose reply
 * AccountTransactionHistoryResponse parses into totals and a timeline.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class AccountTransactionHistory extends AuthorizedApiRequest {

	public AccountTransactionHistory() {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("get_member_transactions");
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new AccountTransactionHistoryResponse();
	}
	
}
