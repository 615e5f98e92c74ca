package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a response to the api request for obtaining / creating a member id
 */
public class MemberIdResponse extends ApiResponse {
    String memberId;

    /**
     * Any non-null error entry becomes a generic AlraRelError, and the server's own error content is
     * dropped.
     */
    @Override
    public void parseErrors(JSONObject response) {
        super.parseErrors(response);
        if(this.getError() == null) {
            if (!response.isNull("error")) {
                setError(new AlraRelError());
            }
        }
    }

    @Override
    public void parseResponse(JSONObject response){
        try {
            super.parseResponse(response);
            if (this.getError() == null) {
                // A reply with neither id nor error leaves getMemberId returning null.
                if (!response.isNull("id")) {
                    memberId = response.getString("id");
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    public String getMemberId() {
        return memberId;
    }
}
