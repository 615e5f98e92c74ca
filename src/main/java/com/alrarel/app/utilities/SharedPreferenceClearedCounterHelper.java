/*
 * Sends a count event the first time each of two boolean canaries is found missing from shared
 * preferences, then stores that canary. One canary uses a key passed through personalizedPrefKey
 * and the other a fixed key. Since each canary is written before its count, every later call finds
 * it set and stays silent until the stored preferences are wiped.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;

/**
 * Class that allows one to trip a counter if a client has had its SharedPreferences reset sometime after install and use.
 * Helpful for tracking occurence of this in the wild.
 */

public class SharedPreferenceClearedCounterHelper {
    private AlraRelApplication alraRelApplication;

    public SharedPreferenceClearedCounterHelper(){}

    public SharedPreferenceClearedCounterHelper(AlraRelApplication application){
        this.alraRelApplication = application;
    }

    /**
     * Each canary is checked on its own, so a wipe of only one key produces only that key's count,
     * labelled with the personal or device resource string and the current time in milliseconds.
     */
    public void checkIfSharedPrefsReset(){
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        String canaryKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.shared_preferences_clear_canary_personal");
        boolean personalCanarySet = sharedPreferences.getBoolean(canaryKey, false);

        if (!personalCanarySet){
            // The flag is stored before counting, so a second call in the same run reads true and
            // does not count again; apply writes to disk asynchronously.
            sharedPreferences.edit().putBoolean(canaryKey, true).apply();

            alraRelClient.count(alraRelClient.getSessionId(), alraRelApplication.getString(R.string.k1_shared_pref_canary),
                    1, alraRelApplication.getString(R.string.k2_personal), String.valueOf(System.currentTimeMillis()));
        }

        // This key is used exactly as written and is not passed through personalizedPrefKey,
        // unlike the first canary's key.
        canaryKey = "com.alrarel.app.shared_preferences_clear_canary_device";
        boolean deviceCanarySet = sharedPreferences.getBoolean(canaryKey, false);

        if (!deviceCanarySet){
            sharedPreferences.edit().putBoolean(canaryKey, true).apply();

            alraRelClient.count(alraRelClient.getSessionId(), alraRelApplication.getString(R.string.k1_shared_pref_canary),
                    1, alraRelApplication.getString(R.string.k2_device), String.valueOf(System.currentTimeMillis()));
        }
    }

}
