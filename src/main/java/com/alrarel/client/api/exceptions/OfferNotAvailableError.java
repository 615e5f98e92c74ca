/*
 * Can carry an Offer. The no-arg constructor leaves getOffer returning null.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.model.Offer;

public class OfferNotAvailableError extends AlraRelError {

    private Offer offer;

    public OfferNotAvailableError() {
    }

    public OfferNotAvailableError(Offer offer) {
        this.offer = offer;
    }

    public Offer getOffer() {
        return this.offer;
    }
}
