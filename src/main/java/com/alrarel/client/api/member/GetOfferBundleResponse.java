/*
 * Parses the bundled-offers reply once the base class reports no error. It reads the "bundle"
 * object, turns each entry of its "campaigns" array into a BundleOffer, and builds an OfferBundle
 * from the same object with its app count set to the array length. Callers read both results
 * through the getters after parseResponse, and both stay null when bundle or campaigns is absent
 * or null.
 */
package com.alrarel.client.api.member;

import com.google.common.collect.Lists;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.BundleOffer;
import com.alrarel.client.model.OfferBundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOfferBundleResponse extends ApiResponse {

    private List<BundleOffer> bundledOffers;
    private OfferBundle offerBundle;

    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
        JSONArray bundledOffersArray;
        // A base error or a null bundle skips all parsing, leaving both fields null without
        // setting any new error.
        if (getError() == null && !response.isNull("bundle")) {
            try {
                // response is reassigned to the inner bundle object, so every later key is read
                // from it rather than from the outer reply.
                response = response.getJSONObject("bundle");
            } catch (JSONException e) {
                e.printStackTrace();
                setError(new AlrarelJsonError(getClass().getSimpleName()));
                return;
            }
            if (!response.isNull("campaigns")) {
                bundledOffers = Lists.newArrayList();
                try {
                    bundledOffersArray = response.getJSONArray("campaigns");
                    for (int i=0; i < bundledOffersArray.length(); i++) {
                        bundledOffers.add(new BundleOffer(bundledOffersArray.getJSONObject(i)));
                    }
                    offerBundle = new OfferBundle(response);
                    // The count comes from the campaigns array, so three campaigns give 3,
                    // whatever the bundle's own status keys hold.
                    offerBundle.setNumAppsInBundle(bundledOffersArray.length());
                } catch (JSONException e) {
                    // A failure partway leaves bundledOffers holding the entries added so far, and
                    // offerBundle may stay null.
                    setError(new AlrarelJsonError(getClass().getSimpleName()));
                }
            }
        }
    }

    public List<BundleOffer> getBundledOffers() {
        return bundledOffers;
    }

    public OfferBundle getOfferBundle() {
        return offerBundle;
    }

}
