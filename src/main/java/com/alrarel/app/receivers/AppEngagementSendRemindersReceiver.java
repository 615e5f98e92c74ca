/*
 * A periodic job that, at the interval given by Constants.THREE_HOURS, checks whether a full day
 * has passed since the last app reminder notification. If it has, it asks AppReminderHelper to
 * send one and stores the current time in seconds as the new last-sent value.
 */
package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.AppReminderHelper;

public class AppEngagementSendRemindersReceiver extends PeriodicJobReceiver {
    private static final String TAG = "SendRemindersReceiver";

    private static final String INTENT_ACTION =
        "com.alrarel.app.APP_ENGAGEMENT_SEND_REMINDERS_HEART_BEAT";

    private static final long ONE_DAY_IN_SECONDS = 60 * 60 * 24;

    @Override
    public Class getReceiverClass() {
        return AppEngagementSendRemindersReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication app) {
        return Constants.THREE_HOURS;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication app) {
        AppReminderHelper appReminderHelper = app.getAppReminderHelper();
        long lastSentTimeStampInSeconds = appReminderHelper.getLastSentTimestamp();
        // Send at most one reminder notification per day
        long nowTimeStampInSeconds = System.currentTimeMillis()/1000;
        // A stored 0, meaning nothing recorded, passes at once; a last send at 1,000 s needs now
        // to be at least 87,400 s.
        if (nowTimeStampInSeconds >= lastSentTimeStampInSeconds + ONE_DAY_IN_SECONDS) {
            appReminderHelper.sendAppReminderNotification();
            // The time is stored even when sendAppReminderNotification found nothing to send, so
            // the next attempt still waits a full day.
            appReminderHelper.setLastFetchDate(nowTimeStampInSeconds);
        }
    }
}
