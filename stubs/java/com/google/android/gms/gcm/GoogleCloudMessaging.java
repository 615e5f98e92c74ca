// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging
// (play-services-gcm is not served here). A plain stand-in: no push service is reachable, so
// register fails as the library does without Play services, and nothing is sent or recorded.
// getMessageType reads a received intent as the library does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public String getMessageType(Intent intent) {
        if (intent == null || !RECEIVE_ACTION.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
