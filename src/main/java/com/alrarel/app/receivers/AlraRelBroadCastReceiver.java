package com.alrarel.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.alrarel.app.AlraRelApplication;

/**
 * Base of the app's receivers: work runs only when the context leads to this app's Application, once it has finished its setup.
 */
public abstract class AlraRelBroadCastReceiver extends BroadcastReceiver {
    protected boolean isContextValid(Context context) {
        if (context == null || !(context.getApplicationContext() instanceof AlraRelApplication)) {
            return false;
        }
        return ((AlraRelApplication) context.getApplicationContext()).isContextValid();
    }
}
