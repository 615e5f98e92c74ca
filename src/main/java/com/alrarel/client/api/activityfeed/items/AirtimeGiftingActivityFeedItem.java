/*
 * Carries an airtime gift entry: amount, currency, sender and recipient ids and phones, a message,
 * a referral flag and a status, each copied from meta_data after the base item loads. A key that
 * is missing or JSON null leaves its field at the default, so strings read null, the amount 0.0
 * and the referral flag false.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AirtimeGiftingActivityFeedItem extends ActivityFeedItem {
    private double compensationAmount;
    private String memberPhone;
    private String currencyCode;
    private String memberId;
    private String recipientPhoneNumber;
    private String recipientMemberId;
    private String message;
    /**
     * The explicit false matches the boolean default; it is what isReferral returns whenever
     * is_referral is absent or null.
     */
    private boolean isReferral = false;
    private String status;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            // Each read is guarded by isNull, which is true both for a missing key and for a JSON
            // null, so neither case throws.
            if (!metaData.isNull("compensation_amount"))
                this.compensationAmount = metaData.getDouble("compensation_amount");
            if (!metaData.isNull("member_phone"))
                this.memberPhone = metaData.getString("member_phone");
            if (!metaData.isNull("currency_code"))
                this.currencyCode = metaData.getString("currency_code");
            if (!metaData.isNull("member_id"))
                this.memberId = metaData.getString("member_id");
            if (!metaData.isNull("recipient_phone_number"))
                this.recipientPhoneNumber = metaData.getString("recipient_phone_number");
            if (!metaData.isNull("recipient_member_id"))
                this.recipientMemberId = metaData.getString("recipient_member_id");
            if(!metaData.isNull("message")) {
                this.message = metaData.getString("message");
            }
            if(!metaData.isNull("is_referral")) {
                // getBoolean accepts a JSON boolean or the strings true or false and throws
                // JSONException for anything else. That exception ends the load before status is
                // read.
                this.isReferral = metaData.getBoolean("is_referral");
            }
            if(!metaData.isNull("status")) {
                this.status = metaData.getString("status");
            }
        }
    }

    public double getCompensationAmount() {
        return compensationAmount;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getRecipientPhoneNumber() {
        return recipientPhoneNumber;
    }

    public String getRecipientMemberId() {
        return recipientMemberId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isReferral() {
        return isReferral;
    }

    public String getStatus() {
        return status;
    }
}
