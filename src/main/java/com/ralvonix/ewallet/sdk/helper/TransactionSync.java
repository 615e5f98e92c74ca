package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;

import java.util.List;

/**
 * Shared work of the history sync schedulers: fetch one history list since the last run, store
 * it and post the scheduler's bus event.
 */
abstract class TransactionSync {
    private final String lastRunKey;

    TransactionSync(String name) {
        lastRunKey = "com.ralvonix.ewallet.sdk." + name + "_LAST_RUN";
    }

    /**
     * Fetches the records changed since the given time, or all of them for 0; null on failure.
     */
    abstract List fetch(JanaApiClient client, String sessionToken, long since, Context context);

    abstract void store(Context context, Object record);

    abstract Object event();

    void resetLastRun(Context context, long time) {
        PrefsHelper.putLong(context, lastRunKey, time);
    }

    /**
     * Runs sync on a background thread.
     */
    void schedule(final Context context, final long minInterval) {
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync(context.getApplicationContext(), minInterval);
            }
        }).start();
    }

    /**
     * Fetches and stores the history when the last run is at least minInterval ms ago.
     */
    void sync(Context context, long minInterval) {
        long lastRun = PrefsHelper.getLong(context, lastRunKey, 0L);
        long now = Clock.getInstance().currentTimeMillis();
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (now - lastRun < minInterval || client == null || !SessionHelper.isLoggedIn(context)) {
            return;
        }
        List records = fetch(client, SessionHelper.getSessionToken(context), lastRun, context);
        if (records == null) {
            Log.w("TransactionSync", "Failed to sync " + lastRunKey);
            return;
        }
        for (Object record : records) {
            store(context, record);
        }
        resetLastRun(context, now);
        BusHelper.postOnUiThread(event());
    }
}
