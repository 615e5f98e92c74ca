/*
 * Holds a country-level completion summary of amount, currency code and count, each read from
 * meta_data after the base item loads. Absent values stay at 0.0, null and 0.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ColdStartCountryCompletesActivityFeedItem extends ActivityFeedItem {
    private double amount;
    private String currencyCode;
    private int count;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaData.isNull("amount"))
                this.amount = metaData.getDouble("amount");
            if (!metaData.isNull("currency_code"))
                this.currencyCode = metaData.getString("currency_code");
            // getInt truncates a fractional number, so 12.9 is stored as 12. It throws
            // JSONException for a value it can't read as a number.
            if (!metaData.isNull("count"))
                this.count = metaData.getInt("count");
        }
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getCount() {
        return count;
    }
}
