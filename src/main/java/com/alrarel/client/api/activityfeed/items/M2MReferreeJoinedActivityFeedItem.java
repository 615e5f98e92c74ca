/*
 * Holds a feed item with a member's ID and phone number, a referred member's ID and phone number,
 * and an integer messaging variant. Each value is read from an optional meta_data key after the
 * base class parses the shared fields.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.ActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MReferreeJoinedActivityFeedItem extends ActivityFeedItem {

    private String memberId;

    private String referredPhoneNumber;

    private String memberPhoneNumber;

    private String referredMemberId;

    private int referredVariant;

    public void loadJSONObject(JSONObject activityFeedItemObject)
            throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaDataObject = activityFeedItemObject
                    .getJSONObject("meta_data");
            if (!metaDataObject.isNull("member_id")) {
                memberId = metaDataObject.getString("member_id");
            }
            // The phone is read from member_phone, while the referred number uses
            // referred_phone_number, so the key names follow no single pattern.
            if (!metaDataObject.isNull("member_phone")) {
                memberPhoneNumber = metaDataObject.getString("member_phone");
            }

            if (!metaDataObject.isNull("referred_phone_number")) {
                referredPhoneNumber = metaDataObject
                        .getString("referred_phone_number");
            }

            // May be null even when the referred phone number is set, since each key is read
            // independently.
            if (!metaDataObject.isNull("referred_member_id")) {
                referredMemberId = metaDataObject.getString("referred_member_id");
            }

            // Stored in referredVariant; when the key is missing it stays 0, so callers cannot
            // tell an absent variant from variant 0.
            if (!metaDataObject.isNull("referred_messaging_variant")) {
                referredVariant = metaDataObject
                        .getInt("referred_messaging_variant");
            }

        }
    }

    public String getMemberId() {
        return memberId;
    }

    public String getReferredPhoneNumber() {
        return referredPhoneNumber;
    }

    public String getReferredMemberId() { return referredMemberId; }

    public String getMemberPhoneNumber() {
        return memberPhoneNumber;
    }

    public int getReferredVariant() {
        return referredVariant;
    }

}
