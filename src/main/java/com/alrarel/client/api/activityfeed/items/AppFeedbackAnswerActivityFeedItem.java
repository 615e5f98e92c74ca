/*
 * Reads one app-feedback answer from meta_data after the base recommendation item loads: the
 * answering member's id and phone, a comment, a title, a logo URL and a package id. It holds a
 * single comment string, where the aggregated feedback item holds a map.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.RecommendationFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFeedbackAnswerActivityFeedItem extends RecommendationFeedItem {
    private String memberId;
    private String title;
    private String logoUrl;
    private String memberPhone;
    private String comment;
    private String packageId;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // Without meta_data, every field stays null. With it, only non-null keys are copied, so
        // one missing key doesn't stop the others being read.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaData.isNull("member_id"))
                this.memberId = metaData.getString("member_id");
            if (!metaData.isNull("title"))
                this.title = metaData.getString("title");
            if (!metaData.isNull("logo_url"))
                this.logoUrl = metaData.getString("logo_url");
            if (!metaData.isNull("member_phone"))
                this.memberPhone = metaData.getString("member_phone");
            if (!metaData.isNull("comment"))
                this.comment = metaData.getString("comment");
            if (!metaData.isNull("package_id"))
                this.packageId = metaData.getString("package_id");
        }
    }

    public String getComment() {
        return comment;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Returns a fixed value that does not depend on the loaded JSON; the aggregated feedback item
     * returns the same name.
     */
    public String getRecommendationName() {
        return "app_feedback";
    }

    public String getPackageId() {
        return packageId;
    }
}
