/*
 * Holds a referral payout entry, read from meta_data after the base item loads: amount and
 * currency, a member's id and phone, and the referred member's id and phone.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralCompleteActivityFeedItem extends ActivityFeedItem {
    private double compensationAmount;
    private String memberPhone;
    private String currencyCode;
    private String memberId;
    private String referredMemberId;
    private String referredMemberPhone;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // If meta_data is absent or null, every read is skipped and all six fields keep their
        // defaults: 0.0 for the amount and null for the strings.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaData.isNull("compensation_amount"))
                this.compensationAmount = metaData.getDouble("compensation_amount");
            if (!metaData.isNull("currency_code"))
                this.currencyCode = metaData.getString("currency_code");
            if (!metaData.isNull("member_id"))
                this.memberId = metaData.getString("member_id");
            if (!metaData.isNull("member_phone"))
                this.memberPhone = metaData.getString("member_phone");
            if (!metaData.isNull("referred_member_id"))
                this.referredMemberId = metaData.getString("referred_member_id");
            // The key read here is referred_phone_number, not referred_member_phone. If the key
            // changes on either side, getReferredMemberPhone returns null.
            if (!metaData.isNull("referred_phone_number"))
                this.referredMemberPhone = metaData.getString("referred_phone_number");
        }
    }

    public double getCompensationAmount() {
        return compensationAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public String getReferredMemberId() {
        return referredMemberId;
    }

    public String getReferredMemberPhone() {
        return referredMemberPhone;
    }
}
