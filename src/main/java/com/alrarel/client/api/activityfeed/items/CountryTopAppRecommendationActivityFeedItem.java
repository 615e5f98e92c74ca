/*
 * Holds a recommendation feed item named country_top_apps with one app's package, label, image URI
 * and store URI. These are read from optional meta_data keys after the base class parses its
 * fields.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.RecommendationFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryTopAppRecommendationActivityFeedItem extends RecommendationFeedItem {

    private String packageId;

    private String appLabel;

    private String imageURI;

    private String playStoreURI;

    @Override
    public String getRecommendationName() {
        // Constant for every instance, unlike the other fields, which come from the JSON.
        return ("country_top_apps");
    }

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // A missing meta_data or key leaves the matching string null, so users of the getters must
        // handle null.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaDataObject.isNull("package_id")) {
                packageId = metaDataObject.getString("package_id");
            }

            if (!metaDataObject.isNull("app_label")) {
                appLabel = metaDataObject.getString("app_label");
            }

            if (!metaDataObject.isNull("image_uri")) {
                imageURI = metaDataObject.getString("image_uri");
            }

            if (!metaDataObject.isNull("play_store_uri")) {
                playStoreURI = metaDataObject.getString("play_store_uri");
            }
        }
    }

    /**
     * Overrides the base accessor, so callers working with a RecommendationFeedItem read the
     * package parsed here.
     */
    @Override
    public String getPackageId() {
        return packageId;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getImageURI() {
        return imageURI;
    }

    public String getPlayStoreURI() {
        return playStoreURI;
    }
}
