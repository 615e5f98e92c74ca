/*
 * Extends the screen timing event with the referral amount and the previous screen, adding both to
 * the parent's duration map on unpack.
 */
package com.alrarel.app.utilities.localytics.events;

import java.util.HashMap;

public class ReferralViewEvent extends ScreenEvent {

    private HashMap values;

    private Float referralAmount;
    private String previousScreen;

    public ReferralViewEvent(String previousScreen, Float referralAmount) {
        this.previousScreen = previousScreen;
        this.referralAmount = referralAmount;
    }

    @Override
    public HashMap unpackEvent() {
        values = super.unpackEvent();
        values.put("referral_amount", String.valueOf(referralAmount));
        values.put("previous_screen", previousScreen);
        return values;
    }
}
