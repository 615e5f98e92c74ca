/*
 * Parses the push-message fetch reply into the server's new fetch time and a list of PushMessage
 * objects. The base parser runs first, and the time and array are read only when it set no error
 * and "messages" is present.
 */
package com.alrarel.client.api.pushmessages;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageResponse extends ApiResponse {

    private static final String TAG = PushMessageResponse.class.getSimpleName();

    private long lastFetchTime;

    private List<PushMessage> pushMessages = new ArrayList<>();

    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
        // If "messages" is absent or JSON null, lastFetchTime stays 0 and the list stays empty.
        if (getError() == null && !response.isNull("messages")) {
            try {
                lastFetchTime = response.getLong("last_fetch_time");

                JSONArray messageArray = response.getJSONArray("messages");
                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject messageObjectRaw = messageArray.getJSONObject(i);
                    PushMessage pushMessage = new PushMessage(messageObjectRaw);
                    if (pushMessage.getMessageType() != null) // Auto filter invalid message types
                        pushMessages.add(pushMessage);
                }
            } catch (JSONException e) {
                // A malformed entry or a missing "last_fetch_time" sets a JSON error, but messages
                // added before the failure stay in the list.
                setError(new AlrarelJsonError(getClass().getSimpleName()));
            }
        }
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    public List<PushMessage> getPushMessages() {
        return pushMessages;
    }
}
