/*
 * Holds a feed item carrying one member ID and one connection phone number, each read from
 * optional meta_data keys after the base class parses the shared fields. There are no setters, so
 * the values only come from loadJSONObject.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionJoinedActivityFeedItem extends ActivityFeedItem {
    private String memberId;
    private String connectionPhoneNumber;


    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        // Either field stays null when meta_data or its key is absent or JSON null.
        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject.getJSONObject("meta_data");
            if (!metaDataObject.isNull("member_id")) {
                memberId = metaDataObject.getString("member_id");
            }

            if (!metaDataObject.isNull("connection_phone_number")) {
                connectionPhoneNumber = metaDataObject.getString("connection_phone_number");
            }
        }
    }

    public String getMemberId() {
        return memberId;
    }

    public String getConnectionPhoneNumber() {
        return connectionPhoneNumber;
    }

}
