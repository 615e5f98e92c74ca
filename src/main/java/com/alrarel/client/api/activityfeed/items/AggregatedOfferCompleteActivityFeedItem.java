/*
 * Collects an aggregated offer-completion entry: the phones, member ids and offer ids tied to it,
 * plus a title, total compensation, currency and package id, all read from meta_data after the
 * base item loads. Setters let a caller overwrite most of these after loading, but the package id
 * can only come from loadJSONObject. Lists stay null when their keys are missing, and each getter
 * returns the stored list, not a copy.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatedOfferCompleteActivityFeedItem extends ActivityFeedItem {
    private List<String> memberPhones;
    private List<String> memberIds;
    private List<String> offerIds;
    private String title;
    private double totalCompensation;
    private String currencyCode;
    private String packageId;
    
    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            // All three arrays are read the same way. A new list is created only when the key is
            // not null, then filled in index order, so ["a","b"] yields a then b, and an empty
            // array yields an empty list.
            if (!metaData.isNull("associated_numbers")) {
                this.memberPhones = new ArrayList<String>();
                JSONArray phones = metaData.getJSONArray("associated_numbers");

                for(int i = 0; i < phones.length(); i++) {
                    memberPhones.add(phones.getString(i));
                }
            }

            if (!metaData.isNull("associated_mids")) {
                JSONArray mids = metaData.getJSONArray("associated_mids");
                memberIds = new ArrayList<String>();
                for(int i = 0; i < mids.length(); i++) {
                    this.memberIds.add(mids.getString(i));
                }
            }

            if (!metaData.isNull("associated_offer_ids")) {
                JSONArray associatedOfferIds = metaData.getJSONArray("associated_offer_ids");
                this.offerIds = new ArrayList<String>();
                for(int i = 0; i < associatedOfferIds.length(); i++) {
                    this.offerIds.add(associatedOfferIds.getString(i));
                }
            }

            // getDouble throws JSONException if the value can't be read as a number. An absent key
            // leaves the total at 0.0, which looks the same as a real zero.
            if (!metaData.isNull("total_compensation_amount"))
                this.totalCompensation = metaData.getDouble("total_compensation_amount");
            if (!metaData.isNull("title"))
                this.title = metaData.getString("title");
            if (!metaData.isNull("currency_code"))
                this.currencyCode = metaData.getString("currency_code");
            if (!metaData.isNull("package_id"))
                this.packageId = metaData.getString("package_id");
        }
    }

    /**
     * Returns the list built from associated_numbers, under a name that differs from the
     * memberPhones field and setter.
     */
    public List<String> getPhoneNumbers() {
        return memberPhones;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public List<String> getOfferIds() {
        return offerIds;
    }

    public String getTitle() {
        return title;
    }

    public double getTotalCompensation() {
        return totalCompensation;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Setters store the given reference as is, so later changes to the caller's list show through
     * the getters. A later loadJSONObject replaces only the fields whose keys it finds.
     */
    public void setMemberPhones(List<String> memberPhones) {
        this.memberPhones = memberPhones;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }

    public void setOfferIds(List<String> offerIds) {
        this.offerIds = offerIds;
    }

    public void setTotalCompensation(double totalCompensation) {
        this.totalCompensation = totalCompensation;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPackageId() {
        return packageId;
    }
}
