/*
 * Stores a credit pushed to the user. It parses the data map into a UserCredit, inserts it through
 * TransactionDao, and posts UserCreditReceivedBusEvent on the UI thread. A null or malformed
 * payload is logged and dropped. No notification is shown.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.UserCreditReceivedBusEvent;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

public class UserCreditHandler implements FcmEventHandler {

    private static final String TAG = UserCreditHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if(data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        UserCredit credit = UserCredit.fromMap(data);
        if(credit == null) {
            Log.e(TAG, "Ignoring malformed credit object");
            return;
        }

        // Inserted before the event is posted, so listeners that reload transactions find the new
        // credit.
        TransactionDao.getInstance(context).insertUserCredit(credit);
        BusHelper.postOnUiThread(new UserCreditReceivedBusEvent());
    }

}
