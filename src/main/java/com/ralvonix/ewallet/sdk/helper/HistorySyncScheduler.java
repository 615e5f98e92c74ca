package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.busevent.TopupStatusUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.request.topup.TopupHistoryRequest;

import java.util.List;

/**
 * Syncs the top-up history (history/topup_history) into the transaction database.
 */
public class HistorySyncScheduler {
    private static final TransactionSync SYNC = new TransactionSync("TOPUP_HISTORY") {
        @Override
        List fetch(JanaApiClient client, String sessionToken, long since, Context context) {
            ApiResponse2 response = client.execute(since > 0 ? new TopupHistoryRequest(sessionToken, since, 100) : new TopupHistoryRequest(sessionToken)).getResponse();
            return response != null && response.isSuccess() ? ((TopupHistoryRequest.TopupHistoryResponse) response).getTopups() : null;
        }

        @Override
        void store(Context context, Object record) {
            TransactionDao.getInstance(context).insertTopupRecord((TopupRecord) record);
        }

        @Override
        Object event() {
            return new TopupStatusUpdatedBusEvent();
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
