/*
 * Describes one predictor tracking call for a batched request, filed under the "predictor" type
 * and holding the key passed to the constructor.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.BatchableApiRequest;

import java.util.HashMap;
import java.util.Map;

public class BatchedPredictorTracking extends BatchableApiRequest {

	private final static String BATCH_TYPE = "predictor";

	public BatchedPredictorTracking(final String key) {
		this.getParams().put("key", key);
	}

	@Override
	public String getBatchType() {
		return BATCH_TYPE;
	}

	@Override
	public Map<String, Object> getBatchParams() {
		final Map<String, Object> result = new HashMap<>(this.getParams());
		// Removed from a copy, so the request's own params keep it; the batch carries the session
		// id once at its top level.
		result.remove("session_id");
		return result;
	}

}
