/*
 * Holds a feed item with a total compensation amount, its currency code and lists of associated
 * phone numbers and member IDs. These are read from the item's optional meta_data JSON after the
 * base class parses the shared fields. Absent or null keys leave fields unset, and setters let
 * other code overwrite any of them.
 */
package com.alrarel.client.api.activityfeed.items;

import com.google.common.collect.Lists;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatedTopUpActivityFeedItem extends ActivityFeedItem {

    private double compensationAmount;
    private List<String> memberPhones;
    private String currencyCode;
    private List<String> memberIds;

    public void loadJSONObject(JSONObject activityFeedItemObject)
            throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject
                    .getJSONObject("meta_data");
            // If the total is missing, the amount stays at its default of 0.0, which
            // getCompensationAmount cannot tell apart from a real zero total. A value that can't
            // be read as a number makes getDouble throw JSONException.
            if (!metaDataObject.isNull("total_compensation_amount")) {
                compensationAmount = metaDataObject
                        .getDouble("total_compensation_amount");
            }
            if (!metaDataObject.isNull("associated_numbers")) {
                memberPhones = Lists.newArrayList();
                JSONArray memberPhonesArray = metaDataObject
                        .getJSONArray("associated_numbers");
                for (int i = 0; i < memberPhonesArray.length(); i++) {
                    memberPhones.add(memberPhonesArray.getString(i));
                }
            }
            // The currency code is stored as given, with no check against any list of currencies.
            if (!metaDataObject.isNull("currency_code")) {
                currencyCode = metaDataObject.getString("currency_code");
            }
            if (!metaDataObject.isNull("associated_mids")) {
                JSONArray memberIdsArray = metaDataObject
                        .getJSONArray("associated_mids");
                memberIds = Lists.newArrayList();
                // As with the phone numbers, this list is rebuilt per load and can be null or of a
                // different length from the phone list.
                for (int i = 0; i < memberIdsArray.length(); i++) {
                    memberIds.add(memberIdsArray.getString(i));
                }
            }
        }
    }

    public double getCompensationAmount() {
        return compensationAmount;
    }

    public List<String> getPhoneNumbers() {
        return memberPhones;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }


    public List<String> getMemberIds() {
        return memberIds;
    }

    public void setCompensationAmount(double compensationAmount) {
        this.compensationAmount = compensationAmount;
    }

    public void setMemberPhones(List<String> memberPhones) {
        this.memberPhones = memberPhones;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }
}
