/*
 * Combines batchable calls into one POST to the "batch" endpoint under a single session id. Each
 * addToBatch stores a call's getBatchParams as a JSONObject in a list keyed by its getBatchType.
 * asJSON then writes those lists as JSON arrays under "batched_calls".
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.BatchableApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchedRequest extends ApiRequest {

	public BatchedRequest(final String sessionId) {
		super();

		this.setMethod(RequestMethod.POST);
		this.setEndpoint("batch");

		this.getParams().put("session_id", sessionId);
		// Starts empty; addToBatch fills it and asJSON reads it.
		this.getParams().put("batched_calls", new HashMap<String, List<JSONObject>>());
	}

	@Override
	public ApiResponse getApiResponse() {

		// The response's parseResponse is empty, so no field of the reply is read.
		return new ApiResponse() {

			@Override
			public void parseResponse(final JSONObject response) {
			}
		};

	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getBatchedCalls() {
		return (Map<String, Object>) this.getParams().get("batched_calls");
	}

	public void addToBatch(final BatchableApiRequest req) {
		final Map<String, Object> calls = this.getBatchedCalls();
		final String key = req.getBatchType();
		// The first call of a type creates its list and later ones append, so adding two Count
		// calls yields one "counter" list of two objects.
		if (!calls.containsKey(key)) {
			calls.put(key, new ArrayList<JSONObject>());
		}
		@SuppressWarnings("unchecked")
		final List<JSONObject> dataList = (List<JSONObject>) calls.get(key);
		dataList.add(new JSONObject(req.getBatchParams()));
	}

	/**
	 * Batch calls take a nested structure which looks like this ...... {
	 * "param1" : value1, "param2" : value2, "batched_calls" : { "call_type_1"
	 * : [{call_params}, ...], "call_type_2" : [{call_params}, ...] } }
	 */
	@Override
	public JSONObject asJSON() {
		final JSONObject result = super.asJSON();
		try {
			final JSONObject calls = new JSONObject();
			// Overwrites whatever the base serializer wrote under this key with the object of
			// arrays.
			result.put("batched_calls", calls);
			final Map<String, Object> batchedCalls = this.getBatchedCalls();
			for (final String key : batchedCalls.keySet()) {
				final List<JSONObject> callParams = (List<JSONObject>) batchedCalls.get(key);
				final JSONArray callData = new JSONArray(callParams);
				calls.put(key, callData);
			}
		} catch (final JSONException e) {
		}
		return result;
	}

}
