/*
 * Extends a top-up detail with a recall message and a recalled flag, read after TopUpSKU and
 * TopUpDetail have parsed the same object.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TopupRecallRecord extends TopUpDetail{
    private String message;
    /**
     * Null when "recalled" is absent, which callers can tell apart from false.
     */
    private Boolean recalled;

    public TopupRecallRecord(JSONObject data) {
        super(data);
        try {
            if (!data.isNull("message")) message = data.getString("message");
            if (!data.isNull("recalled")) recalled = data.getBoolean("recalled");
        } catch (JSONException jsonexc) {
        }
    }

    public String getMessage() {
        return message;
    }

    public Boolean getRecalled() {
        return recalled;
    }
}
