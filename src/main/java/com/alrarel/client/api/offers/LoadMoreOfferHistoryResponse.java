/*
 * Parses one page of offer history into a list of completed offers and the token for the following
 * page. Server errors become a geo IP mismatch error or a generic error. parseResponse fills
 * fields only when no error is set. A JSONException in either method sets an AlrarelJsonError
 * named after this class. The token read here can be passed to LoadMoreOfferHistory to fetch the
 * next page.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.IpCountryMismatchException;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.Offer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMoreOfferHistoryResponse extends ApiResponse {
    /**
     * Starts empty, so a reply without an offers key gives an empty list instead of null.
     */
    private List<Offer> completedOffers;
    /**
     * Stays null when the reply has no first_offer_next_page value or the value is JSON null.
     */
    private String firstOfferNextPage;
    
    public LoadMoreOfferHistoryResponse() {
        super();
        this.completedOffers = new ArrayList<Offer>();
        firstOfferNextPage = null;
    }
    
    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);
            
            // Only runs when the base class set no error. Only a geo IP country mismatch keeps its
            // own type; any other error type becomes a generic AlraRelError.
            if (getError() == null && !response.isNull("error")) {
                AlraRelError error = new AlraRelError(response.get("error"));
                String error_type = error.getErrorType();
                
                if (error_type.equals("GeoIpCountryMismatchException")) {
                    setError(new IpCountryMismatchException());
                }
                else {
                    setError(new AlraRelError());
                }
            }
        }
        catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }
    
    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            
            if (getError() == null) {
                // The offers come from the "offers" key here, not "completed_offers" as in the
                // full offers reply, but they still go into the completed list.
                if (!response.isNull("offers")) {
                    JSONArray offersArray = response.getJSONArray("offers");
                    
                    for (int i = 0; i < offersArray.length(); i++) {
                        JSONObject offerData = offersArray.getJSONObject(i);
                        completedOffers.add(new Offer(offerData));
                    }
                }
                
                if (!response.isNull("first_offer_next_page")) {
                    firstOfferNextPage = response.getString("first_offer_next_page");
                }
            }
        }
        catch (JSONException e) {
            // Offers parsed before the failing element stay in the list.
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }
    
    public String getFirstOfferNextPage() {
        return firstOfferNextPage;
    }
    
    public List<Offer> getCompletedOffers() {
        return completedOffers;
    }

}
