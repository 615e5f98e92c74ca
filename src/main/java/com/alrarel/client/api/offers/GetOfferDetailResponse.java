/*
 * Parses an offer detail reply into a single Offer and maps server error types to specific error
 * classes. parseErrors maps the server error only when the base handling left none. parseResponse
 * reads the offer only when no error is set. The offer key thus serves two roles: it is the result
 * on success, and context attached to country-mismatch and not-available errors.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.ExpiredLiveFeedAffiliateOffer;
import com.alrarel.client.api.exceptions.IpCountryMismatchException;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.exceptions.OfferNotAvailableError;
import com.alrarel.client.model.Offer;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOfferDetailResponse extends ApiResponse {
    private Offer mOffer;

    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);
            // The server error is mapped only when the base class set none. Unknown types become a
            // generic AlraRelError.
            if (getError() == null && !response.isNull("error")) {
                AlraRelError error = new AlraRelError(response.get("error"));
                String error_type = error.getErrorType();

                // Country-mismatch and not-available errors carry the reply's offer when one is
                // present and are built empty otherwise. ConnectionError maps to
                // NetworkConnectionError.
                if (error_type.equals("GeoIpCountryMismatchException")) {
                    if (!response.isNull("offer")) {
                        setError(new IpCountryMismatchException(new Offer(response.getJSONObject("offer"))));
                    } else {
                        setError(new IpCountryMismatchException());
                    }
                } else if (error_type.equals("ExpiredLiveFeedAffiliateOffer")) {
                    setError(new ExpiredLiveFeedAffiliateOffer());
                } else if (error_type.equals("ConnectionError")) {
                    setError(new NetworkConnectionError());
                } else if (error_type.equals("OfferNotAvailableError")) {
                    if (!response.isNull("offer")) {
                        setError(new OfferNotAvailableError(new Offer(response.getJSONObject("offer"))));
                    } else {
                        setError(new OfferNotAvailableError());
                    }
                } else {
                    setError(new AlraRelError());
                }
            }
        } catch (JSONException e) {
            // An offer value that is not a JSON object also ends up here, replacing the error
            // being built.
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (getError() == null) {
                // When an error is set, mOffer stays null even if the reply holds an offer.
                if (!response.isNull("offer")) {
                    mOffer = new Offer(response.getJSONObject("offer"));
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    public Offer getOffer() {
        return this.mOffer;
    }
}
