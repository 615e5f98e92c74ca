/*
 * On an FCM token refresh, gets a new token for the sender ID from the FirebaseApp that
 * SyncScheduler provides, stores it through SyncScheduler and then starts a token sync.
 */
package com.ralvonix.ewallet.sdk.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralvonix.ewallet.sdk.helper.SyncScheduler;

import java.io.IOException;

public class FCMInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = FCMInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        FirebaseInstanceId instance = FirebaseInstanceId.getInstance(SyncScheduler.getFirebaseApp());
        // If getToken throws IOException, the token stays null, and null is still stored and
        // synced.
        String token = null;
        try {
            token = instance.getToken("YOUR_FCM_SENDER_ID", "FCM");
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        SyncScheduler.storeToken(this, token);
        SyncScheduler.syncToken(this);
    }
}
