/*
 * Builds an authorized POST request to "record_group_conversation" whose one parameter,
 * "participants_info", is a JSON object mapping each key of the given map to a JSON array of its
 * strings, e.g. {"m1": ["a", "b"]} is sent as {"m1":["a","b"]}.
 */
package com.alrarel.client.api.messenger;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordGroupConversation extends AuthorizedApiRequest {

    public RecordGroupConversation(HashMap<String, List<String>> participantsInfo) {

        setMethod(RequestMethod.POST);

        JSONObject data = new JSONObject();

        try {
            // If a put throws, the loop stops, and the object keeps only the keys added before
            // that point.
            for (String mid : participantsInfo.keySet()) {
                data.put(mid, new JSONArray(participantsInfo.get(mid)));
            }
        } catch (JSONException e) {
        }

        setEndpoint("record_group_conversation");
        getParams().put("participants_info", data);

    }

    @Override
    public ApiResponse getApiResponse() {
        return new RecordGroupConversationResponse();
    }
}
