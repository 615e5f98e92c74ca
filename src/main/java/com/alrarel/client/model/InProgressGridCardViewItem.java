/*
 * Wraps an Offer as a card item that always reports view type 6; the offer can be replaced through
 * setOffer.
 */
package com.alrarel.client.model;

import com.alrarel.client.interfaces.CardViewItem;

public class InProgressGridCardViewItem implements CardViewItem {

    /**
     * offer is package-private, so classes in this package can read or replace it without the
     * accessors.
     */
    Offer offer;

    public InProgressGridCardViewItem(Offer offer) {
        this.offer = offer;
    }

    @Override
    public int getItemViewType() {
        return 6;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public Offer getOffer() {
        return offer;
    }
}
