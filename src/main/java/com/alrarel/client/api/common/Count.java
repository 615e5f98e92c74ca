/*
 * Builds a batchable counter call holding a count and keys key1 to key6. The other constructors
 * feed the last one defaults: no session, key1 "kraken" and count 1. The session goes in
 * "auth_token", which getBatchParams removes from the batch entry.
 */
package com.alrarel.client.api.common;

import com.alrarel.client.api.BatchableApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Count extends BatchableApiRequest {

	private final static String BATCH_TYPE = "counter";

	private static String defaultVal = "";

	public Count(final String... keys) {
		this(null, "kraken", 1, keys);
	}

	public Count(final Integer count, final String... keys) {
		this(null, "kraken", count, keys);
	}

	public Count(final String sessionId, final Integer count, final String... keys) {
		this(sessionId, "kraken", count, keys);
	}

	public Count(final String key1, final String... keys) {
		this(null, key1, 1, keys);
	}
	
	public Count(final String sessionId, final String key1, final Integer count, final String... keys) {
		// Extract the generic parameters and pad them out (pad values can be empty).
		final List<String> finalKeys = new ArrayList<>();
		// Five blank pads make get(0) to get(4) below always valid; given keys are inserted ahead
		// of the pads, so keys ("a","b") give key2=a, key3=b and key4 to key6 blank.
		Collections.addAll(finalKeys, defaultVal, defaultVal, defaultVal, defaultVal, defaultVal);
		int keysCount = 5;
		// Only the first five varargs are used; a sixth or later one is dropped.
		if (keys.length < 6)
			keysCount = keys.length;
		if (keysCount > 0) {
			for (int i = 0; i < keysCount; i++) {
				finalKeys.add(i, keys[i]);
			}
		}

		this.getParams().put("auth_token", sessionId);
		this.getParams().put("count", count.toString());
		this.getParams().put("key1", key1);
		this.getParams().put("key2", finalKeys.get(0));
		this.getParams().put("key3", finalKeys.get(1));
		this.getParams().put("key4", finalKeys.get(2));
		this.getParams().put("key5", finalKeys.get(3));
		this.getParams().put("key6", finalKeys.get(4));
	}

	@Override
	public String getBatchType() {
		return BATCH_TYPE;
	}

	@Override
	public Map<String, Object> getBatchParams() {
		final Map<String, Object> result = new HashMap<>(this.getParams());
		result.remove("auth_token");
		return result;
	}

}
