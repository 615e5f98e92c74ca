/*
 * Turns an offer into a string map for an analytics event when the offer is started; a null offer
 * yields an empty map.
 */
package com.alrarel.app.utilities.localytics.events;

import com.google.common.collect.Maps;
import com.alrarel.client.model.Offer;

import java.util.HashMap;

public class OfferStartEvent {

    private Offer offer;

    public OfferStartEvent(Offer offer) {
        this.offer = offer;
    }

    public HashMap unpackEvent() {
        HashMap<String, String> values = Maps.newHashMap();
        if( offer != null ) {
            values.put("offer_name", offer.getTitle());
            // Amount and rating go through String.valueOf, while the title, ids and campaign URL
            // go in unchanged.
            values.put("offer_amount", String.valueOf(offer.getCompensationAmount()));
            values.put("offer_id", offer.getOfferId());
            values.put("campaign_id", offer.getCampaignUrl());
            values.put("package_id", offer.getAndroidPackageId());
            values.put("offer_rating", String.valueOf(offer.getAppRating()));
        }
        return values;
    }
}
