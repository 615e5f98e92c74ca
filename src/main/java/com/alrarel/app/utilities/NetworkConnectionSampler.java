/*
 * Samples download bandwidth through the ConnectionClassManager and DeviceBandwidthSampler
 * singletons in timed windows, and reports one averaged result per window. The caller brackets
 * each network operation with startSampling and stopSampling, but only while the feature flag is
 * on. A window opens when none is open and more than 3 hours have passed since the last stored
 * report. The window closes, and results are reported and reset, when 15 minutes have passed or
 * the connection type changes. startRecordingAt is shared state: zero means no window is open.
 */
package com.alrarel.app.utilities;

import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.client.Client;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class NetworkConnectionSampler {
    /**
     * 15 minutes, which is 900,000 ms, measured from startRecordingAt; a window older than this is
     * reported on the next start or stop call.
     */
    private static final long ALLOTTED_SAMPLE_TIME = TimeUnit.MINUTES.toMillis(15);
    /**
     * 3 hours, which is 10,800,000 ms, is the minimum gap between the stored report time and a new
     * window.
     */
    private static final long TIME_BETWEEN_SAMPLING_PERIODS = TimeUnit.HOURS.toMillis(3);


    /**
     * Zero means idle, and every recording check compares against zero. reset() sets it back to
     * zero.
     */
    private AtomicLong startRecordingAt = new AtomicLong();
    private AtomicLong lastSampleRecordedAt = new AtomicLong();
    /**
     * Counts stopSampling calls in the current window. Only startRecording clears it; reset does
     * not.
     */
    private AtomicInteger numSamples = new AtomicInteger();
    private ConnectionChangedListener listener;
    /**
     * The connection type the open window belongs to. It is null after reset until the next
     * startSampling or startRecording.
     */
    private String connectionTypeToRecord;


    private ConnectionClassManager mConnectionClassManager;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    AlraRelApplication mAlraRelApplication;

    public NetworkConnectionSampler(AlraRelApplication alraRelApplication) {
        mAlraRelApplication = alraRelApplication;
        listener = new ConnectionChangedListener();
    }

    private boolean inSamplingFF() {
        return mAlraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.NET_CONNECT_QUALITY_SAMPLE);
    }

    /**
     * A window starts only when none is open and the stored time is more than 3 hours old. A
     * missing key reads 0, so a first run always qualifies. If the stored time is 1,000, now must
     * exceed 10,801,000.
     */
    private boolean shouldStartRecording() {
        boolean shouldStart = false;
        if (startRecordingAt.get() == 0) {
            long now = System.currentTimeMillis();
            long lastSampled = mAlraRelApplication.getSharedPreferences().getLong("com.alrarel.app.last_network_sample_recorded_at", 0);

            if (now > lastSampled + TIME_BETWEEN_SAMPLING_PERIODS) {
                shouldStart = true;
            }
        }

        return shouldStart;
    }

    public boolean hasRecordedForTimeAllotted() {
        boolean hasRecorded = false;

        if (startRecordingAt.get() != 0) {
            long now = System.currentTimeMillis();

            // With a start of 1,000,000 and now at 1,900,001, 900,001 > 900,000 gives true;
            // exactly 900,000 elapsed is still false.
            if ((now - startRecordingAt.get()) > ALLOTTED_SAMPLE_TIME) {

                hasRecorded = true;
            }
        }

        return hasRecorded;
    }

    public boolean isCurrentlyRecording() {
        return !(startRecordingAt.get() == 0);
    }

    /**
     * Clearing the ConnectionClassManager drops its accumulated average, so the next window starts
     * from fresh samples. numSamples is left for startRecording to clear.
     */
    private void reset() {
        startRecordingAt.set(0);
        lastSampleRecordedAt.set(0);
        connectionTypeToRecord = null;
        getConnectionClassManager().reset();
    }


    private void startRecording() {
        numSamples.set(0);
        startRecordingAt = new AtomicLong(System.currentTimeMillis());
        connectionTypeToRecord = mAlraRelApplication.getNetworkConnectivityManager().getConnectionType();
    }

    /**
     * Picks one outcome per call: report on a network change, report on an expired window, or
     * (re)start bandwidth sampling. The last case needs a matching stopSampling afterwards.
     */
    public void startSampling() {
        if (inSamplingFF()) {
            String currentConnectionType = mAlraRelApplication.getNetworkConnectivityManager().getConnectionType();
            boolean networkHasChanged = false;

            // The first call adopts the current type and does not count it as a change.
            if (connectionTypeToRecord == null) {
                connectionTypeToRecord = currentConnectionType;
            } else if (!connectionTypeToRecord.equals(currentConnectionType)) {
                networkHasChanged = true;
            } else {
                networkHasChanged = false;
            }


            // recordResults reports under the old type and then nulls it in reset, so the type is
            // set again here for the next comparison. No sampling starts on this call.
            if (networkHasChanged) {
                recordResults();
                connectionTypeToRecord = currentConnectionType;

            } else if (hasRecordedForTimeAllotted()) {
                // The window has expired, so this call reports and resets instead of sampling
                // further.
                recordResults();

            } else {
                boolean shouldStart = shouldStartRecording();
                // Either an open window continues or a new one opens; in both cases the device
                // sampler is started.
                if (isCurrentlyRecording() || shouldStart) {

                    if (shouldStart) {
                        startRecording();
                    }

                    getDeviceBandwidthSampler().startSampling();
                }
            }
        }
    }

    /**
     * Has no effect when no window is open, so stray calls outside a window are ignored.
     */
    public void stopSampling() {
        if (inSamplingFF() && isCurrentlyRecording()) {
            getDeviceBandwidthSampler().stopSampling();

            // The manager's running average over all samples since the last reset.
            double avgKBitsPerSec = getConnectionClassManager().getDownloadKBitsPerSecond();
            Log.d("NetworkConnProfiler:", String.valueOf(avgKBitsPerSec) + " Kbit/s");

            numSamples.getAndIncrement();
            lastSampleRecordedAt.set(System.currentTimeMillis());

            // The window check runs after this sample is counted, so the final sample is included
            // in the report.
            if (hasRecordedForTimeAllotted()) {
                recordResults(avgKBitsPerSec);
            }
        }
    }

    public void recordResults() {
        double avgKBitsPerSec = getConnectionClassManager().getDownloadKBitsPerSecond();
        recordResults(avgKBitsPerSec);
    }

    public void recordResults(double avgKBitsPerSec) {
        // -1 means no measurement: nothing is stored or sent, but reset still closes the window.
        // The stored time stays unchanged, so a new window can open on the next call.
        if (avgKBitsPerSec != -1) {

            long now = System.currentTimeMillis();

            // Storing now makes shouldStartRecording wait 3 hours from this report.
            mAlraRelApplication.getSharedPreferences().edit().putLong("com.alrarel.app.last_network_sample_recorded_at", now)
                    .apply();

            Log.d("NetworkConnProfiler", "Recording Samples...");

            // The message type comes from resources; without resources the time is still stored
            // but no event is sent.
            if (mAlraRelApplication.getResources() != null) {
                String messageType = mAlraRelApplication.getResources().getString(R.string.k1_network_connection_quality_v2);
                String sessionId = mAlraRelApplication.getAlraRelClient().getSessionId();
                Client client = mAlraRelApplication.getAlraRelClient();

                // Sends one count event carrying the connection type (empty when null), the sample
                // count, the average Kbit/s, and the window start and last-sample times as
                // strings.
                client.count(
                        sessionId,
                        messageType,
                        1,
                        Strings.nullToEmpty(connectionTypeToRecord),
                        numSamples.toString(),
                        String.valueOf(avgKBitsPerSec),
                        String.valueOf(startRecordingAt.get()),
                        String.valueOf(lastSampleRecordedAt.get())
                );
            }
        }

        reset();
    }

    /**
     * Caches the singleton but registers the listener on every call.
     */
    public ConnectionClassManager getConnectionClassManager() {

        if (mConnectionClassManager == null) {
            mConnectionClassManager = ConnectionClassManager.getInstance();
        }

        mConnectionClassManager.register(listener);
        return mConnectionClassManager;
    }

    public DeviceBandwidthSampler getDeviceBandwidthSampler() {
        if (mDeviceBandwidthSampler == null) {
            mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        }

        return mDeviceBandwidthSampler;
    }

    /**
     * Only logs each change in connection quality class.
     */
    private class ConnectionChangedListener
            implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            Log.i("Connection class", bandwidthState.toString());
        }
    }

    public Long getStartRecordingAt() {
        return startRecordingAt.get();
    }

    /**
     * Replaces the atomic: a non-zero value marks a window as open from that time, and zero closes
     * it.
     */
    public void setStartRecordingAt(Long time) {
        startRecordingAt = new AtomicLong(time);
    }

}
