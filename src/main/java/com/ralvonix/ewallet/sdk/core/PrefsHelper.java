/*
 * Typed get and put wrappers over the single SharedPreferences file that getPrefs opens on first
 * use and caches in a static field. Each put uses apply, so the change reaches memory at once and
 * disk later, and each get without a default falls back to null, -1 or false.
 */
package com.ralvonix.ewallet.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Set by the first getPrefs call and reused afterwards whatever context is passed;
     * Context.getSharedPreferences gives the same object for a given name within a process.
     */
    private static SharedPreferences prefs;

    /**
     * Every SDK setting lives in the one private file "com.ralvonix.ewallet.sdk". The application
     * context is used so no activity is held by the static field.
     */
    public static SharedPreferences getPrefs(Context context) {
        // Called even when prefs is already set, so a null context throws here on every call.
        Context appContext = context.getApplicationContext();
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("com.ralvonix.ewallet.sdk", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * A missing key reads as -1; PhoneNumberSync.getLastSyncedAt relies on this, because with no
     * stored time its elapsed value is the current time plus 1 ms, far above its three-day limit,
     * so a first sync runs.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }
}
