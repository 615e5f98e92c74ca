/*
 * Runnable that carries a successful OperatorGetResponse. When it runs, it passes the operators,
 * circles and the server's operatorId and circleId to the caller's callback.
 */
package com.ralvonix.ewallet.sdk.helper;

import com.ralvonix.ewallet.sdk.request.operator.OperatorGetRequest;

class OperatorFetchSuccessTask implements Runnable {
    final OperatorFetchResponseHandler owner;
    final OperatorGetRequest.OperatorGetResponse result;

    OperatorFetchSuccessTask(OperatorFetchResponseHandler owner,
                             OperatorGetRequest.OperatorGetResponse result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        // Unlike a cache hit, the server response can supply operator and circle IDs, for example
        // for the requested phone number.
        owner.callback.onSuccess(result.getOperators(), result.getCircles(),
                result.getOperatorId(), result.getCircleId());
    }
}
