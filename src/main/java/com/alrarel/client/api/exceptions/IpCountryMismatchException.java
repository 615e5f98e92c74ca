/*
 * Can carry the related Offer. The no-arg constructor leaves it null, and no message id of its own
 * is set.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.model.Offer;

public class IpCountryMismatchException extends AlraRelError {

    private Offer mOffer;

    public IpCountryMismatchException() {
    }
    public IpCountryMismatchException(Offer offer) {
        mOffer = offer;
    }

    public Offer getOffer() {
        return mOffer;
    }

}
