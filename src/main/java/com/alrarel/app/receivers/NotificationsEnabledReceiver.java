package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;

import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;

public class NotificationsEnabledReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.NOTIFICATIONS_ENABLED_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return NotificationsEnabledReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        return AlarmManager.INTERVAL_HOUR;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        // Counted once a day: whether the member lets this app show notifications.
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        long now = System.currentTimeMillis();
        long lastReport = sharedPreferences.getLong(SharedPreferenceKeys.NOTIFICATIONS_ENABLED_DAILY_REPORT_TIMESTAMP, 0L);
        if (now - lastReport > AlarmManager.INTERVAL_DAY) {
            sharedPreferences.edit().putLong(SharedPreferenceKeys.NOTIFICATIONS_ENABLED_DAILY_REPORT_TIMESTAMP, now).apply();
            boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k1_notifications_enabled), String.valueOf(enabled));
        }
    }
}
