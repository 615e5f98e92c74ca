/*
 * Runs every fifteen minutes through the base alarm scheduling. Each run hands control to the
 * reengagement notification helper, which decides what to show. The job runs only after consent,
 * under the base class rules.
 */
package com.alrarel.app.receivers;

import android.app.AlarmManager;
import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.ReengagementNotificationHelper;

public class ReengagementNotificationReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.REENGAGEMENT_NOTIFICATION";
    private static final String TAG = "ReengagementNotificationReceiver";

    @Override
    public Class getReceiverClass() {
        return ReengagementNotificationReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        //Refreshes every 15 minutes
        return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        // All of the work is left to the helper; this receiver only supplies the schedule.
        ReengagementNotificationHelper reengagementNotificationHelper = alraRelApplication.getReengagementNotificationHelper();
        reengagementNotificationHelper.handleNotificationReceiverCall();
    }
}
