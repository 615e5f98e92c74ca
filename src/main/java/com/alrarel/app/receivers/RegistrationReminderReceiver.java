/*
 * Checks every five minutes whether to remind a member who has not logged in to finish
 * registering. It sends the reminder as an app broadcast. Once a member is logged in, or reminders
 * are disabled, it sets the disabled flag and cancels its own alarm for good.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.client.Client;

public class RegistrationReminderReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.REGISTRATION_REMINDER_HEART_BEAT";
    private static final String TAG = "RegistrationReminderReceiver";
    @Override
    public Class getReceiverClass() {
        return RegistrationReminderReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        // Job should run every five minutes
        return Constants.FIVE_MINUTES;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        final SharedPreferences mSharedPreferences = alraRelApplication.getSharedPreferences();
        if (!alraRelApplication.memberLoggedIn() && !mSharedPreferences.getBoolean("com.alrarel.appregistration_reminder_notification_disabled", false)) {
            String alertType;
            long currentTime = System.currentTimeMillis();
            // When no action time is stored the default is now, so elapsed time is 0 and no
            // reminder is sent.
            long lastRegistrationAction = mSharedPreferences.getLong("com.alrarel.appregistration_funnel_last_action_time", currentTime);
            boolean firstNotificationSent = mSharedPreferences.getBoolean("com.alrarel.appregistration_reminder_notification_first_sent", false);

            // Remind 15 minutes after the last registration action if no reminder was sent yet, or after a day
            if (((currentTime - lastRegistrationAction > Constants.FIFTEEN_MINUTES) && !firstNotificationSent) || (currentTime - lastRegistrationAction > Constants.A_DAY_IN_MILLISECONDS)) {
                // Example: no first reminder and 20 minutes elapsed gives primary. A first
                // reminder already sent and 25 hours elapsed gives next_day.
                alertType = "next_day";
                if ((currentTime - lastRegistrationAction > 180) && !firstNotificationSent) {
                    alertType = "primary";
                }

                Intent dataIntent = new Intent();
                Client alraRelClient = alraRelApplication.getAlraRelClient();

                Resources res = alraRelApplication.getResources();

                // The reminder is a broadcast with the GCM_RECEIVE action and carries message_key
                // and alert_type as extras.
                dataIntent.setAction("com.alrarel.app.GCM_RECEIVE");
                dataIntent.putExtra("message_key", "registration_reminder_notification");
                dataIntent.putExtra("alert_type", alertType);
                alraRelApplication.sendBroadcast(dataIntent);
            }
        } else {
            // Don't run the job again if the member is already registered or the job is disabled
            mSharedPreferences.edit().putBoolean("com.alrarel.appregistration_reminder_notification_disabled", true).apply();
            stopPeriodicJob(context);
        }
    }
}
