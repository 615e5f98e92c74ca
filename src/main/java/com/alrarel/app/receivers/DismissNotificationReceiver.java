/*
 * Reacts to a dismissed push notification by decrementing the app's notification badge count.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.NotificationBadgeHelper;
import com.alrarel.client.Client;

/**
 * A BroadcastReceiver that is triggered when the member swipes away a push notification
 */
public class DismissNotificationReceiver extends AlraRelBroadCastReceiver {
    public static final String TAG = DismissNotificationReceiver.class.getSimpleName();

    public DismissNotificationReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast whose context fails isContextValid is ignored, leaving the badge count
        // unchanged.
        if (!isContextValid(context)) {
            return;
        }

        // Read with a default of 0 when the extra is absent.
        int notificationId = intent.getIntExtra("com.alrarel.app", 0);
        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        // The badge count drops once per dismissal broadcast, whatever notification id was sent.
        if (alraRelApplication != null) {
            // Decrement the badge count for the dismissed notification
            NotificationBadgeHelper.decrementNotificationCount(alraRelApplication);

            Client alraRelClient = alraRelApplication.getAlraRelClient();
            Resources res = alraRelApplication.getResources();

            Bundle extras = intent.getBundleExtra("extras");
        }
    }
}
