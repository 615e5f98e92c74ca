package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import android.app.AlarmManager;

public class InstalledAPKsReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.INSTALLED_APKS_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return InstalledAPKsReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        return AlarmManager.INTERVAL_DAY;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        // The daily run reports every installed app, not only the unreported ones.
        alraRelApplication.getAppDetectionManager().reportInstalledAPKs(true);
    }
}
