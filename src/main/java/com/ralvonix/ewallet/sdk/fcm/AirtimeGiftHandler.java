/*
 * Handles an airtime gift push message. It parses the data map, stores the gift through
 * TransactionDao, and posts an AirtimeGiftBusEvent on the UI thread. A notification is shown only
 * when this user is the receiver. A null payload or one that AirtimeGift.fromMap rejects is logged
 * and dropped, with nothing stored or posted.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.AirtimeGiftBusEvent;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.notification.AirtimeGiftNotification;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

public class AirtimeGiftHandler implements FcmEventHandler {

    private static final String TAG = AirtimeGiftHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if(data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        AirtimeGift gift = AirtimeGift.fromMap(data);
        if(gift == null) {
            Log.w(TAG, "Got invalid airtime gifting record");
            return;
        }

        Log.i(TAG, "Saving gifting record topup " + gift.getAccountingId());
        TransactionDao.getInstance(context).insertAirtimeGift(gift);
        // Posted after the insert, so listeners that reload from the database see the new gift.
        BusHelper.postOnUiThread(new AirtimeGiftBusEvent());

        // The sending side still gets the stored record and the bus event, but no notification.
        if(gift.isReceiver(context)) {
            new AirtimeGiftNotification(gift).show(context, null);
        }

    }

}
