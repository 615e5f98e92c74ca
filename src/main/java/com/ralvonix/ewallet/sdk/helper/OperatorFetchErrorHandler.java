/*
 * Handles a failed operator request (ApiResponse2.FailureCallback) by logging a warning and
 * posting the caller's onError to the main thread through OperatorFetchErrorTask.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;

final class OperatorFetchErrorHandler implements ApiResponse2.FailureCallback {
    /**
     * Read by OperatorFetchErrorTask when it runs.
     */
    final OperatorCache.OperatorsCallback callback;

    OperatorFetchErrorHandler(OperatorCache.OperatorsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        Log.w(OperatorCache.TAG, "Failed to fetch operators");
        ThreadUtils.runOnMainThread(new OperatorFetchErrorTask(this));
    }
}
