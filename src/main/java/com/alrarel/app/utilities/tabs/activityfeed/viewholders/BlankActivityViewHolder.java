/*
 * Placeholder holder for feed rows with no content. Both hooks are empty, so the row shows only
 * what its layout holds and never calls showFeedItem.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;

import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;

public class BlankActivityViewHolder extends ActivityFeedViewHolder {
    public BlankActivityViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void populateFeedItem() {
    }

    @Override
    public void resetImageViews() {
    }
}
