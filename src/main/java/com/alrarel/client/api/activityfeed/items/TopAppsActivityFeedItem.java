/*
 * Holds a feed item listing top apps as package IDs and, when sent, their display names. Both are
 * read from optional meta_data arrays after the base class parses the shared fields.
 */
package com.alrarel.client.api.activityfeed.items;

import com.google.common.collect.Lists;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopAppsActivityFeedItem extends ActivityFeedItem {

    private List<String> packageIds;

    private boolean hasAppNames = false;
    private List<String> appNames;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaDataObject.isNull("top_apps")) {
                JSONArray packageArray = metaDataObject.getJSONArray("top_apps");
                packageIds = Lists.newArrayList();
                for (int i = 0; i < packageArray.length(); i++) {
                    packageIds.add(packageArray.getString(i));
                }
            }

            if (!metaDataObject.isNull("app_names")) {
                // Set before the array is read, so it records only that the key was present: an
                // app_names array holding nothing but nulls still yields true with an empty list.
                hasAppNames = true;

                JSONArray appNameArray = metaDataObject.getJSONArray("app_names");
                appNames = Lists.newArrayList();
                for (int i = 0; i < appNameArray.length(); i++) {
                    // Null entries are dropped, so indices in appNames need not match those in
                    // packageIds; for ["A", null, "C"] the list holds ["A", "C"].
                    if (!appNameArray.isNull(i)) {
                        appNames.add(appNameArray.getString(i));
                    }
                }
            }
        }
    }

    public List<String> getPackageIds() {
        return packageIds;
    }

    public List<String> getAppNames() {
        return appNames;
    }

    public boolean hasAppNames() {
        return hasAppNames;
    }
}
