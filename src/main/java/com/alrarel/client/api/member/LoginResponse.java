/*
 * Turns a login reply into a Session and a Member, or into an error. parseErrors reduces a server
 * "error" entry to one of two client-side errors. parseResponse builds both model objects only
 * when no error is set.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.R;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a response to a login request.
 */
public class LoginResponse extends ApiResponse {
    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    private Session session;
    private Member member;

    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);
            if (this.getError() == null) {
                if (!response.isNull("error")) {
                    Object responseError = response.get("error");
                    // The server's value is wrapped only to read its type; this object itself is
                    // never stored.
                    AlraRelError error = new AlraRelError(responseError);
                    // Only MemberLoginFailureError maps to the localized invalid-login message.
                    // Every other server error becomes a generic AlraRelError without the server's
                    // details.
                    if(error.getErrorType().equals("MemberLoginFailureError")) {
                        AlraRelError alraRelError = new AlraRelError(R.string.invalid_login_fields);
                        // The type is copied onto the localized error, so the stored error still
                        // reports MemberLoginFailureError.
                        alraRelError.setErrorType("MemberLoginFailureError");
                        setError(alraRelError);
                    } else {
                        setError(new AlraRelError());
                    }
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (this.getError() == null) {
                // Both "session" and "member" are required here. If either is missing or is not an
                // object, getJSONObject throws and the catch below records the error. In that case
                // session may already be set when only member fails.
                session = new Session(response.getJSONObject("session"));
                member = new Member(response.getJSONObject("member"));
            }
        } catch (JSONException e) {
            this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }
}
