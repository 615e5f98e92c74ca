package com.ralvonix.ewallet.sdk.helper;

import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;

/**
 * Logs a balance request that did not reach the server; the stored balance stays.
 */
final class BalanceErrorCallback implements ApiResponse2.FailureCallback {
    @Override
    public void onFailure() {
        Log.w(CurrencyHelper.TAG, "Balance request could not be sent");
    }
}
