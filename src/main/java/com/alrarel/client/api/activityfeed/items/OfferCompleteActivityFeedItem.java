/*
 * Records one completed offer from meta_data after the base item loads: payout amount and
 * currency, the member's id and phone, the offer's id, title, package id and logo URL, and a
 * cpe_extra string. Each key is optional; missing or null ones leave strings null and the amount
 * 0.0.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferCompleteActivityFeedItem extends ActivityFeedItem {
    private double compensationAmount;
    private String memberPhone;
    private String currencyCode;
    private String memberId;
    private String offerId;
    private String packageId;
    private String offerTitle;
    private String logoUrl;
    private String cpeExtra;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            // getDouble throws JSONException for a non-numeric amount, which ends the load before
            // the member phone and the later keys are read.
            if (!metaData.isNull("compensation_amount"))
                this.compensationAmount = metaData.getDouble("compensation_amount");
            if (!metaData.isNull("member_phone"))
                this.memberPhone = metaData.getString("member_phone");
            if (!metaData.isNull("currency_code"))
                this.currencyCode = metaData.getString("currency_code");
            if (!metaData.isNull("member_id"))
                this.memberId = metaData.getString("member_id");
            // The JSON key is title, but the value is stored in offerTitle and read back through
            // getOfferTitle.
            if(!metaData.isNull("title")) {
                this.offerTitle = metaData.getString("title");
            }
            if(!metaData.isNull("offer_id")) {
                this.offerId = metaData.getString("offer_id");
            }
            if(!metaData.isNull("package_id")) {
                this.packageId = metaData.getString("package_id");
            }
            if(!metaData.isNull("logo_url")) {
                this.logoUrl = metaData.getString("logo_url");
            }
            // cpe_extra is kept as a plain string; any structure inside it is left to the caller.
            if(!metaData.isNull("cpe_extra")) {
                this.cpeExtra = metaData.getString("cpe_extra");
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

    public String getOfferTitle() {
        return offerTitle;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCpeExtra() {
        return cpeExtra;
    }
}
