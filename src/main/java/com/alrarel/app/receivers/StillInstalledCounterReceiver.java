package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import android.app.AlarmManager;

public class StillInstalledCounterReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.STILL_INSTALLED_COUNTER_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return StillInstalledCounterReceiver.class;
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
        alraRelApplication.getStillInstalledHelper().fireCounter();
    }
}
