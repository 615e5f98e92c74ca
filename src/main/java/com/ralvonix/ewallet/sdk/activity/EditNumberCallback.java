/*
 * Adapts OperatorCache's callback to EWalletEditNumberActivity. A successful load passes the raw
 * operator and circle maps and the preselected keys to onOperatorsLoaded, and an error calls
 * showOperatorError.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.helper.OperatorCache;

import java.util.Map;

class EditNumberCallback implements OperatorCache.OperatorsCallback {
    final EWalletEditNumberActivity activity;

    EditNumberCallback(EWalletEditNumberActivity
                               activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Map operators, Map circles, String preselectedOp, String preselectedCircle) {
        activity.onOperatorsLoaded(operators, circles, preselectedOp, preselectedCircle);
    }

    @Override
    public void onError() {
        activity.showOperatorError();
    }
}
