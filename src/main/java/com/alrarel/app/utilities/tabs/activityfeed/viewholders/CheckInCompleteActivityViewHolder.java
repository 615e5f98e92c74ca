/*
 * Shows a daily check-in bonus card with the formatted amount earned, and falls back to a default
 * header when the item's amount or currency is unusable. populateFeedItem picks the header, hides
 * the footer, sets a fixed image and hands the layout to showFeedItem.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.CheckInCompleteActivityFeedItem;

public class CheckInCompleteActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView headerText;
    @BindView(R.id.message_footer) TextView subText;

    public CheckInCompleteActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateFeedItem() {
        CheckInCompleteActivityFeedItem checkInCompleteActivityFeedItem = (CheckInCompleteActivityFeedItem) activityFeedItem;
        // The amount is narrowed to float for formatAmount.
        float compensationAmount = (float) checkInCompleteActivityFeedItem.getCompensationAmount();
        String currencyCode = checkInCompleteActivityFeedItem.getCurrencyCode();

        // Needs both a positive amount and a non-blank currency code. For example, 0.5 with a
        // currency code uses the bonus string, while 0, a negative amount or a blank code takes
        // the default header.
        if (compensationAmount > 0 && !Strings.isBlank(currencyCode)) {
            String compensationAmountFormatted = alraRelApplication.getStringFormatManager().formatAmount(compensationAmount, currencyCode);
            headerText.setText(alraRelApplication.getString(R.string.daily_checkin_bonus, compensationAmountFormatted));
        } else {
            headerText.setText(alraRelApplication.getString(R.string.daily_bonus_dialog_default_header));
            // The fallback also counts a bad-state event for this member, so unusable items are
            // tracked rather than shown with a wrong amount.
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_checkin_activity_item_bad_state), memberId);
        }

        // The footer is always hidden for this item type.
        subText.setVisibility(View.GONE);
        activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.checkin_account_feed));
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
