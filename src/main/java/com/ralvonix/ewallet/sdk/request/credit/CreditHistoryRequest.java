/*
 * Requests the user's credit transactions from "history/credit_history" in a given language,
 * optionally bounded by a since timestamp and a result limit. The response takes the "credits"
 * list from the reply, converts each entry into a UserCredit, and logs and drops entries that do
 * not convert. A missing list marks the response unsuccessful and leaves getCredits returning
 * null.
 */
package com.ralvonix.ewallet.sdk.request.credit;

import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Returns a list of credit transactions involving the user.
 */

public class CreditHistoryRequest extends SessionRequest {
    private static final String TAG = CreditHistoryRequest.class.getSimpleName();

    public CreditHistoryRequest(String sessionToken, String language) {
        setSessionToken(sessionToken);
        putParam("language", language);
    }

    /**
     * Adds the paging bounds to the base parameters; the two-argument constructor sends neither
     * "since" nor "limit".
     */
    public CreditHistoryRequest(String sessionToken, String language, long sinceTimestamp, int nObjects) {
        this(sessionToken, language);
        putParam("since", sinceTimestamp);
        putParam("limit", nObjects);
    }

    @Override
    protected String getEndpoint() {
        return "history/credit_history";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public CreditHistoryResponse createResponse(Response response) {
        return new CreditHistoryResponse(response);
    }

    public static class CreditHistoryResponse extends ApiResponse2 {
        private List credits;

        public CreditHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            final List creditMapList = (List) getValue(List.class, "credits");
            if (creditMapList == null) {
                setSuccessful(false);
                return;
            }

            // The list is created only after the null check, so an empty "credits" array yields an
            // empty list rather than null.
            this.credits = new ArrayList();
            for (Object creditMapObject : creditMapList) {
                // Each element is cast to Map, so a non-map entry throws ClassCastException
                // instead of being skipped like a null UserCredit.
                final Map creditMap = (Map) creditMapObject;

                final UserCredit userCredit = UserCredit.fromMap(creditMap);
                if (userCredit == null) {
                    Log.e(TAG, "Ignoring malformed credit object");
                    continue;
                }

                this.credits.add(userCredit);
            }
        }

        public List getCredits() {
            return this.credits;
        }
    }
}
