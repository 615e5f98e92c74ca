package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.common.SessionKeepAlive;

public class SessionKeepAliveReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.SESSION_KEEP_ALIVE_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return SessionKeepAliveReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        return Constants.FIVE_MINUTES;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        // Only a member who is using the app keeps the API session open.
        boolean inForeground = alraRelApplication.getSharedPreferences().getBoolean(SharedPreferenceKeys.APP_IN_FOREGROUND, false);
        if (inForeground && alraRelApplication.memberLoggedIn()) {
            alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest(new SessionKeepAlive()));
        }
    }
}
