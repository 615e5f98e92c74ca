/*
 * Redirects every incoming cloud message to NotificationIntentService, holding a wake lock while
 * the service starts; GcmReceiver's own handling is not called.
 */
package com.alrarel.app.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;
import com.alrarel.app.services.NotificationIntentService;

public class GoogleCloudMessagingReceiver extends GcmReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The component is set on the received intent itself, so its extras reach the service as
        // they arrived.
        ComponentName comp = new ComponentName(context.getPackageName(),
                NotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));

    }
}
