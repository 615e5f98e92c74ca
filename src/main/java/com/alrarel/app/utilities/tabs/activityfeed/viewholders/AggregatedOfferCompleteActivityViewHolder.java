/*
 * Fills one activity-feed row for an aggregated completed-offer item. The constructor binds the
 * three views, then populateFeedItem hands the cast item and those views to the application's
 * helper for this item type, which does the text and image work. After the helper returns, the row
 * is put into squared-image mode and shown; resetImageViews puts it back into simple-image mode.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.AggregatedOfferCompleteActivityFeedItem;

public class AggregatedOfferCompleteActivityViewHolder extends ActivityFeedViewHolder {
    // =========================
    // Fields
    // =========================
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView messageHeader;
    @BindView(R.id.message_footer) TextView messageFooter;
    // =========================
    // Constructors
    // =========================
    public AggregatedOfferCompleteActivityViewHolder(View itemView) {
        super(itemView);
        // Fills the three @BindView fields from itemView; this must run before populateFeedItem
        // touches them.
        ButterKnife.bind(this, itemView);
    }
    // =========================
    // Methods
    // =========================
    @Override
    public void populateFeedItem() {
        // The inherited activityFeedItem must be of this item type, or the cast throws
        // ClassCastException.
        AggregatedOfferCompleteActivityFeedItem aggregatedOfferCompleteActivityFeedItem = (AggregatedOfferCompleteActivityFeedItem) activityFeedItem;
         alraRelApplication.getAggregatedOfferCompleteActivityHelper()
                 .populateFeedItem(aggregatedOfferCompleteActivityFeedItem, stringFormatManager, this, messageHeader, messageFooter, activityFeedItemLayout, activity);
        activityFeedItemLayout.showSquaredImage();
        showFeedItem(activityFeedItemLayout);
    }
    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
