/*
 * Row type with no bound views: populateReferee does nothing, so only the base setup applies.
 */
package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.view.View;

public class EmptyReferEarnViewHolder extends ReferEarnViewHolder {
    public EmptyReferEarnViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void populateReferee() {
    }
}
