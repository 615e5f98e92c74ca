/*
 * Builds a batchable "experiment" call holding an experiment name and its expected variant number;
 * getBatchParams copies the params without session_id, which the batch carries at its top level.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.BatchableApiRequest;

import java.util.HashMap;
import java.util.Map;

public class TrackExperimentVariant extends BatchableApiRequest {

	private final static String BATCH_TYPE = "experiment";

	public TrackExperimentVariant(final String experimentName, final Integer expectedVariant) {
		this.getParams().put("experiment_name", experimentName);
		this.getParams().put("expected_variant", expectedVariant);
	}

	@Override
	public String getBatchType() {
		return BATCH_TYPE;
	}

	@Override
	public Map<String, Object> getBatchParams() {
		final Map<String, Object> result = new HashMap<>(this.getParams());
		result.remove("session_id");
		return result;
	}

}
