/*
 * Signed request to v1/batch. It groups queued JSON payloads by type name and serializes them
 * under "batched_calls", one array per type, alongside the usual signed parameters.
 */
package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.device.JsonPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequest extends SignedRequest
{
    private Map<String, List<JsonPayload>> pendingCalls = new HashMap<>();

    public void addCall(JsonPayload batchable)
    {
        // The list is created on the first payload of a type, and later payloads of that type keep
        // the order they were added in.
        if (!pendingCalls.containsKey(batchable.getTypeName()))
        {
            pendingCalls.put(batchable.getTypeName(), new ArrayList<>());
        }
        pendingCalls.get(batchable.getTypeName()).add(batchable);
    }

    @Override
    protected String getEndpoint() {
        return "v1/batch";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return null;
    }

    @Override
    public JSONObject toJson()
    {
        // SignedRequest signs the output of toJson, so the batched calls are covered by the
        // signature as well as sent in the body.
        JSONObject result = super.toJson();
        try {
            JSONObject calls = new JSONObject();
            result.put("batched_calls", calls);
            for (Map.Entry<String, List<JsonPayload>> batchedCall : pendingCalls.entrySet())
            {
                List<JsonPayload> batchables = batchedCall.getValue();
                JSONArray callData = new JSONArray();
                for (JsonPayload batchable : batchables)
                {
                    callData.put(batchable.toJson());
                }
                // For example, two "event" payloads and one "log" give
                // {"event":[p1,p2],"log":[p3]}, with type order following the HashMap.
                calls.put(batchedCall.getKey(), callData);
            }
        } catch (JSONException e) {

        }
        return result;
    }
}
