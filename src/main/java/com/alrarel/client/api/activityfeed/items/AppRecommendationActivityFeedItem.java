/*
 * Holds a recommendation feed item under the fixed name social_network. It adds the app's package,
 * label, image URI, store URI and a count of friends who installed it, each read from optional
 * meta_data keys after the base class parses its own fields.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.RecommendationFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendationActivityFeedItem extends
        RecommendationFeedItem {

    private String packageId;

    private String appLabel;

    private String imageURI;

    private String playStoreURI;

    private int numFriendsInstalled;

    @Override
    public String getRecommendationName() {
        // A constant, independent of the JSON, so every instance of this class reports the same
        // recommendation name.
        return ("social_network");
    }

    public void loadJSONObject(JSONObject activityFeedItemObject)
            throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject
                    .getJSONObject("meta_data");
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
            // A missing count leaves numFriendsInstalled at 0; a value getInt cannot read as a
            // number throws JSONException.
            if (!metaDataObject.isNull("num_friends_installed")) {
                numFriendsInstalled = metaDataObject.getInt("num_friends_installed");
            }
        }
    }

    /**
     * Overrides the base accessor, so code holding a RecommendationFeedItem reads the package
     * parsed here.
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

    public int getNumFriendsInstalled() {
        return numFriendsInstalled;
    }
}
