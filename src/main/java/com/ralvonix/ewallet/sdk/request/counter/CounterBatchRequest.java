/*
 * Sends each supplied ActivityTracker in one batch to "batch/counter", together with the session
 * token, country, install id and host app. Each tracker becomes a map of up to six counter values
 * under fixed keys, and the collected maps go in the "counters" parameter; the response adds no
 * parsed fields.
 */
package com.ralvonix.ewallet.sdk.request.counter;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Sends a batch of activity counters.
 **/
public class CounterBatchRequest extends SessionRequest {
    /**
     * Value index i of a tracker is sent under COUNTER_KEYS[i]; toCounterMap loops over a
     * hard-coded 6, so this array and that bound must change together.
     */
    private static final String[] COUNTER_KEYS = {"key1", "key2", "key3", "key4", "key5", "key6"};

    public CounterBatchRequest(String sessionToken, String deviceCountry, String installId, String hostApp, Iterable<ActivityTracker> activityTrackerList) {
        setSessionToken(sessionToken);

        putParam("country", deviceCountry);
        putParam("install_id", installId);

        // An empty iterable leaves this list empty.
        List<Map> countersParams = new ArrayList<>();
        for (ActivityTracker activityTracker : activityTrackerList)
            countersParams.add(toCounterMap(activityTracker));
        putParam("counters", countersParams);

        setHostApp(hostApp);
    }

    private Map toCounterMap(ActivityTracker activityTracker) {
        Map root = new HashMap();
        for (int i = 0; i < 6; i++) {
            // Null values are skipped, so a tracker holding values only at indexes 0 and 2 becomes
            // {"key1": v0, "key3": v2}.
            if (activityTracker.getValue(i) != null)
                root.put(COUNTER_KEYS[i], activityTracker.getValue(i));
        }
        return root;
    }

    @Override
    protected String getEndpoint() {
        return "batch/counter";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public CounterBatchResponse createResponse(Response response) {
        return new CounterBatchResponse(response);
    }

    public static class CounterBatchResponse extends ApiResponse2 {
        public CounterBatchResponse(Response response) {
            super(response);
        }
    }
}
