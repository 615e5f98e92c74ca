/*
 * On each run at the Constants.ONE_HOUR interval, asks a new DUOReminderHelper for a languishing
 * offer. When there is one, it sends a com.alrarel.app.GCM_RECEIVE broadcast with message key
 * duo_reminder_notification, carrying the offer's title, id and compensation currency code.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.DUOReminderHelper;
import com.alrarel.client.model.Offer;

public class DUOReminderReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.DUO_REMINDER_HEART_BEAT";
    private static final String TAG = "DUOReminderReceiver";

    @Override
    public Class getReceiverClass() {
        return DUOReminderReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication application) {
        return Constants.ONE_HOUR;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication application) {
        DUOReminderHelper duoReminderHelper = new DUOReminderHelper(application);

        Offer languishingDUOOffer = duoReminderHelper.getLanguishingDUOOffer();

        // With no such offer the run sends nothing.
        if(languishingDUOOffer != null) {
            Intent intent = new Intent();
            intent.setAction("com.alrarel.app.GCM_RECEIVE");
            intent.putExtra("message_key", "duo_reminder_notification");
            intent.putExtra("app_title", languishingDUOOffer.getTitle());
            intent.putExtra("offer_id", languishingDUOOffer.getOfferId());
            intent.putExtra("currency_code", languishingDUOOffer.getCompensationCurrencyCode());

            application.sendBroadcast(intent);
        }
    }
}
