/*
 * Saves phone details pushed by a message. It parses the data map into a PhoneNumber, writes it
 * through AccountsDao.insertPhoneNumber, and posts PhoneDetailsUpdatedBusEvent on the UI thread. A
 * null or invalid payload is logged and dropped.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

public class PhoneDetailsHandler implements FcmEventHandler {

    private static final String TAG = PhoneDetailsHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if(data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        PhoneNumber phoneNumber = PhoneNumber.fromMap(data);
        if(phoneNumber == null) {
            Log.w(TAG, "Got invalid phone record");
            return;
        }

        Log.i(TAG, "Saving new information for number " + phoneNumber.getNumber());
        // insertPhoneNumber writes every column from the message. Under the REPLACE key on
        // phone_number, an already saved number takes the message's nickname, enabled flag and
        // last_topup.
        AccountsDao.getInstance(context).insertPhoneNumber(phoneNumber);
        BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());
    }

}
