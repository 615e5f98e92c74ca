/*
 * Relays the operator cache's result to the operator fragment. Success passes the operator and
 * circle maps and their preselected keys, and an error shows the failed panel.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import com.ralvonix.ewallet.sdk.helper.OperatorCache;

import java.util.Map;

class OperatorLoadCallback implements OperatorCache.OperatorsCallback {
    final SelectOperatorFragment owner;

    OperatorLoadCallback(SelectOperatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Map operators, Map circles,
                          String operator, String circle) {

        owner.onOperatorsLoaded(operators, circles, operator, circle);
    }

    @Override
    public void onError() {
        owner.showOperatorLoadFailed();
    }
}
