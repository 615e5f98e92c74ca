/*
 * Fills a feed row that recommends one app, with the app's icon, a header naming the app, a fixed
 * footer inviting a try, and a click listener. The activity feed helper builds that listener from
 * the app's package id, and the row is then shown.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.AppRecommendationActivityFeedItem;

public class AppRecommendationActivityViewHolder extends ActivityFeedViewHolder{
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView messageHeader;
    @BindView(R.id.message_footer) TextView messageFooter;

    public AppRecommendationActivityViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void populateFeedItem() {
        AppRecommendationActivityFeedItem feedItem = (AppRecommendationActivityFeedItem) activityFeedItem;
        // R.drawable.default_app_icon is the fallback image handed along with the item's image
        // URI.
        activityFeedItemLayout.setMainImage(feedItem.getImageURI(), R.drawable.default_app_icon);
        // The app label is inserted into the formatted header string resource.
        messageHeader.setText(alraRelApplication.getString(R.string.app_recommmendation_activity_header_v2, feedItem.getAppLabel()));
        messageFooter.setText(alraRelApplication.getString(R.string.tap_to_try_app));
        // The listener is rebuilt on every bind, so a recycled row never keeps the previous item's
        // package id.
        activityFeedItemLayout.setOnClickListener(alraRelApplication.getActivityFeedHelper().getRecommendationOnClickListener(feedItem.getPackageId(), this));
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
