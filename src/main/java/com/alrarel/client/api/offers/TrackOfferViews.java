/*
 * Reports viewed offers in one authorized POST. Each map of offer fields becomes one JSON object
 * in the viewed_offer_data array, and buildOfferData builds such a map from an Offer.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.model.Offer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackOfferViews extends AuthorizedApiRequest {

    public TrackOfferViews(List<Map<String, String>> viewedOfferData) {
        setEndpoint("track_offer_views_with_source");
        setMethod(ApiRequest.RequestMethod.POST);
        JSONArray data = new JSONArray();
        // The array keeps the order of the list, and an empty list sends an empty array.
        for (Map<String, String> v : viewedOfferData) {
            data.put(new JSONObject(v));
        }
        getParams().put("viewed_offer_data", data);
    }

    public static Map<String, String> buildOfferData(Offer offer) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("offer_id", offer.getOfferId());
        data.put("source", offer.getSource());
        data.put("campaign_id", offer.getCampaignId());
        return data;
    }

    @Override
    public ApiResponse getApiResponse() {
        return new TrackOfferViewsResponse();
    }

    /**
     * Overrides the inherited setter to put the session id among the request parameters, next to
     * the view data.
     */
    @Override
    public void setSessionId(String sessionId) {
        getParams().put("session_id", sessionId);
    }
}
