package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.request.fcm.FcmTokenRequest;

/**
 * Keeps the logged-in user's data and push token in step with the server.
 */
public class SyncScheduler {
    private static final String TAG = SyncScheduler.class.getSimpleName();
    private static final String FCM_TOKEN = "com.ralvonix.ewallet.sdk.FCM_TOKEN";

    /**
     * Sets up the push app and, for a logged-in user, refreshes stale phone numbers and sends the
     * push token in the background.
     */
    public static void scheduleSync(Context context) {
        FirebaseApp.initializeApp(context.getApplicationContext());
        if (SessionHelper.isLoggedIn(context)) {
            PhoneNumberSync.syncIfStale(context);
            syncToken(context);
        }
    }

    public static FirebaseApp getFirebaseApp() {
        return FirebaseApp.getInstance();
    }

    public static void storeToken(Context context, String token) {
        PrefsHelper.putString(context, FCM_TOKEN, token);
    }

    /**
     * Sends the stored push token; does nothing before login or without a token.
     */
    public static void syncToken(Context context) {
        String token = PrefsHelper.getString(context, FCM_TOKEN);
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null || FormatUtils.isBlank(token) || !SessionHelper.isLoggedIn(context)) {
            return;
        }
        client.executeAsync(new FcmTokenRequest(SessionHelper.getSessionToken(context), SessionHelper.getHostAppId(context), token),
                new ApiResponse2.SuccessCallback() {
                    @Override
                    public void onSuccess(ApiResponse2 response) {
                        Log.i(TAG, "FCM token sync " + (response.isSuccess() ? "done" : "refused"));
                    }
                });
    }

    /**
     * The hourly job's share: phone numbers, balance and push token of a logged-in user.
     */
    public static void syncHourly(Context context) {
        if (SessionHelper.isLoggedIn(context)) {
            PhoneNumberSync.syncIfStale(context);
            CurrencyHelper.refreshBalanceForCurrent(context);
            syncToken(context);
        }
    }
}
