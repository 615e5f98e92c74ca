/*
 * Collects one top-up request's balance, lowest denomination, mobile brand, requested amount and
 * outcome, and flattens them into a string map for analytics. The first two are fixed at
 * construction and the rest are set afterwards.
 */
package com.alrarel.app.utilities.localytics.events;

import com.google.common.collect.Maps;

import java.util.HashMap;

public class TopUpRequestEvent {

    private Boolean success;
    private String amount;
    private Float accountBalance;
    private Float lowestDenomination;
    private String mobileBrandId;

    public TopUpRequestEvent(Float accountBalance, Float lowestDenomination) {
        this.accountBalance = accountBalance;
        this.lowestDenomination = lowestDenomination;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMobileBrandId(String mobileBrandId) {
        this.mobileBrandId = mobileBrandId;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Unset boxed numbers and success become the text "null", while mobile_brand_id and
     * amount_requested stay real nulls if their setters were never called.
     */
    public HashMap unpackEvent() {
        HashMap<String, String> values = Maps.newHashMap();
        values.put("account_balance", String.valueOf(this.accountBalance));
        values.put("mobile_brand_id", this.mobileBrandId);
        values.put("lowest_denomination", String.valueOf(lowestDenomination));
        values.put("amount_requested", this.amount);
        values.put("success", String.valueOf(this.success));
        return values;
    }

}
