/*
 * Parses a top-apps reply into a list of strings from "top_apps" and, when "play_store_data" is
 * sent, a list of TopAppInfo built from its three-element arrays. Parsing runs only when the base
 * class recorded no error. Any JSON type or shape mismatch becomes an AlrarelJsonError named after
 * this class.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopAppsResponse extends ApiResponse {

    private ArrayList<String> mTopApps;
    private ArrayList<TopAppInfo> mTopAppsInfo;
    /**
     * Set to true as soon as "play_store_data" is present and non-null, so callers can tell the
     * data was sent even when its array is empty.
     */
    private boolean topAppsInfoPresent= false;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (this.getError() == null) {
                // The list stays null, not empty, when the key is missing or JSON null.
                if (!response.isNull("top_apps")) {
                    mTopApps = new ArrayList<String>();

                    JSONArray topAppsArray = response.getJSONArray("top_apps");
                    for (int i = 0; i < topAppsArray.length(); i++) {
                        mTopApps.add(topAppsArray.getString(i));
                    }
                }
                if (!response.isNull("play_store_data")) {
                    topAppsInfoPresent= true;
                    mTopAppsInfo = new ArrayList<TopAppInfo>();
                    JSONArray topAppsInfoArray = response.getJSONArray("play_store_data");
                    for (int i = 0; i < topAppsInfoArray.length(); i++) {
                        mTopAppsInfo.add(new TopAppInfo(topAppsInfoArray.getJSONArray(i)));
                    }

                }
            }

        } catch (JSONException e) {
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    public ArrayList<String> getTopApps() {
        return mTopApps;
    }

    public void setTopApps(ArrayList<String> mTopApps) {
        this.mTopApps = mTopApps;
    }

    public ArrayList<TopAppInfo> getTopAppsInfo() {
        return mTopAppsInfo;
    }

    public boolean isTopAppsInfoPresent() {
        return topAppsInfoPresent;
    }

    public static class TopAppInfo {
        public String packageId;
        public String appName;
        public String logoUrl;

        /**
         * Entries are read by position: index 0 is the package id, 1 the app name and 2 the logo
         * url, so ["pkg", "Name", "logo"] fills those three fields in that order. An array with
         * fewer than three entries throws JSONException, which parseResponse turns into the error.
         */
        public TopAppInfo(JSONArray topAppInfo) throws JSONException {
            this.packageId = topAppInfo.getString(0);
            this.appName = topAppInfo.getString(1);
            this.logoUrl = topAppInfo.getString(2);
        }

        public TopAppInfo(String appId, String name, String logo) {
            this.packageId = appId;
            this.appName = name;
            this.logoUrl = logo;
        }
    }
}
