/*
 * Builds an authorized POST to generate_widget_promo_feed_item with no parameters, answered by a
 * GenerateWidgetPromoFeedItemResponse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GenerateWidgetPromoFeedItemRequest extends AuthorizedApiRequest {
	public GenerateWidgetPromoFeedItemRequest() {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("generate_widget_promo_feed_item");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new GenerateWidgetPromoFeedItemResponse();
	}
}
