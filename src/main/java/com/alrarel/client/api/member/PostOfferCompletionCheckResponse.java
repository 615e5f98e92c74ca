/*
 * Reads the member's balance from a post-offer-completion check. A MemberBalance is built only
 * when the base class set no error and "balance" is present and non-null; otherwise getBalance
 * returns null.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.MemberBalance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a response to the post offer completion check request.
 */
public class PostOfferCompletionCheckResponse extends ApiResponse {
    private MemberBalance balance;

    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
        if (this.getError() == null) {
            if (!response.isNull("balance")) {
                try {
                    this.balance = new MemberBalance(response.getJSONObject("balance"));
                } catch (JSONException e) {
                    // Only the MemberBalance construction is guarded, and the recorded error wraps
                    // the exception itself.
                    this.setError(new AlrarelJsonError(e));
                }
            }
        }
    }

    @Override
    public MemberBalance getBalance() {
        return balance;
    }
}
