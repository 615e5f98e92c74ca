/*
 * Holds a traffic code and a referral amount and flattens them into a string map; a null amount is
 * written as the text "null".
 */
package com.alrarel.app.utilities.localytics.events;

import java.util.HashMap;

public class ReferralStartEvent {

    private String trafficCode;
    private Float referralAmount;

    public ReferralStartEvent(String trafficCode, Float referralAmount) {
        this.trafficCode = trafficCode;
        this.referralAmount = referralAmount;
    }

    public HashMap unpackEvent() {
        HashMap<String, String> values = new HashMap<>();
        values.put("traffic_code", this.trafficCode);
        values.put("referral_amount", String.valueOf(this.referralAmount));
        return values;
    }

}
