/*
 * Holds a member's id, phone number and update time, built either from direct values or from a
 * JSON object read with the key constants below; the getters return the fields as they were
 * stored.
 */
package com.alrarel.client.model.referral;

import org.json.JSONException;
import org.json.JSONObject;

public class LapsedUser {
    
    private static final String CONNECTED_MEMBER_ID = "conencted_member_id";
    private static final String CONNECTED_MEMBER_PHONE = "connected_member_phone";
    private static final String UPDATED_AT = "updated_at";
    
    private String userId;
    private String userPhone;
    private Long updatedAt;

    public LapsedUser(String id, String phoneNumber, Long updatedAt) {
        this.userId = id;
        this.userPhone = phoneNumber;
        this.updatedAt = updatedAt;
    }

    public LapsedUser(JSONObject jsonObject) {
        try {
            // Each key is read only when it is present and not JSON null, so a missing or null key
            // leaves its field null rather than empty.
            if(jsonObject.isNull(CONNECTED_MEMBER_ID)==false){
                this.userId = jsonObject.getString(CONNECTED_MEMBER_ID);
            };
            if(jsonObject.isNull(UPDATED_AT)==false){
                this.updatedAt = jsonObject.getLong(UPDATED_AT);
            };
            if(jsonObject.isNull(CONNECTED_MEMBER_PHONE)==false){
                this.userPhone = jsonObject.getString(CONNECTED_MEMBER_PHONE);
            };
        } catch (JSONException e) {
            // If a present value cannot be read as the expected type, for example updated_at
            // holding "abc", all three fields are reset to empty strings and 0L, discarding any
            // values already read.
            this.userId = "";
            this.userPhone = "";
            this.updatedAt = 0L;
        }
    }

    public String getId() {
        return userId;
    }

    public String getPhoneNumber() {
        return userPhone;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
