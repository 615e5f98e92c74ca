/*
 * Periodic job whose interval and work both come from CellularSeparatedDataUsageHelper; the
 * receiver only supplies its action and class to PeriodicJobReceiver.
 */
package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;

public class CellularSeparatedDataUsageReceiver extends PeriodicJobReceiver {
    private static final String TAG = CellularSeparatedDataUsageReceiver.class.getSimpleName();
    private static final String INTENT_ACTION = "com.alrarel.app.DAILY_CELLULAR_SEPARATED_DATA_USAGE_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return CellularSeparatedDataUsageReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        // Fetched from the helper each time this is called rather than cached here.
        return alraRelApplication.getCellularSeparatedDataUsageHelper().getCellularSeparatedDataUsageReceiverInterval();
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        // The helper decides whether a report is due; this receiver sends nothing itself.
        alraRelApplication.getCellularSeparatedDataUsageHelper().sendReportIfNeeded();
    }
}
