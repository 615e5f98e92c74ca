/*
 * Sends a post-offer-completion check to the API through the application's logAndHandleAPIRequest.
 * A successful reply's API payload goes to the balance manager's updateBalanceData. Errors are
 * dropped, so a failed call leaves the balance data as it was.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.PostOfferCompletionCheck;

public class PostOfferCompletionCheckHelper  {

    private BalanceManager balanceManager;
    private AlraRelApplication alraRelApplication;

    public PostOfferCompletionCheckHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;

        // The balance manager is fetched once here, and the response callback updates this
        // instance.
        balanceManager = alraRelApplication.getBalanceManager();

    }

    public void makePostOfferCompletionCheckRequest() {
        AlraRelRequest<PostOfferCompletionCheck> postOfferCompletionCheckRequest =
                new AlraRelRequest<PostOfferCompletionCheck>(new PostOfferCompletionCheck(),
                        new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                // The whole API response object is handed over, and the balance
                                // manager interprets it.
                                balanceManager.updateBalanceData(response.getApiResponse());
                            }
                        },
                        new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                // errors are ignored
                            }
                        });
        alraRelApplication.logAndHandleAPIRequest(postOfferCompletionCheckRequest);
    }
}
