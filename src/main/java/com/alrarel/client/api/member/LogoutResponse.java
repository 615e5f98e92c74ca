/*
 * Reads the session id and registration flow that the server returns after logout, and exposes
 * them through IRegFlowContainer. Both are read only when the base class set no error. A JSON
 * failure becomes an AlrarelJsonError named after this class.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.knowndevices.IRegFlowContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that represents a response to a logout api request.
 */
public class LogoutResponse extends ApiResponse implements IRegFlowContainer {

    private String sessionId;
    private int regFlow;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (this.getError() == null) {
                if (!response.isNull("session_id")) {
                    sessionId = response.getString("session_id");
                }
                if (!response.isNull("reg_flow")) {
                    regFlow = response.getInt("reg_flow");
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public Integer getRegFlow() {
        // regFlow is a primitive, so this boxes it and returns 0, never null, when "reg_flow" was
        // absent.
        return regFlow;
    }
}
