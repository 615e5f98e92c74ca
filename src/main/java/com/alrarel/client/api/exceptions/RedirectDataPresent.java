/*
 * Carries an Offer passed by the caller. It sets no message id or type, so the base defaults
 * apply.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.model.Offer;

public class RedirectDataPresent extends AlraRelError {

    private Offer offer;

    /**
     * Constructor for redirect data present error.
     */
    public RedirectDataPresent(Offer offer) {
        this.offer = offer;
    }

    public Offer getOffer() {
        return this.offer;
    }
}
