/*
 * Binds a single-message feed row for an aggregated top-up item. The helper from the application
 * object writes the text, using stringFormatManager for formatting, and sets up the layout, and
 * the row is then shown.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.AggregatedTopUpActivityFeedItem;

public class AggregatedTopUpActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message) TextView message;

    public AggregatedTopUpActivityViewHolder(View view) {
        super(view);
        // Fills the layout and message fields from the view, which populateFeedItem relies on
        // being set.
        ButterKnife.bind(this, view);
    }

    public void populateFeedItem() {
        AggregatedTopUpActivityFeedItem feedItem = (AggregatedTopUpActivityFeedItem) activityFeedItem;
        // Unlike the answer helper, this one takes stringFormatManager and no activity.
        alraRelApplication.getAggregatedTopUpActivityHelper().populateFeedItem(feedItem, stringFormatManager, this, message, activityFeedItemLayout);
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
