/*
 * Row type with no bound views: populateReferee is empty and only the base class setup applies.
 */
package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.view.View;

public class ErrorDisplayReferEarnViewHolder extends ReferEarnViewHolder {
    public ErrorDisplayReferEarnViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void populateReferee() {
    }
}
