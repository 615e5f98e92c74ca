/*
 * Runs every six hours through the base alarm scheduling. When the helper's feature is on, it
 * fetches push messages newer than the helper's last fetch date. The job runs only after consent,
 * under the base class rules.
 */
package com.alrarel.app.receivers;

import android.app.AlarmManager;
import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.PushMessageHelper;

public class PushMessageReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.PUSH_MESSAGE_HEART_BEAT";
    private static final String TAG = "PushMessageReceiver";

    @Override
    public Class getReceiverClass() {
        return PushMessageReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        // 6 hours
        return 6 * AlarmManager.INTERVAL_HOUR;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        PushMessageHelper pushMessageHelper = alraRelApplication.getPushMessageHelper();
        // With the feature off, the alarm still fires but nothing is fetched.
        if (pushMessageHelper.isFeatureOn()) {
            pushMessageHelper.fetchNewMessages(pushMessageHelper.getLastFetchDate());
        }
    }
}
