/*
 * Runnable that PhoneNumberSync.startSyncInBackground runs on a new thread so the blocking
 * syncPhoneNumbers call happens with the captured context off the caller's thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

final class SyncRunnable implements Runnable {

    final Context context;

    SyncRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PhoneNumberSync.syncPhoneNumbers(context);
    }
}
