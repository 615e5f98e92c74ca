package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.alrarel.app.constants.SharedPreferenceKeys;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One place for the app's shared preferences: member-specific keys and typed writes.
 */
public class SharedPreferenceManager {
    private static SharedPreferences sharedPreferences;

    public static void init(SharedPreferences preferences) {
        sharedPreferences = preferences;
    }

    /**
     * The key with the logged-in member's id appended, so each member keeps their own value.
     */
    public static String personalizedPrefKey(String key) {
        String memberId = sharedPreferences == null ? null
                : sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, null);
        return key + Strings.nullToEmpty(memberId);
    }

    /**
     * Writes one value, choosing the put method from its type. A null value removes the key.
     */
    public static void updateSharedPreferences(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        put(editor, key, value);
        editor.apply();
    }

    public static void updateSharedPreferences(Map<String, ?> values) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            put(editor, entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static void clearSharedPreference(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * A modifiable copy: the set that getStringSet returns must not be changed in place.
     */
    public static Set<String> getStringSetCopy(SharedPreferences preferences, String key) {
        Set<String> stored = preferences.getStringSet(key, null);
        return stored == null ? new HashSet<String>() : new HashSet<String>(stored);
    }

    @SuppressWarnings("unchecked")
    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
    }
}
