/*
 * Periodic job that sends the daily data usage report at most once per save/send interval. It
 * wakes at a quarter of that interval, capped at FIFTEEN_MINUTES, and compares the current time
 * with the last report time kept in shared preferences.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;

import java.util.Date;

public class DataUsageReceiver extends PeriodicJobReceiver {
    private static final long ONE_DAY_IN_MILLISECONDS = 86400000L;
    
    private static final String TAG = DataUsageReceiver.class.getSimpleName();
    private static final String INTENT_ACTION = "com.alrarel.app.DATA_USAGE_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return DataUsageReceiver.class;
    }
    
    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(final Context context, final AlraRelApplication alraRelApplication) {
        return getDataUsageV1ReceiverInterval(alraRelApplication);  
    }
    
    @Override
    public void performPeriodicJob(final Context context, final AlraRelApplication alraRelApplication) {
        final long timestamp = new Date().getTime();
        final SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        // Defaults to 0 when no report was ever sent, so the first run passes the interval check.
        // The new timestamp is written before updating and reporting, so a failed report is tried
        // again only after a full interval.
        final long lastReportedTimestamp = sharedPreferences.getLong("com.alrarel.app.last_data_usage_report_timestamp.", 0);
        
        // Let's see what is the save and send interval, and if it greater than
        // that interval.
        if(timestamp - lastReportedTimestamp > getDataUsageV1SaveSendInterval(alraRelApplication)){     
            // Let's start saving the new timestamp for the next use.
            sharedPreferences.edit().putLong("com.alrarel.app.last_data_usage_report_timestamp.", timestamp).apply();
            
            // Data Usage in the app may already be saved but that's ok.
            alraRelApplication.updateDataUsage(false);
            
            // Lets send the report.
            alraRelApplication.getDataUsageManager().reportDailyDataUsage(alraRelApplication);
        }
    }
    
    private long getDataUsageV1ReceiverInterval(final AlraRelApplication alraRelApplication) {
        // Smaller of FIFTEEN_MINUTES and a quarter of the stored save/send interval. With no
        // stored value the quarter is ONE_HOUR / 4; with 1,200,000 stored it is 300,000.
        return Math.min(
            Constants.FIFTEEN_MINUTES,
            alraRelApplication.getSharedPreferences().getLong(
                "com.alrarel.app.data_usage_v1_local_save_send_interval", Constants.ONE_HOUR) / 4
        );
    }

    public static long getDataUsageV1SaveSendInterval(final AlraRelApplication alraRelApplication) {
         // Falls back to 86400000 ms, one day, when unset, unlike getDataUsageV1ReceiverInterval,
         // whose fallback is ONE_HOUR.
         return alraRelApplication.getSharedPreferences().getLong("com.alrarel.app.data_usage_v1_local_save_send_interval", ONE_DAY_IN_MILLISECONDS);
    }
}
