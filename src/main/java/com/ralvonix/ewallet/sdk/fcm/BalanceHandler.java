/*
 * Applies a balance push message. It parses the data map into a Balance, hands it to
 * AccountsDao.upsertBalance, and then posts BalanceUpdatedBusEvent on the UI thread. Malformed or
 * null payloads are logged and dropped.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

public class BalanceHandler implements FcmEventHandler {

    private static final String TAG = BalanceHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if(data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        Balance balance = Balance.fromMap(data);
        if(balance == null) {
            Log.e(TAG, "Ignoring malformed balance");
            return;
        }

        // upsertBalance keeps a stored balance that is newer than this message. An out-of-order
        // message still posts the event below, even when the stored value did not change.
        AccountsDao.getInstance(context).upsertBalance(balance);
        BusHelper.postOnUiThread(new BalanceUpdatedBusEvent());
    }

}
