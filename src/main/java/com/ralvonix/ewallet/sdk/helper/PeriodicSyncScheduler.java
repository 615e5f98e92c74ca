package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.busevent.UserCreditReceivedBusEvent;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.request.credit.CreditHistoryRequest;

import java.util.List;

/**
 * Syncs the credit history (history/credit_history) into the transaction database.
 */
public class PeriodicSyncScheduler {
    private static final TransactionSync SYNC = new TransactionSync("CREDIT_HISTORY") {
        @Override
        List fetch(JanaApiClient client, String sessionToken, long since, Context context) {
            ApiResponse2 response = client.execute(since > 0 ? new CreditHistoryRequest(sessionToken, CountryHelper.getLanguageCode(context), since, 100) : new CreditHistoryRequest(sessionToken, CountryHelper.getLanguageCode(context))).getResponse();
            return response != null && response.isSuccess() ? ((CreditHistoryRequest.CreditHistoryResponse) response).getCredits() : null;
        }

        @Override
        void store(Context context, Object record) {
            TransactionDao.getInstance(context).insertUserCredit((UserCredit) record);
        }

        @Override
        Object event() {
            return new UserCreditReceivedBusEvent();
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
