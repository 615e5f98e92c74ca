/*
 * Holds a feed item tying one member, by ID and phone number, to a single app's name, package and
 * icon URL. Each value is read from an optional meta_data key after the base class parses the
 * shared fields. The fields have only getters, so loadJSONObject is their sole writer.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MAppRecommendationAnswerActivityFeedItem extends
        ActivityFeedItem {

    private String memberPhoneNumber;

    private String memberId;

    private String appName;

    private String packageId;

    private String appIconUrl;

    public void loadJSONObject(JSONObject activityFeedItemObject)
            throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // Each key is checked on its own, so any subset may be present, and missing ones leave
        // their fields null.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject
                    .getJSONObject("meta_data");
            if (!metaDataObject.isNull("member_id")) {
                memberId = metaDataObject.getString("member_id");
            }

            // The phone number is stored as received, with no formatting or validation applied
            // here.
            if (!metaDataObject.isNull("member_phone_number")) {
                memberPhoneNumber = metaDataObject
                        .getString("member_phone_number");
            }

            if (!metaDataObject.isNull("package_id")) {
                packageId = metaDataObject.getString("package_id");
            }
            if (!metaDataObject.isNull("app_icon_url")) {
                appIconUrl = metaDataObject.getString("app_icon_url");
            }
            if (!metaDataObject.isNull("app_name")) {
                appName = metaDataObject.getString("app_name");
            }
        }

    }

    public String getMemberId() {
        return memberId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getMemberPhoneNumber() {
        return memberPhoneNumber;
    }

    public String getAppName() {
        return appName;
    }
}
