/*
 * Holds a feed item that pairs lists of member phone numbers and member IDs with a single app's
 * name, package and icon URL. loadJSONObject lets the base class parse the shared fields, then
 * reads these from the optional meta_data object, and getters and setters expose them. A key that
 * is absent or JSON null leaves its field untouched, so either list can stay null rather than
 * empty.
 */
package com.alrarel.client.api.activityfeed.items;

import com.google.common.collect.Lists;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatedM2MAppRecommendationAnswerActivityFeedItem extends
        ActivityFeedItem {

    private List<String> memberPhones;

    private List<String> memberIds;

    private String appName;

    private String packageId;

    private String appIconUrl;

    public void loadJSONObject(JSONObject activityFeedItemObject)
            throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // Without meta_data every field here keeps its prior value, which is null for a freshly
        // built item.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject
                    .getJSONObject("meta_data");
            if (!metaDataObject.isNull("associated_numbers")) {
                // The list is rebuilt on each load, so a second load replaces the earlier numbers
                // instead of appending to them; its order follows the JSON array.
                memberPhones = Lists.newArrayList();
                JSONArray recipients = metaDataObject
                        .getJSONArray("associated_numbers");
                for (int i = 0; i < recipients.length(); i++) {
                    memberPhones.add(recipients.getString(i));
                }
            }
            // The member ID list is filled independently of the phone list, so the two may differ
            // in length, or one may be null while the other is set.
            if (!metaDataObject.isNull("associated_mids")) {
                JSONArray mids = metaDataObject.getJSONArray("associated_mids");
                memberIds = Lists.newArrayList();
                for (int i = 0; i < mids.length(); i++) {
                    memberIds.add(mids.getString(i));
                }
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

    /**
     * Returns the stored list itself, so a caller that changes it changes this item; null when
     * associated_numbers was absent and no setter ran.
     */
    public List<String> getPhoneNumbers() {
        return memberPhones;
    }

    public void setMemberPhones(List<String> memberPhones) {
        this.memberPhones = memberPhones;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
