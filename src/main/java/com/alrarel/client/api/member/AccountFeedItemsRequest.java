/*
 * Builds an authorized POST to get_member_transactions_as_feed_items with a load_all flag, and
 * hands the reply to an ActivityFeedResponse for parsing.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.activityfeed.ActivityFeedResponse;

public class AccountFeedItemsRequest extends AuthorizedApiRequest{

	public AccountFeedItemsRequest(boolean loadAllItems) {
		
		setMethod(RequestMethod.POST);
		setEndpoint("get_member_transactions_as_feed_items");
		
		// The boolean goes into the params as is, unlike requests that turn flags into strings.
		getParams().put("load_all", loadAllItems);
		
	}

	@Override
	public ApiResponse getApiResponse() {
		return new ActivityFeedResponse();
	}
	
}
