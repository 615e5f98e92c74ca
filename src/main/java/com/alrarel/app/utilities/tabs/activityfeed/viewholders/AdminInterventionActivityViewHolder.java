/*
 * Feed row for an admin intervention item. It formats the compensation amount in the item's
 * currency and fills the header and footer texts. It then sets the app logo as the main image and
 * reveals the row.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.AdminInterventionActivityFeedItem;

public class AdminInterventionActivityViewHolder extends ActivityFeedViewHolder {

    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header)
    TextView headerText;
    @BindView(R.id.message_footer)
    TextView subText;

    public AdminInterventionActivityViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void populateFeedItem() {

        AdminInterventionActivityFeedItem adminInterventionActivityFeedItem = (AdminInterventionActivityFeedItem) activityFeedItem;

        // The compensation amount is cast to float and formatted with the item's currency code;
        // the result fills the header text's placeholder.
        String amountString = alraRelApplication.getStringFormatManager().formatAmount((float) adminInterventionActivityFeedItem.getCompensationAmount(), adminInterventionActivityFeedItem.getCurrencyCode());

        headerText.setText(alraRelApplication.getString(R.string.admin_payout_v2, amountString));
        subText.setText(alraRelApplication.getString(R.string.admin_account_feed_item_sub));

        activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.logo));

        // Reveals the row only after the texts and image are set, using the variant that colors
        // the root view and updates the item's age.
        showFeedItem(activityFeedItemLayout);

    }

    @Override
    public void resetImageViews() {
        // Returns the shared layout to its simple image mode.
        activityFeedItemLayout.showSimpleImage();
    }
}
