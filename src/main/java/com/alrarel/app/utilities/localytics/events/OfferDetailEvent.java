/*
 * Extends the screen timing event with one offer's details, which unpackEvent adds to the parent's
 * duration map; with no offer, only duration is sent.
 */
package com.alrarel.app.utilities.localytics.events;

import com.alrarel.client.model.Offer;

import java.util.HashMap;

public class OfferDetailEvent extends ScreenEvent {

    private HashMap values;
    private Offer offer;

    public OfferDetailEvent(Offer offer) {
        this.offer = offer;
    }

    @Override
    public HashMap unpackEvent() {
        // Keys here are camelCase, unlike the snake_case keys OfferStartEvent sends for the same
        // offer fields.
        values = super.unpackEvent();
        if( offer != null ) {
            values.put("inProgress", String.valueOf(offer.isInProgress()));
            values.put("offerName", offer.getTitle());
            values.put("offerAmount", String.valueOf(offer.getCompensationAmount()));
            values.put("offerID", offer.getOfferId());
            values.put("campaignID", offer.getCampaignUrl());
            values.put("PackageID", offer.getAndroidPackageId());
            // Inverts hasNotBeenStarted, so "true" here means the offer has been started.
            values.put("offerStarted", String.valueOf(!offer.hasNotBeenStarted()));
            values.put("offerRating", String.valueOf(offer.getAppRating()));
        }
        return values;
    }

}
