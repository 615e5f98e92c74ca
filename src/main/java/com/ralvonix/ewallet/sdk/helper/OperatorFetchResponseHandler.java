/*
 * Handles a completed operator response. A response that is not a success is logged, with the
 * server's error message when there is one, and onError is posted through
 * OperatorFetchFailureTask. A successful response is cast to OperatorGetResponse. Its operators
 * and circles are written to OperatorCache with the current Clock time as the cache timestamp, and
 * onSuccess is posted through OperatorFetchSuccessTask.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.request.operator.OperatorGetRequest;

final class OperatorFetchResponseHandler implements ApiResponse2.SuccessCallback {
    final OperatorCache.OperatorsCallback callback;
    final Context context;

    OperatorFetchResponseHandler(OperatorCache.OperatorsCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(ApiResponse2 response) {
        if (!response.isSuccess()) {
            if (response.hasError()) {
                JanaApiError error = response.getError();
                Log.w(OperatorCache.TAG, "Failed to fetch operators: " + error.getMessage());
            } else {
                Log.w(OperatorCache.TAG, "Failed to fetch operators");
            }
            ThreadUtils.runOnMainThread(new OperatorFetchFailureTask(this));
        } else {
            // The cast relies on this handler being registered only for OperatorGetRequest calls.
            OperatorGetRequest.OperatorGetResponse result =
                    (OperatorGetRequest.OperatorGetResponse) response;

            OperatorCache.saveOperators(context, result.getOperators());
            OperatorCache.saveOperatorCircles(context, result.getCircles());
            // Restarts the 72-hour window in fetchOperators. A fetch made for a phone number also
            // refreshes the cache.
            OperatorCache.saveOperatorsCachedAt(context, Clock.getInstance().currentTimeMillis());
            // The cache is written on the handler's thread before the callback is posted, so the
            // callback already sees the new cache.
            ThreadUtils.runOnMainThread(new OperatorFetchSuccessTask(this, result));
        }
    }
}
