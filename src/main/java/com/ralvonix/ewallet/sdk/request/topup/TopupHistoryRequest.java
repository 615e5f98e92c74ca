/*
 * Retrieves the user's past top-ups from "history/topup_history", optionally limited to those
 * since a timestamp and to a maximum count. After the superclass pass, the response converts each
 * map in the "topups" list into a TopupRecord, logging and dropping any that fail to convert. A
 * reply without the list marks the response unsuccessful, and getTopups then returns null.
 */
package com.ralvonix.ewallet.sdk.request.topup;

import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class TopupHistoryRequest extends SessionRequest {
    private static final String TAG = TopupHistoryRequest.class.getSimpleName();

    public TopupHistoryRequest(String sessionToken) {
        setSessionToken(sessionToken);
    }

    /**
     * Adds "since" and "limit" to the session-only parameters set by the one-argument constructor.
     */
    public TopupHistoryRequest(String sessionToken, long sinceTimestamp, int nObjects) {
        this(sessionToken);
        putParam("since", sinceTimestamp);
        putParam("limit", nObjects);
    }

    @Override
    protected String getEndpoint() {
        return "history/topup_history";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public TopupHistoryResponse createResponse(Response response) {
        return new TopupHistoryResponse(response);
    }

    public static class TopupHistoryResponse extends ApiResponse2 {
        private List topups;

        public TopupHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            super.onDataParsed();

            final List topupMapList = (List) getValue(List.class, "topups");
            if (topupMapList == null) {
                setSuccessful(false);
                return;
            }

            // Built only once the list is known to exist, so an empty "topups" array gives an
            // empty list, distinct from the null of a missing one.
            this.topups = new ArrayList();
            for (Object topupMapObject : topupMapList) {
                final Map topupMap = (Map) topupMapObject;

                final TopupRecord topup = TopupRecord.fromMap(topupMap);
                if (topup == null) {
                    Log.e(TAG, "Ignoring malformed topup object");
                    continue;
                }

                this.topups.add(topup);
            }
        }

        public List getTopups() {
            return this.topups;
        }
    }
}
