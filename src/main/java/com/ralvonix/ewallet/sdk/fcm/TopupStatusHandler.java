/*
 * Records a top-up status update and may notify the user. After storing the record through
 * TransactionDao and posting TopupStatusUpdatedBusEvent on the UI thread, it builds a notification
 * only for top-ups that came from this host app. A null or invalid payload is logged and dropped
 * before anything is stored.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.TopupStatusUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.notification.NotificationMessage;
import com.ralvonix.ewallet.sdk.notification.NotificationType;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import java.util.Map;

public class TopupStatusHandler implements FcmEventHandler {

    private static final String TAG = TopupStatusHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if(data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        TopupRecord topupRecord = TopupRecord.fromMap(data);
        if(topupRecord == null) {
            Log.w(TAG, "Got invalid topup record");
            return;
        }

        Log.i(TAG, "Saving new information for topup " + topupRecord.getAirtimeId());
        // Stored and announced for every valid record, whichever app started the top-up. Only the
        // notification below depends on the source.
        TransactionDao.getInstance(context).insertTopupRecord(topupRecord);
        BusHelper.postOnUiThread(new TopupStatusUpdatedBusEvent());

        //Only notify when the topup came from this host app
        String sourceApp = topupRecord.getSourceApp();
        NotificationMessage notification = null;
        // The blank check comes first, so a record with no source app never matches and never
        // shows a notification. The host app id comes from SessionHelper.
        if(!FormatUtils.isBlank(sourceApp) && sourceApp.equals(SessionHelper.getHostAppId(context))) {
            // Only SUCCESS and FAILED pick a notification type. Any other status leaves
            // notification null, so nothing is shown.
            switch(topupRecord.getStatus()) {
                case SUCCESS:
                    notification = NotificationType.TOP_UP_SUCCESS_NOTIFICATION.build();
                    break;

                case FAILED:
                    notification = NotificationType.TOP_UP_FAILED_NOTIFICATION.build();
            }
        }

        // Set only when the source matched and the status was SUCCESS or FAILED.
        if(notification != null) {
            notification.show(context, null);
        }
    }
}
