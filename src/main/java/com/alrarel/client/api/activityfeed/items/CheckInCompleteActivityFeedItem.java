/*
 * Holds a check-in completion entry's amount, currency code and member id, read from meta_data
 * after the base item loads. Keys that are missing or JSON null leave the amount at 0.0 and the
 * strings null.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInCompleteActivityFeedItem extends ActivityFeedItem {
    private double compensationAmount;
    private String currencyCode;
    private String memberId;
    
    /**
     * A JSONException from the base loader or from getDouble stops the method, so fields after the
     * failing read keep their old values.
     */
    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaData.isNull("compensation_amount"))
                this.compensationAmount = metaData.getDouble("compensation_amount");
            if (!metaData.isNull("currency_code"))
                this.currencyCode = metaData.getString("currency_code");
            if (!metaData.isNull("member_id"))
                this.memberId = metaData.getString("member_id");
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
}
