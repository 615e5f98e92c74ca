/*
 * Turns one raw JSON push message into a message type plus a Bundle of string parameters. Each
 * value is read with getString; the "message_key" entry becomes the type and every other entry
 * goes into the Bundle under its own key.
 */
package com.alrarel.client.api.pushmessages;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Serializable {

    /**
     * Stays null when the JSON has no "message_key", and PushMessageResponse drops such messages.
     */
    private String messageType;

    private Bundle messageParams = new Bundle();

    public PushMessage(JSONObject pushMessageRaw) throws JSONException {

        Iterator<String> i = pushMessageRaw.keys();
        while (i.hasNext()) {
            String key = i.next();
            String value = pushMessageRaw.getString(key);

            if (key.equals("message_key")) {
                messageType = value;
            } else {
                messageParams.putString(key, value);
            }
        }
    }

    public String getMessageType() {
        return messageType;
    }

    public Bundle getMessageParams() {
        return messageParams;
    }
}
