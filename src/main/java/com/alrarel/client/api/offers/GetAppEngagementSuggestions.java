/*
 * Builds an authorized POST to campaigns/suggestions that carries the given campaign IDs as a JSON
 * array under campaigns, and supplies the response object that parses the reply.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import java.util.List;

import org.json.JSONArray;

public class GetAppEngagementSuggestions extends AuthorizedApiRequest {
    public GetAppEngagementSuggestions(List<String> campaignIds) {
        super();
        getParams().put("campaigns", new JSONArray(campaignIds));
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("campaigns/suggestions");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new GetAppEngagementSuggestionsResponse();
    }
}
