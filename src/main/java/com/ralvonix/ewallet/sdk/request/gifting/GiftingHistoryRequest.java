/*
 * Fetches the user's airtime gift transactions from "history/gifting_history", with optional since
 * and limit bounds. The response extends WalletRequest, so error replies go through its error-name
 * lookup before the default parser. On success each entry of "airtime_gifts" becomes an
 * AirtimeGift, and entries that do not convert are silently dropped. A missing list marks the
 * response unsuccessful and leaves getGifts returning null.
 */
package com.ralvonix.ewallet.sdk.request.gifting;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.request.WalletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Returns a list of airtime gift transactions involving the user.
 */

public class GiftingHistoryRequest extends SessionRequest {

    public GiftingHistoryRequest(String sessionToken) {
        setSessionToken(sessionToken);
    }

    /**
     * Only this constructor sends "since" and "limit"; the single-argument form omits both.
     */
    public GiftingHistoryRequest(String sessionToken, long sinceTimestamp, int nObjects) {
        this(sessionToken);
        putParam("since", sinceTimestamp);
        putParam("limit", nObjects);
    }

    @Override
    protected String getEndpoint() {
        return "history/gifting_history";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public GiftingHistoryResponse createResponse(Response response) {
        return new GiftingHistoryResponse(response);
    }


    public static class GiftingHistoryResponse extends WalletRequest {
        private List gifts;

        public GiftingHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            // The superclass pass runs first, so its handling of the reply is complete before the
            // gift list is read.
            super.onDataParsed();

            final List giftList = (List) getValue(List.class, "airtime_gifts");
            if (giftList == null) {
                setSuccessful(false);
                return;
            }

            this.gifts = new ArrayList();
            for (Object giftObject : giftList) {
                final Map giftMap = (Map) giftObject;

                final AirtimeGift airtimeGift = AirtimeGift.fromMap(giftMap);
                if (airtimeGift == null) continue;

                this.gifts.add(airtimeGift);
            }
        }

        public List getGifts() {
            return this.gifts;
        }
    }
}
