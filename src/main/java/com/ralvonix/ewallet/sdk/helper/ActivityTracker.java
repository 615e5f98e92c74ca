package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.DeviceIdHelper;
import com.ralvonix.ewallet.sdk.database.counter.CounterStore;
import com.ralvonix.ewallet.sdk.request.counter.CounterBatchRequest;

import java.util.List;

/**
 * A counted event of up to six keys (for example wallet, flow, step, action). Events are stored
 * in the counter database and sent in batches to batch/counter; sent events are deleted.
 */
public class ActivityTracker {
    private static final String TAG = ActivityTracker.class.getSimpleName();
    private static final int BATCH_SIZE = 100;

    private final String[] keys;
    private String id;

    public ActivityTracker(String key1, String key2, String key3, String key4, String key5, String key6) {
        keys = new String[]{key1, key2, key3, key4, key5, key6};
    }

    public String getKey(int index) {
        return keys[index];
    }

    public String getValue(int index) {
        return keys[index];
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores one event; keys past the sixth are dropped and missing ones stay null.
     */
    public static void track(Context context, String[] values) {
        String[] k = new String[6];
        System.arraycopy(values, 0, k, 0, Math.min(values.length, 6));
        CounterStore.getInstance(context).insert(new ActivityTracker(k[0], k[1], k[2], k[3], k[4], k[5]));
    }

    /**
     * Same as track(Context, String[]) with string resources as keys.
     */
    public static void track(Context context, int[] resIds) {
        String[] values = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            values[i] = context.getString(resIds[i]);
        }
        track(context, values);
    }

    public static void trackEvent(Context context, String[] values) {
        track(context, values);
    }

    public static void trackScreen(Context context, String[] values) {
        track(context, values);
    }

    public static void trackScreen(Context context, int[] resIds) {
        track(context, resIds);
    }

    public static void logEvent(Context context, int[] resIds) {
        track(context, resIds);
    }

    /**
     * Opens the counter store so that events can be recorded from now on.
     */
    public static void startTracking(Context context) {
        CounterStore.getInstance(context);
    }

    /**
     * Sends the stored events on a background thread.
     */
    public static void flush(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(appContext);
            }
        }).start();
    }

    public static void flushEvents(Context context) {
        flush(context);
    }

    /**
     * The hourly job's share: sends the stored events on the calling (job) thread.
     */
    public static void trackHourly(Context context) {
        send(context);
    }

    private static void send(Context context) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        CounterStore store = CounterStore.getInstance(context);
        List<ActivityTracker> batch = store.getCounters(BATCH_SIZE);
        while (!batch.isEmpty()) {
            CounterBatchRequest request = new CounterBatchRequest(SessionHelper.getSessionToken(context),
                    CountryHelper.getCountryCode(context), DeviceIdHelper.getInstallId(context),
                    SessionHelper.getHostAppId(context), batch);
            ApiResponse2 response = client.execute(request).getResponse();
            if (response == null || !response.isSuccess()) {
                Log.w(TAG, "Failed to send " + batch.size() + " counters");
                return;
            }
            store.delete(batch);
            batch = store.getCounters(BATCH_SIZE);
        }
    }
}
