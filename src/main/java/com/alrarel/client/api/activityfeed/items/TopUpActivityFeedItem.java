/*
 * Holds a top-up entry's amount, currency, member id and phone, and a status string, all read from
 * meta_data after the base item loads. Missing or JSON null keys leave the amount at 0.0 and the
 * strings null.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivityFeedItem extends ActivityFeedItem {

    private double compensationAmount;
    private String memberPhone;
    private String status;
    private String currencyCode;
    private String memberId;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaData.isNull("compensation_amount"))
                this.compensationAmount = metaData.getDouble("compensation_amount");
            if (!metaData.isNull("member_phone"))
                this.memberPhone = metaData.getString("member_phone");
            if (!metaData.isNull("currency_code"))
                this.currencyCode = metaData.getString("currency_code");
            if (!metaData.isNull("member_id"))
                this.memberId = metaData.getString("member_id");
            // status is copied as is and not checked against any set of values, so getStatus
            // returns whatever string the JSON held, or null.
            if (!metaData.isNull("status"))
                this.status = metaData.getString("status");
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

    public String getStatus() {
        return status;
    }
}
