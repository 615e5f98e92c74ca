/*
 * Represents a request for app feedback, reading member id, title, offer id, logo URL, a
 * cassandra_doc_id value, package id and campaign id from meta_data once the base item has loaded.
 * All seven are plain strings, and each is left null when its key is missing or JSON null.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFeedbackAskActivityFeedItem extends ActivityFeedItem {
    private String memberId;
    private String title;
    private String offerId;
    private String logoUrl;
    private String cassandraDocId;
    private String packageId;
    private String campaignId;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // The whole metadata block is optional: an item whose JSON has no meta_data, or a null
        // one, still loads and returns null from every getter here.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaData.isNull("member_id"))
                this.memberId = metaData.getString("member_id");
            if (!metaData.isNull("title"))
                this.title = metaData.getString("title");
            if (!metaData.isNull("offer_id"))
                this.offerId = metaData.getString("offer_id");
            if (!metaData.isNull("logo_url"))
                this.logoUrl = metaData.getString("logo_url");
            if (!metaData.isNull("cassandra_doc_id"))
                this.cassandraDocId = metaData.getString("cassandra_doc_id");
            if (!metaData.isNull("package_id"))
                this.packageId = metaData.getString("package_id");
            if (!metaData.isNull("campaign_id"))
                this.campaignId = metaData.getString("campaign_id");
        }
    }

    /**
     * Returns the raw cassandra_doc_id string exactly as the JSON gave it; nothing here parses or
     * checks it.
     */
    public String getCassandraDocId() {
        return cassandraDocId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getTitle() {
        return title;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
