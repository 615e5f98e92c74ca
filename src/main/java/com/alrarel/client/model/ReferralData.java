/*
 * Holds a member's referral data parsed from JSON: their code, the reward per referral,
 * reactivation compensation, program requirements and the referred members. The constructor reads
 * three nested objects: referral_data, compensation and reactivation_compensation. Any
 * JSONException abandons the rest of the parse silently, keeping what was already set and leaving
 * later fields at their defaults. Most getters replace nulls with "", 0 or false, so callers need
 * not null-check those values.
 */
package com.alrarel.client.model;

import android.text.TextUtils;

import com.alrarel.client.model.referral.ReferralMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralData {
    private String           memberCode;
    private Float            amount;
    private Float            amountUsd;
    private String           currencyCode;
    /**
     * Primitive, unlike amount, so no null check is needed in its getter.
     */
    private float            reactivationAmount;
    private String           reactivationCurrencyCode;
    private Boolean          incentivized;
    private Integer          referralsRequired;
    private Integer          offersRequired;
    private Float            memberEarned;
    private int              memberNumRefs;
    private String           narExperimentName;
    /**
     * Starts empty; the constructor appends one ReferralMember per entry of member_referrals, in
     * array order.
     */
    private List<ReferralMember> referralMembers    = new ArrayList<ReferralMember>();
    /**
     * Stays 0 when the JSON has no daily_limit.
     */
    private int              dailyLimit = 0;

    public ReferralData() {
    }

    /**
     * Keys are read in a fixed order, so a bad value stops the parse there. For example, an
     * unparsable referral_count leaves compensation, incentivized and every later field unset.
     */
    public ReferralData(JSONObject refJson) {
        try {
            if (!refJson.isNull("mcode")) {
                memberCode = refJson.getString("mcode");
            }
            if (!refJson.isNull("referral_data")) {
                JSONObject refData = refJson.getJSONObject("referral_data");
                if (!refData.isNull("referral_count")) {
                    memberNumRefs = refData.getInt("referral_count");
                }
                if (!refData.isNull("total_compensation")) {
                    // total_compensation must be an object containing amount, or JSONException
                    // ends the parse; the double is narrowed to float.
                    memberEarned = new Float(refData.getJSONObject("total_compensation").getDouble("amount"));
                }
                if (!refData.isNull("member_referrals")) {
                    JSONArray referrals = refData.getJSONArray("member_referrals");
                    for (int i = 0; i < referrals.length(); i++) {
                        JSONObject ref = referrals.getJSONObject(i);
                        ReferralMember referral = new ReferralMember(ref);
                        referralMembers.add(referral);
                    }
                }
            }
            if (!refJson.isNull("compensation")) {
                JSONObject compensation = refJson.getJSONObject("compensation");
                if (!compensation.isNull("amount")) {
                    // Narrowed from double to float, so very precise amounts lose digits.
                    amount = new Float(compensation.getDouble("amount"));
                }
                if (!compensation.isNull("currency_code")) {
                    currencyCode = compensation.getString("currency_code");
                }
                if (!compensation.isNull("usd_amount")) {
                    amountUsd = new Float(compensation.getDouble("usd_amount"));
                }
            }
            if (!refJson.isNull("reactivation_compensation")) {
                // What a member earns when a lapsed friend comes back, as {amount, currency_code}.
                JSONObject reactivation = refJson.getJSONObject("reactivation_compensation");
                if (!reactivation.isNull("amount")) {
                    reactivationAmount = (float) reactivation.getDouble("amount");
                }
                if (!reactivation.isNull("currency_code")) {
                    // reactivationCurrencyCode has no fallback in its getter and stays null when
                    // absent.
                    reactivationCurrencyCode = reactivation.getString("currency_code");
                }
            }
            if (!refJson.isNull("incentivized")) {
                incentivized = refJson.getBoolean("incentivized");
            }
            if (!refJson.isNull("referrals_required")) {
                referralsRequired = refJson.getInt("referrals_required");
            }
            if (!refJson.isNull("offers_required")) {
                offersRequired = refJson.getInt("offers_required");
            }
            if (!refJson.isNull("nar_experiment_name")) {
                narExperimentName = refJson.getString("nar_experiment_name");
            }
            if (!refJson.isNull("daily_limit")) {
                dailyLimit = refJson.getInt("daily_limit");
            }

        } catch (JSONException e) {
            // do nothing
        }
    }

    public String getMemberCode() {
        // Returns "" rather than null when no mcode was parsed or set.
        return (memberCode == null ? "" : memberCode);
    }

    public void setMemberCode(String code) {
        memberCode = code;
    }

    /**
     * 0 when the data carried no reactivation compensation.
     */
    public float getReactivationAmount() {
        return reactivationAmount;
    }

    /**
     * May return null, unlike getCurrencyCode.
     */
    public String getReactivationCurrencyCode() {
        return reactivationCurrencyCode;
    }

    public Boolean isIncentivized() {
        // A missing incentivized key reads as false.
        return (incentivized == null ? Boolean.FALSE : incentivized);
    }

    public void setIncentivized(Boolean incentivized) {
        this.incentivized = incentivized;
    }

    public Float getAmount() {
        return (amount == null ? 0.0f : amount);
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getAmountUsd() {
        return (amountUsd == null ? 0.0f : amountUsd);
    }

    public void setAmountUsd(Float amountUsd) {
        this.amountUsd = amountUsd;
    }

    public String getCurrencyCode() {
        return (currencyCode == null ? "" : currencyCode);
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Integer getReferralsRequired() {
        // A missing value reads as 0.
        return (referralsRequired == null ? 0 : referralsRequired);
    }

    public void setReferralsRequired(Integer refRequired) {
        referralsRequired = refRequired;
    }

    public Integer getOffersRequired() {
        return (offersRequired == null ? 0 : offersRequired);
    }

    public void setOffersRequired(Integer offersRequired) {
        this.offersRequired = offersRequired;
    }

    public void setNarExperimentName(String experimentName) {
        this.narExperimentName = experimentName;
    }

    public int getMemberNumRefs() {
        return memberNumRefs;
    }

    public void setMemberNumRefs(int numRefs) {
        memberNumRefs = numRefs;
    }

    /**
     * Falls back to 0 when total_compensation was absent.
     */
    public Float getMemberEarned() {
        return (memberEarned == null ? 0.0f : memberEarned);
    }

    public void setMemberEarned(Float memberEarned) {
        this.memberEarned = memberEarned;
    }

    public String getNarExperimentName() {
        return narExperimentName;
    }

    /**
     * True only for a non-null, non-empty experiment name.
     */
    public Boolean isInNARExperiment() {
        return TextUtils.isEmpty(narExperimentName) ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Never returns null: a null list, for example after setReferralMembers(null), is replaced by
     * a new empty list. The returned list is the object's own, so callers' changes stick.
     */
    public List<ReferralMember> getReferralMembers() {
        if (referralMembers == null) {
            referralMembers = new ArrayList<>();
        }
        return referralMembers;
    }

    public void setReferralMembers(List<ReferralMember> referralMembers) {
        this.referralMembers = referralMembers;
    }

    public void setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }
}
