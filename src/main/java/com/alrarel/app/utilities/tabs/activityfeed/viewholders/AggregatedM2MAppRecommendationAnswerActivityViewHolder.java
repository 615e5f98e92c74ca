/*
 * Binds a feed row with a header and a footer text for an aggregated M2M app recommendation answer
 * item. All of the filling is left to a helper fetched from the application object, and the row is
 * then made visible.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.AggregatedM2MAppRecommendationAnswerActivityFeedItem;

public class AggregatedM2MAppRecommendationAnswerActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView messageHeader;
    @BindView(R.id.message_footer) TextView messageFooter;

    public AggregatedM2MAppRecommendationAnswerActivityViewHolder(View view) {
        super(view);
        // ButterKnife.bind fills the three @BindView fields from the given view; they stay null
        // until this runs, so it has to follow super.
        ButterKnife.bind(this, view);
    }

    public void populateFeedItem() {
        // The cast throws ClassCastException if activityFeedItem holds any other item type.
        AggregatedM2MAppRecommendationAnswerActivityFeedItem feedItem = (AggregatedM2MAppRecommendationAnswerActivityFeedItem) activityFeedItem;
        alraRelApplication.getAggregatedM2MAppRecommendationAnswerActivityHelper().populateFeedItem(feedItem, this, messageHeader, messageFooter, activityFeedItemLayout, activity);
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
