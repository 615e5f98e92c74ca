/*
 * Starts a top-up of a product to a phone number for the session's user via "topup/request_topup",
 * carrying an idempotency key. The response extends WalletRequest, so errors go through its
 * error-name lookup, and it reads the resulting Balance from the reply data.
 */
package com.ralvonix.ewallet.sdk.request.topup;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.request.WalletRequest;

import okhttp3.Response;

/**
 * Initiates a top-up request for a phone number.
 */

public class TopupRequest extends SessionRequest {

    public TopupRequest(String sessionToken, String productId, String phoneNumber, String hostApp, String idempotencyKey) {
        setSessionToken(sessionToken);

        putParam("phone_number", phoneNumber);
        putParam("product_code", productId);
        // The host app id goes under "source_app" here, not the "host_app" key that setHostApp
        // writes.
        putParam("source_app", hostApp);
        putParam("idempotency_key", idempotencyKey);
    }

    @Override
    protected String getEndpoint() {
        return "topup/request_topup";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public TopupResponse createResponse(Response response) {
        return new TopupResponse(response);
    }

    public static class TopupResponse extends WalletRequest {
        private Balance balance;

        public TopupResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            // If fromMap yields null, getBalance returns null and the success flag is left as it
            // was.
            this.balance = Balance.fromMap(this.data);
        }

        public Balance getBalance() {
            return this.balance;
        }
    }
}
