/*
 * Routes incoming FCM data messages by their "event_id" data entry. The ID is matched to an
 * FcmEvent by name, that event creates a handler, and the handler receives this service and the
 * message. A missing ID, an unknown event or a handler that can't be created is only logged, and
 * the message is dropped.
 */
package com.ralvonix.ewallet.sdk.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.fcm.FcmEvent;
import com.ralvonix.ewallet.sdk.fcm.FcmEventHandler;

public class FCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = FCMMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data payload is read; a message without "event_id" has nothing to route on.
        String eventId = remoteMessage.getData().get("event_id");

        if (eventId == null) {
            Log.w(TAG, "Received FCM message without an event ID");
        } else {
            Log.i(TAG, "Received FCM message with event ID " + eventId);
            // fromName returns null for names with no matching event, as the next check handles.
            FcmEvent event = FcmEvent.fromName(eventId);
            if (event == null) {
                Log.w(TAG, "Failed to find FCM handler for event ID " + eventId);
            } else {
                FcmEventHandler handler = event.createHandler();
                if (handler == null) {
                    Log.e(TAG, "Failed to instantiate FCM event handler for event " + eventId);
                } else {
                    // The service is passed as the Context, so the handler can use it for
                    // app-level work.
                    handler.handle(this, remoteMessage);
                }
            }
        }
    }
}
