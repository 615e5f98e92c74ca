/*
 * Turns the suggestions reply into a flat list of AppEngagementSuggestion objects. The reply nests
 * campaign IDs, then offer IDs, then an array of suggestion objects. Each object gets its campaign
 * and offer IDs copied in before it becomes a suggestion, so flattened entries keep where they
 * came from.
 */
package com.alrarel.client.api.offers;

import com.google.common.collect.Lists;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.AppEngagementSuggestion;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppEngagementSuggestionsResponse extends ApiResponse {

    private List<AppEngagementSuggestion> appEngagementSuggestions = Lists.newArrayList();

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);

            // Suggestions are read only when the base parse recorded no error; otherwise the list
            // stays empty.
            if (getError() == null) {
                JSONObject rawAppEngagementSuggestions = response.getJSONObject("app_engagement_suggestions");
                Iterator<String> campaignIter = rawAppEngagementSuggestions.keys();

                while (campaignIter.hasNext()) {
                    String campaignId = campaignIter.next();
                    JSONObject rawCampaignActionSuggestions = rawAppEngagementSuggestions.getJSONObject(campaignId);

                    Iterator<String> offerIter = rawCampaignActionSuggestions.keys();

                    while (offerIter.hasNext()) {
                        String offerId = offerIter.next();
                        JSONArray offersActionSuggestionsArray = rawCampaignActionSuggestions.getJSONArray(offerId);

                        for (int i = 0; i < offersActionSuggestionsArray.length(); i++) {
                            JSONObject offersActionSuggestionData = offersActionSuggestionsArray.getJSONObject(i);
                            // Writes into the reply's own JSON objects, overwriting any
                            // campaign_id or offer_id keys they already hold.
                            offersActionSuggestionData.put("campaign_id", campaignId);
                            offersActionSuggestionData.put("offer_id", offerId);

                            AppEngagementSuggestion appEngagementSuggestion =
                                    new AppEngagementSuggestion(offersActionSuggestionData);

                            appEngagementSuggestions.add(appEngagementSuggestion);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any malformed level ends the parse with a JSON error named after this class;
            // suggestions added before the failure stay in the list.
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    public List<AppEngagementSuggestion> getAppEngagementSuggestions() {
        return appEngagementSuggestions;
    }
}
