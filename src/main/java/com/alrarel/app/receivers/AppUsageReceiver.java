/*
 * Periodic job that saves and uploads app usage data on each run when the member has granted usage
 * access. Scheduling and dispatch come from PeriodicJobReceiver through the four overridden hooks.
 */
package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.appusage.AppUsageManager;

public class AppUsageReceiver extends PeriodicJobReceiver {
    private static final String TAG = AppUsageReceiver.class.getSimpleName();
    private static final String INTENT_ACTION = "com.alrarel.app.APP_USAGE_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return AppUsageReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        // 15 minutes between app usage heartbeats.
        return Constants.FIFTEEN_MINUTES;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        // Without usage access nothing is read or sent, and the run simply does nothing.
        if (alraRelApplication.getUsageAccessHelper().hasAppUsagePermission()) {
            AppUsageManager appUsageManager = alraRelApplication.getAppUsageManager();
            // Saving runs before sending, so the send that follows works from data that includes
            // this run.
            appUsageManager.saveAppUsageData();
            appUsageManager.sendAppUsageData(false);
        }
    }
}
