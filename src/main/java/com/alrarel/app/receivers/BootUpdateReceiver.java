/*
 * Reacts to device power events. After boot or an app update, it clears preference keys meant to
 * last only until a restart and starts BackgroundService. Before a shutdown, it flushes data usage
 * and app reports while it still can. Some of the cleared keys are written by
 * DailyDataUsageReceiver, such as the last Wi-Fi connection state and the data usage widget
 * refreshing flag.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.services.BackgroundService;

public class BootUpdateReceiver extends AlraRelBroadCastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!isContextValid(context)) {
            return;
        }

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
                || intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            Intent i = new Intent(context, BackgroundService.class);
            final AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();

            // Remove any preference key that should be deleted between app restarts
            alraRelApplication.getSharedPreferences().edit()
                    .remove("com.alrarel.applast_wifi_connection_state")
                    .remove("com.alrarel.apprefreshing_top_apps_widget")
                    .remove("com.alrarel.app.refreshing_preview_widget")
                    .remove("com.alrarel.app.yadup.wifi_connected")
                    .remove("com.alrarel.app.refreshing_data_usage_widget")
                    .commit();
            // The service starts only after commit() has written the removals synchronously, so it
            // never sees the stale keys.
            context.startService(i);
        }

        if (intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF") ||
                intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
            // Update the member's device data usage before powering off
            final AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
            final ConnectivityManager cm = (ConnectivityManager) alraRelApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            boolean isInternetConnected;
            // Only an active, connected Wi-Fi network counts as connected here; mobile data or no
            // network yields false.
            isInternetConnected =
                    (activeNetwork != null) &&
                            (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) &&
                            activeNetwork.isConnected();


            // updateDataUsage gets true here, while the periodic receivers in this package pass
            // false.
            alraRelApplication.updateDataUsage(true);
            alraRelApplication.getDataUsageWidgetHelper().updateDailyDataUsageDataSource(isInternetConnected);
            alraRelApplication.getYadupManager().updateAppReports(isInternetConnected, true);
        }
    }
}
