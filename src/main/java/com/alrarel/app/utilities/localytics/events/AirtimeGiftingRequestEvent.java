/*
 * Collects one airtime gift request's details and flattens them into a string map for analytics.
 * The balance and lowest amount are fixed at construction; the gift amount and outcome are set
 * afterwards, before unpackEvent is called.
 */
package com.alrarel.app.utilities.localytics.events;

import com.google.common.collect.Maps;

import java.util.HashMap;

public class AirtimeGiftingRequestEvent {

    private Boolean success;
    private String giftAmount;
    private Float accountBalance;
    private Double lowestDenomination;

    public AirtimeGiftingRequestEvent(Float accountBalance, Double lowestDenomination) {
        this.accountBalance = accountBalance;
        this.lowestDenomination = lowestDenomination;
    }

    public void setGiftAmount(String amount) {
        this.giftAmount = amount;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * An unset boxed field, such as success, comes out as the text "null", while an unset
     * gift_amount stays a real null.
     */
    public HashMap unpackEvent() {
        HashMap<String, String> values = Maps.newHashMap();
        values.put("account_balance", String.valueOf(this.accountBalance));
        values.put("lowest_gift_amount", String.valueOf(this.lowestDenomination));
        values.put("gift_amount", this.giftAmount);
        values.put("success", String.valueOf(this.success));
        return values;
    }

}
