/*
 * Contract for processing one push message, implemented by each handler class that FcmEvent
 * creates.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface FcmEventHandler {

    void handle(Context context, RemoteMessage message);

}
