/*
 * Turns one aggregated app-feedback entry into lists of member ids and phones, a title, a logo
 * URL, a package id and a map of comments, all taken from meta_data after the base recommendation
 * item loads. Each collection is built only when its key is present and not null. A getter returns
 * null for a missing key and an empty collection for an empty array. Getters hand back the stored
 * collections themselves, so changes made through them alter the item.
 */
package com.alrarel.client.api.activityfeed.items;

import com.alrarel.client.api.activityfeed.RecommendationFeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatedAppFeedbackAnswerActivityFeedItem extends RecommendationFeedItem {
    private HashMap<String, String> comments;
    private ArrayList<String> memberIds;
    private ArrayList<String> memberPhones;
    private String title;
    private String logoUrl;
    private String packageId;

    public void loadJSONObject(JSONObject activityFeedItemObject) throws JSONException {
        super.loadJSONObject(activityFeedItemObject);

        if (!activityFeedItemObject.isNull("meta_data")) {
            JSONObject metaData = activityFeedItemObject.getJSONObject("meta_data");
            // A fresh list replaces any earlier one and keeps the array's order: ["m1","m2"] gives
            // memberIds m1, then m2.
            if (!metaData.isNull("associated_mids")) {
                JSONArray mids = metaData.getJSONArray("associated_mids");
                memberIds = new ArrayList<String>();
                for (int i = 0; i < mids.length(); i++) {
                    memberIds.add(mids.getString(i));
                }
            }

            if (!metaData.isNull("associated_numbers")) {
                memberPhones  = new ArrayList<String>();
                JSONArray phones = metaData.getJSONArray("associated_numbers");
                for (int i = 0; i < phones.length(); i++) {
                    memberPhones.add(phones.getString(i));
                }
            }

            if (!metaData.isNull("title"))
                title = metaData.getString("title");

            if (!metaData.isNull("logo_url"))
                logoUrl = metaData.getString("logo_url");

            if (!metaData.isNull("comments")) {
                comments = new HashMap<String, String>();
                JSONObject commentMap = metaData.getJSONObject("comments");

                // Every key of the comments object becomes a map key holding its string value.
                // JSONObject keys are unique, so no entry overwrites another, but HashMap
                // iteration order need not match the JSON order.
                Iterator<?> numbers = commentMap.keys();
                while(numbers.hasNext()) {
                    String number = (String) numbers.next();
                    comments.put(number, commentMap.getString(number));
                }
            }

            if (!metaData.isNull("package_id"))
                packageId = metaData.getString("package_id");
        }
    }

    public HashMap<String, String> getComments() {
        return comments;
    }

    public ArrayList<String> getMemberIds() {
        return memberIds;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Returns a fixed name that does not depend on the loaded JSON; the single-answer feedback
     * item reports the same app_feedback name.
     */
    public String getRecommendationName() {
        return "app_feedback";
    }

    public String getPackageId() {
        return packageId;
    }

    public ArrayList<String> getMemberPhones() {
        return memberPhones;
    }
}
