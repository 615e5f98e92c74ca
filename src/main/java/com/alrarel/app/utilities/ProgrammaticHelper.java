/*
 * Sends a programmatic prefetch request to the API no more often than RETRY_MIN_TIME. The last
 * attempt time is kept in shared preferences and written only when a reply or an error arrives.
 * shouldPrefetch compares that time with now before each request.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.common.ProgrammaticPrefetchRequest;
import com.alrarel.client.api.exceptions.AlraRelError;

public class ProgrammaticHelper {
    private static final String TAG = "ProgrammaticHelper";
    /**
     * Compared against a difference of System.currentTimeMillis values, so it is a span in
     * milliseconds.
     */
    private static final long RETRY_MIN_TIME = Constants.TEN_MINUTES;

    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPrefs;

    public ProgrammaticHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPrefs = alraRelApplication.getSharedPreferences();
    }

    public void prefetch() {
        if (!shouldPrefetch()) {
            return;
        }

        AlraRelRequest prefetchRequest = new AlraRelRequest<ProgrammaticPrefetchRequest>(new ProgrammaticPrefetchRequest(),
            new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {
                    // Success and error both stamp the time, so a failing request also waits out
                    // the full window before the next try.
                    updateLastPrefetchTime();
                    Log.d(TAG, "prefetch request made successfully");
                }
            },
            new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {
                    updateLastPrefetchTime();
                    Log.e(TAG, "prefetch request error");
                }
            });
        alraRelApplication.logAndHandleAPIRequest(prefetchRequest);
    }

    private void updateLastPrefetchTime() {
        long now = System.currentTimeMillis();
        sharedPrefs.edit()
                .putLong("com.alrarel.applast_programmatic_prefetch_at", now)
                .apply();
    }

    /**
     * A missing key reads as 0, so the first call always prefetches. A value stored under another
     * type throws ClassCastException and is also treated as due. Example: if the last attempt was
     * half a window ago, now - last is at most RETRY_MIN_TIME and the method returns false.
     */
    private boolean shouldPrefetch() {
        long now = System.currentTimeMillis();

        try {
            long lastPrefetchAt = sharedPrefs.getLong("com.alrarel.applast_programmatic_prefetch_at", 0);
            if (now - lastPrefetchAt <= RETRY_MIN_TIME) {
                return false;
            }
        } catch(ClassCastException e) {}

        return true;
    }
}
