package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import android.app.AlarmManager;

public class SharedPreferenceCleanerReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.SHARED_PREFERENCE_CLEANER_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return SharedPreferenceCleanerReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        return AlarmManager.INTERVAL_HALF_DAY;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        alraRelApplication.getSharedPreferenceClearedCounterHelper().checkIfSharedPrefsReset();
    }
}
