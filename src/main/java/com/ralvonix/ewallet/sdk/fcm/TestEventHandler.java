/*
 * Logs each key and value of a test message's data payload and does nothing else.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class TestEventHandler implements FcmEventHandler {

    private static final String TAG = TestEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage message) {
        Log.i(TAG, "Received test FCM event! Data:");
        for(Map.Entry<String, String> entry : message.getData().entrySet()) {
            Log.i(TAG, entry.getKey() + ": " + entry.getValue());
        }
    }

}
