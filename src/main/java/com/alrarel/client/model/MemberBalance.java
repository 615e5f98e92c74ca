/*
 * Holds a member's balance figures, filled from JSON, from the all-fields constructor or through
 * setters. The getters for the two amounts and the currency replace null with 0 or an empty
 * string, so callers can format them without null checks. The boolean getters return the stored
 * value unchanged.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberBalance {
    private Float nextPayoutAmount;
    private Float amount;
    private String currencyCode;
    /**
     * These default to false, but the all-fields constructor and setPayoutAvailable can store
     * null, which isPayoutAvailable then returns as is.
     */
    private Boolean payoutAvailable = false;
    private Boolean pendingPhones = false;

    public MemberBalance() {

    }

    public MemberBalance(Float nextPayoutAmount, Float amount, String currencyCode, Boolean payoutAvailable, Boolean pendingPhones) {
        this.nextPayoutAmount = nextPayoutAmount;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.payoutAvailable = payoutAvailable;
        this.pendingPhones = pendingPhones;
    }

    /**
     * Keys that are missing or null keep the field defaults; a JSONException leaves the remaining
     * keys unread.
     */
    public MemberBalance(JSONObject memberBalanceJsonObj) {
        try {
            if (!memberBalanceJsonObj.isNull("next_payout_amount")) {
                // The double is narrowed to float, so only about seven significant digits survive;
                // 1234567.89 comes back as 1234567.9.
                this.nextPayoutAmount = new Float(memberBalanceJsonObj.getDouble("next_payout_amount"));
            }

            if (!memberBalanceJsonObj.isNull("amount")) {
                this.amount = new Float(memberBalanceJsonObj.getDouble("amount"));
            }

            if (!memberBalanceJsonObj.isNull("currency_code")) {
                this.currencyCode = memberBalanceJsonObj.getString("currency_code");
            }

            if (!memberBalanceJsonObj.isNull("payout_available")) {
                this.payoutAvailable = memberBalanceJsonObj.getBoolean("payout_available");
            }

            if (!memberBalanceJsonObj.isNull("pending_phones")) {
                this.pendingPhones = memberBalanceJsonObj.getBoolean("pending_phones");
            }

        } catch (JSONException e) {

        }
    }

    public Float getNextPayoutAmount() {
        // A new zero Float is returned when no amount was set, and the stored field stays null.
        return nextPayoutAmount == null ? new Float(0.00f)  : nextPayoutAmount;
    }

    public void setNextPayoutAmount(Float nextPayoutAmount) {
        this.nextPayoutAmount = nextPayoutAmount;
    }

    public Float getAmount() {
        return amount == null ? new Float(0.00f)  : amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode == null ? ""  : currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Boolean isPayoutAvailable() {
    	return payoutAvailable;
    }

    public void setPayoutAvailable(Boolean payoutAvailable) {
    	this.payoutAvailable = payoutAvailable;
    }

    public Boolean isPendingPhones() {
        return pendingPhones;
    }
}
