/*
 * Holds the result of the e-wallet entry call. parseResponse lets the base class read the body
 * first, and only when that leaves no error does it fill the session, member and new-member flag
 * from the same JSON object.
 */
package com.alrarel.client.api.ewallet;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class StartEWalletResponse extends ApiResponse {
    /**
     * Stays false, with session and member null, whenever parsing does not reach the new_member
     * key.
     */
    private boolean isNewMember;
    private Session session;
    private Member member;

    public boolean isNewMember() {
        return isNewMember;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) { this.session = session; }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) { this.member = member; }

    @Override
    public void parseResponse(JSONObject responseBody) {
        try {
            super.parseResponse(responseBody);
            if (getError() == null) {
                // Keys are read in the order session, member, new_member. If a later key fails,
                // the fields read before it stay assigned even though an error is then set.
                session = new Session(responseBody.getJSONObject("session"));
                member = new Member(responseBody.getJSONObject("member"));
                isNewMember = responseBody.getBoolean("new_member");
            }
        } catch (JSONException e) {
            // A missing or mistyped key becomes a AlrarelJsonError whose type is this class name,
            // "StartEWalletResponse".
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }
}
