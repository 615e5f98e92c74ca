/*
 * Keeps the locally stored phone numbers in step with the server. syncIfStale compares the stored
 * last-sync time with the clock and, when more than three days have passed, starts a new thread
 * whose SyncRunnable calls syncPhoneNumbers. That method waits on a synchronous API call; on
 * success it inserts each returned number through AccountsDao, records the sync time and posts
 * PhoneDetailsUpdatedBusEvent on the main thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.api.user.GetPhoneNumbersRequest;

import java.util.List;

public class PhoneNumberSync {

    private static final String TAG = PhoneNumber.class.getSimpleName();

    public static void syncIfStale(Context context) {
        if (context == null) {
            return;
        }
        long lastSyncedAt = getLastSyncedAt(context);
        long elapsed = Clock.getInstance().currentTimeMillis() - lastSyncedAt;
        // 259200000 ms is 3 × 24 hours; with no stored time getLastSyncedAt returns -1, so elapsed
        // goes past this limit and a first sync starts.
        if (elapsed > 259200000L) {
            Log.i(TAG, "Phone numbers last synced " + elapsed + " ago, syncing now");
            startSyncInBackground(context);
        }
    }

    public static String getLastLoginNumber(Context context) {
        return PrefsHelper.getString(context, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER");
    }

    public static long getLastSyncedAt(Context context) {
        return PrefsHelper.getLong(context, "com.ralvonix.ewallet.sdk.PHONE_NUMBERS_LAST_SYNCED_AT");
    }

    public static void setLastSyncedAt(Context context, long timestamp) {
        PrefsHelper.putLong(context, "com.ralvonix.ewallet.sdk.PHONE_NUMBERS_LAST_SYNCED_AT", timestamp);
    }

    public static void startSyncInBackground(Context context) {
        Runnable syncRunnable = new SyncRunnable(context);
        Thread syncThread = new Thread(syncRunnable);
        // Each call starts its own thread, which ends when syncPhoneNumbers returns.
        syncThread.start();
    }

    public static void syncPhoneNumbers(Context context) {
        if (context == null) {
            return;
        }
        JanaApiClient janaApiClient = ApiClientProvider.getClient(context);
        if (janaApiClient == null) {
            return;
        }
        boolean loggedIn = SessionHelper.isLoggedIn(context);
        // With no session token the request is not sent and the last-sync time stays as it was, so
        // the next syncIfStale tries again.
        if (!loggedIn) {
            return;
        }
        String sessionToken = SessionHelper.getSessionToken(context);
        GetPhoneNumbersRequest request = new GetPhoneNumbersRequest(sessionToken);
        // execute returns the response directly, unlike executeAsync used elsewhere; the cast
        // expects the response type that belongs to GetPhoneNumbersRequest.
        GetPhoneNumbersRequest.GetPhoneNumbersResponse response = (GetPhoneNumbersRequest.GetPhoneNumbersResponse) janaApiClient.execute(request).getResponse();
        // The timestamp is not updated on failure, so a later syncIfStale retries.
        if (response == null || !response.isSuccess()) {
            Log.e(TAG, "Failed to update phone numbers");
            return;
        }
        AccountsDao accountsDao = AccountsDao.getInstance(context);
        List<PhoneNumber> numbers = response.getPhones();
        // Numbers are inserted one by one; stored numbers that are missing from the response are
        // not removed here.
        for (PhoneNumber pn : numbers) {
            accountsDao.insertPhoneNumber(pn);
        }
        Log.i(TAG, "Updated " + numbers.size());
        // The timestamp and the bus event come only after every insert, so listeners reload data
        // that is already stored.
        setLastSyncedAt(context, Clock.getInstance().currentTimeMillis());
        BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());
    }
}
