/*
 * Asks for feed items by POST to the get_feed_items endpoint and supplies an ActivityFeedResponse
 * to parse the reply.
 */
package com.alrarel.client.api.activityfeed;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ActivityFeedRequest extends AuthorizedApiRequest {
	public ActivityFeedRequest() {
		this.setMethod(ApiRequest.RequestMethod.POST);
		this.setEndpoint("get_feed_items");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new ActivityFeedResponse();
	}
}
