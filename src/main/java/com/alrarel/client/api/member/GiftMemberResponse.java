package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a response to an api request for gifting / referring another user.
 *<P>
 * When the referral is successful, the response sets is_referral and gives a
 * recipient_member_id. When it isn't successful, the error object is not null.
 */

public class GiftMemberResponse extends ApiResponse {
    private String recipientMemberId;
    private boolean isReferral = false;

    /**
     * The success fields are read here, during error parsing; parseResponse only defers to the
     * base class.
     */
    @Override
    public void parseErrors(JSONObject response){
        try {
            super.parseErrors(response);
            if(this.getError() == null) {
                // A non-null error is recorded but reading continues, so is_referral and
                // recipient_member_id may still be filled alongside it.
                if (!response.isNull("error")) {
                    Object responseError = response.get("error");
                    setError(new AlraRelError(responseError));
                }

                if(!response.isNull("is_referral")) {
                    isReferral = response.getBoolean("is_referral");
                }
                if(!response.isNull("recipient_member_id")) {
                    recipientMemberId = response.getString("recipient_member_id");
                }
            }
        } catch (JSONException e) {
            // On malformed JSON both success fields are reset, so no partial result is returned
            // together with the error.
            this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            this.isReferral = false;
            this.recipientMemberId = null;
        }
    }

    @Override
    public void parseResponse(JSONObject response){
        super.parseResponse(response);
    }

    public boolean isReferral() {
        return isReferral;
    }

    public String getRecipientMemberId() {
        return recipientMemberId;
    }
}
