/*
 * Builds a signed, session-authenticated request for "user/get_balance" in one currency and turns
 * the reply into a BalanceResponse. After the superclass pass, the response reads a Balance from
 * the parsed data and marks itself unsuccessful when no Balance can be built.
 */
package com.ralvonix.ewallet.sdk.request.balance;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import okhttp3.Response;

/**
 * Returns the user's balance.
 */

public class BalanceRequest extends SessionRequest {
    public BalanceRequest(String sessionToken, String currencyCode) {
        setSessionToken(sessionToken);
        putParam("currency_code", currencyCode);
    }

    @Override
    protected String getEndpoint() {
        return "user/get_balance";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    /**
     * Returns the concrete response type, so callers needing getBalance avoid casting the
     * ApiResponse2 that parseResponse returns.
     */
    public BalanceResponse createResponse(Response response) {
        return new BalanceResponse(response);
    }

    public static class BalanceResponse extends ApiResponse2 {
        private Balance balance;

        public BalanceResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            super.onDataParsed();

            // Parse the balance
            this.balance = Balance.fromMap(data);
            // When Balance.fromMap yields null, the flag is cleared and getBalance returns null.
            if (this.balance == null)
                setSuccessful(false);
        }

        public Balance getBalance() {
            return this.balance;
        }
    }

}
