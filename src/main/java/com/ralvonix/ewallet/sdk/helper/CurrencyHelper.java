/*
 * Keeps the user's chosen currency code in the SDK preferences and refreshes a currency's balance
 * through the API client. refreshBalanceIfStale reads the stored balance from AccountsDao and
 * sends a request only when that balance is at least 12 hours old, while fetchBalance sends one
 * whenever a client is available. The request runs asynchronously, and the responses go to
 * BalanceSuccessCallback and BalanceErrorCallback.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.request.balance.BalanceRequest;

public class CurrencyHelper {

    static final String TAG = CurrencyHelper.class.getSimpleName();

    public static void saveCurrencyCode(Context context, String currencyCode) {
        PrefsHelper.putString(context, "com.ralvonix.ewallet.sdk.CURRENCY_CODE", currencyCode);
    }

    public static String getCurrencyCode(Context context) {
        // Null until saveCurrencyCode has run, and the methods ending in ForCurrent pass that null
        // straight on as the currency code.
        return PrefsHelper.getString(context, "com.ralvonix.ewallet.sdk.CURRENCY_CODE");
    }

    public static void refreshBalanceForCurrent(Context context) {
        refreshBalanceIfStale(context, getCurrencyCode(context));
    }

    public static void refreshBalanceIfStale(Context context, String currencyCode) {
        if (context == null) {
            return;
        }
        AccountsDao accountsDao = AccountsDao.getInstance(context);
        if (accountsDao == null) {
            return;
        }
        Balance balance = accountsDao.getBalance(currencyCode);
        // 43200000 ms is 12 × 60 × 60 × 1000, that is 12 hours; a balance updated 11 hours ago is
        // skipped, and one updated 13 hours ago is fetched again. getBalance must return a
        // non-null Balance, since the result is used without a check.
        if (Clock.getInstance().currentTimeMillis() - balance.getUpdatedAt() < 43200000L) {
            // Balance is up-to-date in accounts table, skip the update
            return;
        }
        fetchBalance(context, currencyCode);
    }

    public static void fetchBalanceForCurrent(Context context) {
        fetchBalance(context, getCurrencyCode(context));
    }

    public static void fetchBalance(Context context, String currencyCode) {
        JanaApiClient janaApiClient = ApiClientProvider.getClient(context);
        if (janaApiClient == null) {
            return;
        }
        // The token comes from preferences and is null when none is stored; it goes into the
        // request unchanged.
        String sessionToken = SessionHelper.getSessionToken(context);
        BalanceRequest request = new BalanceRequest(sessionToken, currencyCode);
        janaApiClient.executeAsync(request,
                new BalanceSuccessCallback(context),
                new BalanceErrorCallback());
    }
}
