/*
 * Turns the "contacts" array of a successful reply into MemberConnection objects through
 * MemberConnection.fromJSONArray. The array stays null when the base class set an error or when
 * "contacts" is missing or JSON null. A JSON failure is recorded as an AlrarelJsonError named
 * after this class.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.contacts.MemberConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullContactsResponse extends ApiResponse {
    private MemberConnection[] mConnections;

    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
        if (this.getError() == null) {
            if (!response.isNull("contacts")) {
                try {
                    JSONArray jsonContactList = response.getJSONArray("contacts");
                    mConnections = MemberConnection.fromJSONArray(jsonContactList);
                } catch (JSONException e) {
                    setError(new AlrarelJsonError(this.getClass().getSimpleName()));
                }
            }
        }
    }

    /**
     * Returns the MemberConnection objects created from a JSONArray
     *
     * @return MemberConnection[]
     */
    public MemberConnection[] getMemberConnections() {
        // Null when no contacts array was parsed.
        return mConnections;
    }
}
