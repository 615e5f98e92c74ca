/*
 * Keeps an app notification count in shared preferences and mirrors it on the launcher icon badge
 * through ShortcutBadger. Every increment and decrement stores the new count and then calls
 * showCount, which clears the badge at zero. Badger failures are logged and otherwise ignored.
 */
package com.alrarel.app.utilities;

import android.content.Context;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationBadgeHelper {
    private static String TAG = "NotificationBadgeHelper";

    public static void showCount(AlraRelApplication alraRelApplication) {
        // A missing key reads as 0, which clears the badge.
        int appNotificationCount = alraRelApplication.getSharedPreferences().getInt("com.alrarel.app.app_notification_count", 0);

        if (appNotificationCount == 0) {
            hideCount(alraRelApplication);
        } else {
            try {

                // Throws on launchers the library does not support; the catch below only logs the
                // failure.
                ShortcutBadger.applyCountOrThrow(alraRelApplication, appNotificationCount);
            } catch (Exception e) {
                Log.d(TAG, "Unable to execute ShortcutBadger.applyCountOrThrow", e);
            }
        }
    }

    /**
     * The member's variant of the badge experiment: 1 shows message counts on the launcher icon.
     */
    public static int getValueExperimentVariant(AlraRelApplication alraRelApplication) {
        Integer variant = alraRelApplication.getExperimentManager().getExperimentVariant("notification_badge_value");
        // Null, when no variant is assigned, maps to 0.
        return variant == null ? 0 : variant;
    }

    public static void hideCount(Context context) {
        try {

            ShortcutBadger.removeCountOrThrow(context);
        } catch (Exception e) {
            Log.d(TAG, "Unable to execute ShortcutBadger.removeCount", e);
        }
    }

    public static int incrementNotificationCount(AlraRelApplication alraRelApplication) {
        int appNotificationCount = alraRelApplication.getSharedPreferences().getInt("com.alrarel.app.app_notification_count", 0);

        // A negative stored value is clamped first: -3 becomes 0 and is then stored as 1.
        if (appNotificationCount < 0) {
            appNotificationCount = 0;
        }

        // commit writes to storage before returning; showCount then reads the updated value back.
        alraRelApplication.getSharedPreferences().edit().putInt("com.alrarel.app.app_notification_count", ++appNotificationCount).commit();
        showCount(alraRelApplication);

        return appNotificationCount;
    }

    public static int decrementNotificationCount(AlraRelApplication alraRelApplication) {
        int appNotificationCount = alraRelApplication.getSharedPreferences().getInt("com.alrarel.app.app_notification_count", 0);

        // The count never goes below zero: 0 stays 0, and nothing is written.
        if (appNotificationCount > 0) {
            alraRelApplication.getSharedPreferences().edit().putInt("com.alrarel.app.app_notification_count", --appNotificationCount).commit();
        }

        // Refreshes the badge even when the count did not change.
        showCount(alraRelApplication);

        return appNotificationCount;
    }

}
