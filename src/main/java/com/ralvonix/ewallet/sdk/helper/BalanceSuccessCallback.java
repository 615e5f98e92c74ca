package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.request.balance.BalanceRequest;

/**
 * Stores a fetched balance and tells the bus. A failed reply leaves the stored balance alone.
 */
final class BalanceSuccessCallback implements ApiResponse2.SuccessCallback {
    final Context context;

    BalanceSuccessCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(ApiResponse2 response) {
        Balance balance = ((BalanceRequest.BalanceResponse) response).getBalance();
        if (!response.isSuccess() || balance == null) {
            Log.w(CurrencyHelper.TAG, "Balance request failed");
            return;
        }
        AccountsDao.getInstance(context).upsertBalance(balance);
        BusHelper.postOnUiThread(new BalanceUpdatedBusEvent());
    }
}
