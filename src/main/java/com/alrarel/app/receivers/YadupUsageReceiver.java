package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.datasource.yadup.YadupAppReportsDataSource;
import com.alrarel.app.utilities.YadupManager;

public class YadupUsageReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.YADUP_USAGE_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return YadupUsageReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        // Once per report cycle; sending waits for the minimum report delay.
        return YadupAppReportsDataSource.getReportGranularity(alraRelApplication) * 1000L;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        YadupManager yadupManager = alraRelApplication.getYadupManager();
        if (yadupManager.yadupIsEnabled()) {
            // Records usage since the last run, then sends what is due.
            yadupManager.updateAppReports(true, false);
        }
    }
}
