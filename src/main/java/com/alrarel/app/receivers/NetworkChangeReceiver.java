/*
 * On connectivity or Wi-Fi state broadcasts, posts an InternetConnectivityStateChangeEvent on the
 * application's event bus and lets the reengagement notification helper react; other actions are
 * ignored.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.OttoEvents;

public class NetworkChangeReceiver extends AlraRelBroadCastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    public NetworkChangeReceiver() {
        // Empty constructor
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isContextValid(context)) {
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ||
                WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
            // The bus post comes before the reengagement call, so subscribers are notified even if
            // that helper call throws.
            alraRelApplication.getBus().post(new OttoEvents.InternetConnectivityStateChangeEvent());
            alraRelApplication.getReengagementNotificationHelper().handleNotificationReceiverCall();
        }
    }
}
