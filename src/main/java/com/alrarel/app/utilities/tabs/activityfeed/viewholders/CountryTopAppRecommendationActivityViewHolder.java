/*
 * Fills a feed row for a top app recommendation by country, in the same way as the plain app
 * recommendation row but with the top-app header. The row gets the icon, a header naming the app,
 * a fixed footer, and a click listener keyed by the package id.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.CountryTopAppRecommendationActivityFeedItem;

public class CountryTopAppRecommendationActivityViewHolder extends ActivityFeedViewHolder{
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView messageHeader;
    @BindView(R.id.message_footer) TextView messageFooter;

    public CountryTopAppRecommendationActivityViewHolder(View view) {
        super(view);
        // Binds the three view fields, which stay null until this call.
        ButterKnife.bind(this, view);
    }

    public void populateFeedItem() {
        // The cast throws ClassCastException if activityFeedItem is of another item type.
        CountryTopAppRecommendationActivityFeedItem feedItem = (CountryTopAppRecommendationActivityFeedItem) activityFeedItem;
        activityFeedItemLayout.setMainImage(feedItem.getImageURI(), R.drawable.default_app_icon);
        messageHeader.setText(alraRelApplication.getString(R.string.top_app_recommmendation_activity_header, feedItem.getAppLabel()));
        messageFooter.setText(alraRelApplication.getString(R.string.tap_to_try_app));
        // Replacing the listener on each bind keeps a recycled row from acting on an earlier
        // item's package.
        activityFeedItemLayout.setOnClickListener(alraRelApplication.getActivityFeedHelper().getRecommendationOnClickListener(feedItem.getPackageId(), this));
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
