/*
 * Holds the display and tracking fields of one offer in a bundle. The JSON constructor copies each
 * of seven string keys only when it is present and non-null, so a missing key leaves the matching
 * field null. The no-argument constructor and the setters let one be built by hand.
 * GetOfferBundleResponse creates one of these for each entry in the campaigns array.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object for a single offer to be shown in the Offer Bundle screen.
 */

public class BundleOffer {

    private String offerId;
    private String title;
    private String campaignUrl;
    private String androidPackageId;
    private String logoUrl;
    private String bundleId;
    private String campaignId;

    /**
     * isNull is true for an absent key and for JSON null alike, so neither case reaches getString
     * and the field simply keeps its null default.
     */
    public BundleOffer (JSONObject data) throws JSONException{
        /**
         * When this model object is first constructed, read in the fields from the Offer Object we received from the API.
         */
        if (!data.isNull("title")) {
            title = data.getString("title");
        }
        if (!data.isNull("offer_id")) {
            // offer_id and campaign_id are checked separately, so either one can be null while the
            // other is set.
            offerId = data.getString("offer_id");
        }
        if (!data.isNull("android_package_id")) {
            androidPackageId = data.getString("android_package_id");
        }
        if (!data.isNull("campaign_url")) {
            campaignUrl = data.getString("campaign_url");
        }
        if (!data.isNull("logo_url")) {
            logoUrl = data.getString("logo_url");
        }
        if (!data.isNull("bundle_id")) {
            bundleId = data.getString("bundle_id");
        }
        if (!data.isNull("campaign_id")) {
            campaignId = data.getString("campaign_id");
        }
    }

    /**
     * Every field stays null until a setter fills it.
     */
    public BundleOffer() {}

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public void setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
    }

    public String getAndroidPackageId() {
        return androidPackageId;
    }

    public void setAndroidPackageId(String androidPackageId) {
        this.androidPackageId = androidPackageId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

}
