/*
 * Shows a card with a top-up count and a formatted amount taken from a
 * ColdStartCountryTopUpsActivityFeedItem, with the top-up image. It follows the same steps as the
 * completes card and differs only in its string and image.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.ColdStartCountryTopUpsActivityFeedItem;

public class ColdStartCountryTopUpsActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message) TextView message;

    public ColdStartCountryTopUpsActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateFeedItem() {
        ColdStartCountryTopUpsActivityFeedItem feedItem = (ColdStartCountryTopUpsActivityFeedItem) activityFeedItem;
        int topUpCount = feedItem.getCount();
        // Narrows the amount to float and formats it with the three-argument formatAmount, passing
        // false.
        String formattedTopUpAmount = stringFormatManager.formatAmount((float)feedItem.getAmount(), feedItem.getCurrencyCode(),false);
        // The count is formatted with formatNumber and fills the first placeholder; the amount
        // fills the second.
        message.setText(alraRelApplication.getString(R.string.coldstart_country_topup_message,
                stringFormatManager.formatNumber(topUpCount), formattedTopUpAmount));
        activityFeedItemLayout.loadImageResource(R.drawable.activity_item_topup, R.drawable.ic_action_person);
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
