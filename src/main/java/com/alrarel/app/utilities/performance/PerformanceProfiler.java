/*
 * Collects app performance timings and sends them as counters through the client, keeping all
 * state in static fields. setup must run first to create the event map and the pre-session queue,
 * and init supplies the client and the experiment manager. setSessionStarted then reads the device
 * name and flushes the queue. Until the session starts, every counter is queued; after that, each
 * one is sent at once with the session ID and a count of 1. Request timings come from
 * recordRequestTiming, and screen timings come from paired startKrakenTiming and stopKrakenTiming
 * calls.
 */
package com.alrarel.app.utilities.performance;

import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.impl.VolleyAlraRelBaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerformanceProfiler {
    private static Client mClient;
    private static ExperimentManager mExperimentManager;
    private static AlraRelApplication alraRelApplication;
    /**
     * Holds events that have been started but not yet stopped, keyed by each event's getKey().
     */
    private static Map<String, AppProfilingEvent> ongoingTimedEvents;
    private static boolean hasSessionStarted = false;
    /**
     * Null until setSessionStarted, so screen timings recorded before then carry an empty device
     * key, which the flush later fills in.
     */
    private static String device = null;
    /**
     * Holds counters raised before the session starts, in the order they were raised.
     */
    private static List<PreSessionCounter> preSessionCounters;

    // Added to the request timeout when deciding whether the time to first byte exceeded it.
    public static final long REQUEST_TIMEOUT_MS_BUFFER = 3000L;

    public static void setup(AlraRelApplication application) {
        alraRelApplication = application;
        ongoingTimedEvents = new HashMap<>();
        preSessionCounters = new ArrayList<>();
    }

    public static void init(Client client, ExperimentManager expManager) {
        mExperimentManager = expManager;
        mClient = client;
    }

    /**
     * Requires init to have run, because the device name comes from the client.
     */
    public static void setSessionStarted() {
        hasSessionStarted = true;
        device = mClient.getDeviceInfo().getDevice();

        flushPreSessionCounters();
    }

    public static void recordRequestTiming(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse){
        recordRequestTiming(AlraRelApplication.getInstance(), alraRelRequest, alraRelResponse);
    }

    public static void recordRequestTiming(AlraRelApplication alraRelApplication,
                                           AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse){

        // Untracked requests, and requests with a blank endpoint or no start time, send nothing.
        if (alraRelRequest.isTracked()) {
            String endpoint = alraRelRequest.getRequest().getEndpoint();
            Long requestStartedAt = alraRelRequest.getStartTime();

            if (!Strings.isBlank(endpoint) && requestStartedAt != null) {
                long justReceivedResponseAt = 0L;
                long timeToFirstByte = 0L;
                long timeToPostProcessingComplete = 0L;

                if (alraRelRequest.getPreprocessResponseAt() != null) {
                    // Both durations are measured from the request start; a missing timestamp
                    // leaves its duration at 0, which skips that counter below.
                    timeToFirstByte = alraRelRequest.getPreprocessResponseAt() - requestStartedAt;
                }

                if (alraRelRequest.getPostprocessResponseAt() != null) {
                    timeToPostProcessingComplete = alraRelRequest.getPostprocessResponseAt() - requestStartedAt;
                }

                // Sent for each tracked request that passes the checks above, before any duration,
                // size, status or network counter.
                countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                        RequestTiming.KRAKEN_REQUEST_SENT,
                        endpoint,
                        requestStartedAt.toString(),
                        String.valueOf(justReceivedResponseAt));

                if (timeToFirstByte > 0L) {
                    // Each response with a first byte is counted under exactly one of the two
                    // events.
                    if (timeToFirstByte > VolleyAlraRelBaseRequest.REQUEST_TIMEOUT_MS + REQUEST_TIMEOUT_MS_BUFFER) {
                        countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                                RequestTiming.KRAKEN_TTFB_GREATER_THAN_TIMEOUT,
                                endpoint,
                                requestStartedAt.toString(),
                                String.valueOf(timeToFirstByte));
                    } else {
                        countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                                RequestTiming.KRAKEN_RESPONSE_PREPROCESS,
                                endpoint,
                                requestStartedAt.toString(),
                                String.valueOf(timeToFirstByte));
                    }
                }

                if (timeToPostProcessingComplete > 0L) {
                    countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                            RequestTiming.KRAKEN_RESPONSE_POSTPROCESS,
                            endpoint,
                            requestStartedAt.toString(),
                            String.valueOf(timeToPostProcessingComplete));
                }

                Integer responseStatusCode = alraRelResponse.getStatusCode();
                Integer responseSizeInBytes = alraRelResponse.getResponseSizeInBytes();
                Long requestSizeInBytes = alraRelRequest.getRequestByteSize();

                // The size, status and network counters are each sent only when that value is
                // present, with the value as the fifth key.
                if (responseSizeInBytes != null) {
                    countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                            RequestTiming.RESPONSE_SIZE,
                            endpoint,
                            requestStartedAt.toString(),
                            responseSizeInBytes.toString());
                }

                if (requestSizeInBytes != null) {
                    countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                            RequestTiming.REQUEST_SIZE,
                            endpoint,
                            requestStartedAt.toString(),
                            requestSizeInBytes.toString());
                }

                if (responseStatusCode != null) {
                    countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                            RequestTiming.RESPONSE_STATUS_CODE,
                            endpoint,
                            requestStartedAt.toString(),
                            responseStatusCode.toString());
                }

                if (!Strings.isBlank(alraRelRequest.getNetworkType())) {
                    countTiming(alraRelApplication.getString(R.string.k1_request_timing),
                            RequestTiming.REQUEST_NETWORK,
                            endpoint,
                            requestStartedAt.toString(),
                            alraRelRequest.getNetworkType());
                }
            }
        }
    }

    public static void startKrakenTiming(String event) {
        // An event already in the map is not started again. Before the session starts, every event
        // is timed; after it, an event is timed only when UI profiling is enabled by feature flag.
        if (!ongoingTimedEvents.containsKey(event) &&
                (!hasSessionStarted || profileKrakenUI())) {
            AppProfilingEvent profiledEvent = new AppProfilingEvent(event);
            profiledEvent.start();

            ongoingTimedEvents.put(profiledEvent.getKey(), profiledEvent);
        }
    }

    public static void stopKrakenTiming(String event) {
        // A stop without a matching start does nothing. The event leaves the map even when it is
        // not recorded, so a later start begins a fresh timing.
        AppProfilingEvent timed = ongoingTimedEvents.get(event);
        if (timed != null) {
            ongoingTimedEvents.remove(timed.getKey());
            timed.stop();

            if ((!hasSessionStarted || profileKrakenUI()) && timed.isValid()) {
                recordTiming(timed);
            }
        }
    }

    private static void recordTiming(AppProfilingEvent profiler) {
        // Zero-length or unnamed timings are dropped. The keys sent are "kraken", the
        // activity-timing category, the device, the event key, the duration in ms, and the version
        // key prefix followed by the app version number.
        if (profiler.getDuration() > 0L && !Strings.isBlank(profiler.getKey())) {
            // Fire off event duration.
            String krakenVersionPreferenceKey = alraRelApplication.getString(R.string.k6_kraken_version_prefix);
            String krakenVersionPreferenceValue = krakenVersionPreferenceKey +
                Integer.toString(alraRelApplication.getAppVersion(alraRelApplication.getBaseContext()));
            PerformanceProfiler.countTiming(
                    "kraken",
                    alraRelApplication.getString(R.string.k2_activity_timing_data),
                    Strings.nullToEmpty(device),
                    profiler.getKey(),
                    String.valueOf(profiler.getDuration()),
                    krakenVersionPreferenceValue
            );
            Log.d("PerformanceProfiler:" + profiler.getKey(), profiler.getDuration() + " ms elapsed");
        }
    }

    private static void countTiming(String k1, String k2, String k3, String k4, String k5) {
        countTiming(k1, k2, k3, k4, k5, "");
    }

    // Counters fired before the session starts are queued until it does.
    private static void countTiming(String k1, String k2, String k3, String k4, String k5, String k6) {
        // Example: a timing counter raised before setSessionStarted is stored as a
        // PreSessionCounter and only logged; the same call made after it goes straight to the
        // client.
        if (!hasSessionStarted) {
            Log.d("Counter not fired", k3);
            preSessionCounters.add(new PreSessionCounter(k1, k2, k3, k4, k5, k6));
        } else {
            mClient.count(
                    mClient.getSessionId(),
                    k1,
                    Integer.valueOf(1),
                    k2,
                    k3,
                    k4,
                    k5,
                    k6
            );
        }
    }

    /**
     * Writes only to the debug log and counts nothing; a null end or start skips it.
     */
    public static void logRequestTiming(String requestName, String eventType, Long end, Long start) {
        if (end != null && start != null) {
            Log.d("APIProfiler", requestName + " " + eventType + ": " + (end - start) + "ms");
        }
    }

    private static boolean profileKrakenUI() {
        return alraRelApplication.isContextValid() &&
                (mExperimentManager != null || hasSessionStarted) &&
                mExperimentManager.isFeatureFlagEnabled(FeatureFlags.PROFILE_KRAKEN_UI);
    }

    /**
     * Decides whether queued pre-session counters are sent, for request timings and screen timings
     * alike.
     */
    public static boolean profileRequestTimings() {
        return alraRelApplication.isContextValid() &&
                (mExperimentManager != null || hasSessionStarted) &&
                mExperimentManager.isFeatureFlagEnabled(FeatureFlags.TRACK_API_REQUEST_STATS);
    }

    public static void flushPreSessionCounters() {
        boolean isProfiling = profileRequestTimings();

        // Queued screen timings have an empty device key because the device was unknown when they
        // were raised; the device read in setSessionStarted is filled in before sending.
        if (isProfiling && hasSessionStarted) {
            for (PreSessionCounter preSessionCounter : preSessionCounters) {
                if (preSessionCounter.key2.equals(alraRelApplication.getString(R.string.k2_activity_timing_data)) &&
                        Strings.isBlank(preSessionCounter.key3)) {
                    preSessionCounter.key3 = Strings.nullToEmpty(device);
                }
                firePreSessionCounter(preSessionCounter);
            }
        }

        // The queue is emptied whether or not anything was sent, so with request profiling off the
        // queued counters are dropped.
        preSessionCounters.clear();
    }

    /**
     * Sends the stored keys directly, without the session check in countTiming.
     */
    public static void firePreSessionCounter(PreSessionCounter preSessionCounter) {
        mClient.count(
                mClient.getSessionId(),
                preSessionCounter.key1,
                Integer.valueOf(1),
                preSessionCounter.key2,
                preSessionCounter.key3,
                preSessionCounter.key4,
                preSessionCounter.key5,
                preSessionCounter.key6
        );
    }

    /**
     * The fields are public and mutable because the flush rewrites key3 in place before sending.
     */
    public static class PreSessionCounter {
        public String key1;
        public String key2;
        public String key3;
        public String key4;
        public String key5;
        public String key6;

        public PreSessionCounter(String k1, String k2, String k3, String k4, String k5, String k6) {
            this.key1 = k1;
            this.key2 = k2;
            this.key3 = k3;
            this.key4 = k4;
            this.key5 = k5;
            this.key6 = k6;
        }
    }
}
