package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.busevent.AirtimeGiftBusEvent;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.request.gifting.GiftingHistoryRequest;

import java.util.List;

/**
 * Syncs the airtime gifting history (history/gifting_history) into the transaction database.
 */
public class AirtimeSyncScheduler {
    private static final TransactionSync SYNC = new TransactionSync("GIFTING_HISTORY") {
        @Override
        List fetch(JanaApiClient client, String sessionToken, long since, Context context) {
            ApiResponse2 response = client.execute(since > 0 ? new GiftingHistoryRequest(sessionToken, since, 100) : new GiftingHistoryRequest(sessionToken)).getResponse();
            return response != null && response.isSuccess() ? ((GiftingHistoryRequest.GiftingHistoryResponse) response).getGifts() : null;
        }

        @Override
        void store(Context context, Object record) {
            TransactionDao.getInstance(context).insertAirtimeGift((AirtimeGift) record);
        }

        @Override
        Object event() {
            return new AirtimeGiftBusEvent();
        }
    };

    /**
     * Syncs in the background when the last sync is at least minInterval ms ago.
     */
    public static void schedule(Context context, long minInterval) {
        SYNC.schedule(context, minInterval);
    }

    /**
     * Sets the time of the last sync; 0 makes the next sync fetch everything.
     */
    public static void resetLastRun(Context context, long time) {
        SYNC.resetLastRun(context, time);
    }

    /**
     * Syncs on the calling thread when the last sync is at least minInterval ms ago.
     */
    public static void sync(Context context, long minInterval) {
        SYNC.sync(context, minInterval);
    }
}
