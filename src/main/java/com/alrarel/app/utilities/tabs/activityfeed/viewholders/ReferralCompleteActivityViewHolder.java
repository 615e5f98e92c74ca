/*
 * Fills a referral-completion row. It formats the payout in the item's currency and shows it in
 * the header. The subtext names the referred member by contact name, or by the raw phone number
 * when no contact is found. The main image is always the fixed referral drawable. resetImageViews
 * switches the layout back to its simple image.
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
import com.alrarel.client.api.activityfeed.items.ReferralCompleteActivityFeedItem;

public class ReferralCompleteActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header)
    TextView headerText;
    @BindView(R.id.message_footer)
    TextView subText;

    public ReferralCompleteActivityViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateFeedItem() {
        ReferralCompleteActivityFeedItem referralCompleteActivityFeedItem = (ReferralCompleteActivityFeedItem) activityFeedItem;
        // The double amount is cast to float and formatted with the item's currency code through
        // the application's format manager.
        String compensationAmount = alraRelApplication.getStringFormatManager().formatAmount((float)referralCompleteActivityFeedItem.getCompensationAmount(), referralCompleteActivityFeedItem.getCurrencyCode());
        String phoneNumber = referralCompleteActivityFeedItem.getReferredMemberPhone();
        String contactName = getContactNameByPhoneNumber(phoneNumber);

        headerText.setText(alraRelApplication.getString(R.string.notification_multiple_offer_title_v2, compensationAmount));

        // Both branches fill the same string resource; only the argument differs. For example, a
        // phone number with no matching contact shows the number itself.
        if (Strings.isBlank(contactName)) {
            subText.setText(alraRelApplication.getString(R.string.account_referral, phoneNumber));
        } else {
            subText.setText(alraRelApplication.getString(R.string.account_referral, contactName));
        }

        activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.referral));

        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
