/*
 * Parses the "lapsed" array of the reply into a LapsedUser array, one element per entry, but only
 * when the base class reports no error.
 */
package com.alrarel.client.api.referrals;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.model.referral.LapsedUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLapsedFriendListResponse extends ApiResponse {

    private static final String LAPSED = "lapsed";

    private LapsedUser[] lapsedUsers;

    public LapsedUser[] getLapsedUsers() {
        return lapsedUsers;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
        // On a base error lapsedUsers stays null, so callers must check for null as well as for an
        // empty array.
        if (getError() == null) {
            try {
                JSONArray lapsedJson = jsonObject.getJSONArray(LAPSED);
                int numLapsed = lapsedJson.length();
                lapsedUsers = new LapsedUser[numLapsed];
                for (int i = 0 ; i<numLapsed ; i++){
                    lapsedUsers[i] = new LapsedUser(lapsedJson.getJSONObject(i));
                }
            } catch(JSONException e) {
                // Any parse failure discards the partial array and leaves an empty one, and no
                // error is set on the response.
                lapsedUsers = new LapsedUser[0];
            }
        }
    }
}
