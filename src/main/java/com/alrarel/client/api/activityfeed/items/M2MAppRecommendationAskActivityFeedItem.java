/*
 * Holds a feed item linking one member ID to an app's package, name and icon URL along with a
 * record ID. Each value is read from an optional meta_data key after the base class parses the
 * shared fields, and getters are the only access.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MAppRecommendationAskActivityFeedItem extends ActivityFeedItem {

    private String memberId;

    private String packageId;

    private String m2mRecordId;

    private String appName;

    private String appIconUrl;

    public void loadJSONObject(JSONObject activityFeedItemObject)
            throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // With no meta_data object every field stays null, since none has an initial value.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject
                    .getJSONObject("meta_data");
            if (!metaDataObject.isNull("member_id")) {
                memberId = metaDataObject.getString("member_id");
            }

            if (!metaDataObject.isNull("package_id")) {
                packageId = metaDataObject.getString("package_id");
            }

            // Read from the m2m_reco_doc_id key rather than a key named after the field; it stays
            // null if that key is absent or null.
            if (!metaDataObject.isNull("m2m_reco_doc_id")) {
                m2mRecordId = metaDataObject.getString("m2m_reco_doc_id");
            }

            if (!metaDataObject.isNull("app_name")) {
                appName = metaDataObject.getString("app_name");
            }

            if (!metaDataObject.isNull("app_icon_url")) {
                appIconUrl = metaDataObject.getString("app_icon_url");
            }
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getM2mRecordId() {
        return m2mRecordId;
    }
}
