/*
 * Keeps the daily data usage data source and its widget current. Besides its heartbeat, it watches
 * Wi-Fi state broadcasts, and a change from the state stored in shared preferences triggers an
 * immediate run. A heartbeat flagged widget_refreshing moves the update to a background thread and
 * pushes the widget directly afterwards. The two instance fields carry state from onReceive into
 * the update and are reset by it. The methods touching them are synchronized.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.widgets.datausage.DataUsageWidgetHelper;

public class DailyDataUsageReceiver extends PeriodicJobReceiver {
    public static final String INTENT_ACTION = "com.alrarel.app.DAILY_DATA_USAGE_HEART_BEAT";
    private static final String TAG = DailyDataUsageReceiver.class.getSimpleName();
    /**
     * Wi-Fi state to report on the next update, or null to ask ConnectivityManager instead; set by
     * processWifiStateChange and reset after each update.
     */
    private Boolean lastWifiConnectionState = null;
    /**
     * True while the widget UI requested the update; set from the widget_refreshing extra and
     * cleared at the end of updateDailyDataUsageWidget.
     */
    private boolean isUIRefreshing = false;

    @Override
    public Class getReceiverClass() {
        return DailyDataUsageReceiver.class;
    }
    
    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }
    
    @Override
    public long getJobInterval(final Context context, final AlraRelApplication alraRelApplication) {
        return getDailyDataUsageReceiverInterval(alraRelApplication);
    }
    
    public static long getDailyDataUsageReceiverInterval(final AlraRelApplication alraRelApplication) {
        // Stored interval in milliseconds, defaulting to 1000 * 60 * 30 = 1,800,000, thirty
        // minutes.
        return alraRelApplication.getSharedPreferences().getLong("com.alrarel.app.data_usage_v2_local_save_interval", 1000 * 60 * 30);
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
            final NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // CONNECTED and DISCONNECTED are checked separately; transitional states such as
                // CONNECTING trigger nothing.
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    processWifiStateChange(context, true);
                } 

                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    processWifiStateChange(context, false);
                }
            }
        }

        final Bundle bundle = intent.getExtras();
        if (bundle != null && DailyDataUsageReceiver.INTENT_ACTION.equals(intent.getAction()) &&
                bundle.getBoolean("widget_refreshing")) {

            // The UI is refreshing the data usage widget.
            isUIRefreshing = true;
        }
        
        // The Wi-Fi handling and the refreshing flag are applied before the base class processes
        // the intent.
        super.onReceive(context, intent);
    }

    private synchronized void processWifiStateChange(final Context context, final boolean isWifiConnected) {
        final AlraRelApplication alraRelApplication = ((AlraRelApplication) context.getApplicationContext());
        
        // Update data usage to capture Wi-Fi state changes.
        alraRelApplication.updateDataUsage(false);

        if (this.lastWifiConnectionState == null) {
            // When unset, the field takes the opposite of the new state, so an update run from
            // here reports the state before the change: a CONNECTED event is reported as
            // disconnected.
            this.lastWifiConnectionState = !isWifiConnected;
        }

        // Grab this connection state from shared preferences
        final int lastWifiConnectionState = alraRelApplication.getSharedPreferences().getInt(
                "com.alrarel.applast_wifi_connection_state", -1);

        // -1 means no state stored yet. Example: if the stored state is 0 and a connect event (1)
        // arrives, they differ, so 1 is stored and the job runs. If the stored state is 1 and
        // another connect event arrives, they match, so the field is reset and nothing runs.
        if (lastWifiConnectionState == -1 || lastWifiConnectionState != (isWifiConnected ? 1 : 0)) {
            alraRelApplication.getSharedPreferences().edit().
                    putInt("com.alrarel.applast_wifi_connection_state", isWifiConnected ? 1 : 0).commit();

            performPeriodicJob(context, alraRelApplication);
        }
        else {
            this.lastWifiConnectionState = null;
        }
    }

    @Override
    public synchronized void performPeriodicJob(final Context context, final AlraRelApplication alraRelApplication) {
        // For a UI refresh the work moves to a new thread, so this call returns without waiting;
        // that thread still synchronizes on this receiver.
        if (isUIRefreshing) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateDailyDataUsageWidget(alraRelApplication);
                }
            }).start();
        } else {
            updateDailyDataUsageWidget(alraRelApplication);
        }
    }

    private synchronized void updateDailyDataUsageWidget(AlraRelApplication alraRelApplication) {
        final boolean isInternetConnected;
        final DataUsageWidgetHelper dataUsageWidgetHelper = alraRelApplication.getDataUsageWidgetHelper();

        if (this.isUIRefreshing) {
            Log.d(TAG, "Starting Update ...");
            alraRelApplication.updateDataUsage(false);
        }

        if (this.lastWifiConnectionState == null) {
            final ConnectivityManager cm = (ConnectivityManager) alraRelApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            isInternetConnected = (activeNetwork != null) &&
                    (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) &&
                    activeNetwork.isConnected();
        } else {
            isInternetConnected = this.lastWifiConnectionState;
        }

        Log.d(TAG, "Running daily data usage update with wifi state: " + (isInternetConnected ? "connected" : "disconnected"));

        dataUsageWidgetHelper.updateDailyDataUsageDataSource(isInternetConnected);
        // Reset after use so the next heartbeat queries ConnectivityManager unless another Wi-Fi
        // change sets it again.
        this.lastWifiConnectionState = null;

        alraRelApplication.getSharedPreferences().edit().remove("com.alrarel.app.refreshing_data_usage_widget").apply();

        // A UI refresh pushes the widget directly; a plain heartbeat goes through updateWidget.
        if (this.isUIRefreshing) {
            this.isUIRefreshing = false;
            Log.d(TAG, "Finishing Update ...");
            dataUsageWidgetHelper.updateWidgetDirectly(alraRelApplication);
        } else
            dataUsageWidgetHelper.updateWidget();
    }
}
