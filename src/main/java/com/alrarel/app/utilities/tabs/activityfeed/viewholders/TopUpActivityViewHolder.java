/*
 * Fills a mobile top-up row, picking images and text from the item's status and from whether the
 * top-up belongs to the signed-in member. The member id for that test is read from shared
 * preferences. A blank or "success" status shows either the member's own top-up or another
 * member's, the latter with a profile corner picture. "failed" or "recalled" shows a failure
 * message and advice. "pending" shows a pending image with an hourglass corner. resetImageViews
 * restores the simple image after either squared case.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.TopUpActivityFeedItem;

public class TopUpActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header)
    TextView messageHeader;
    @BindView(R.id.message_footer)
    TextView messageFooter;

    public TopUpActivityViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateFeedItem() {
        final TopUpActivityFeedItem topUpActivityFeedItem = (TopUpActivityFeedItem) activityFeedItem;

        // get the fields for the top up type
        final String phoneNumber = topUpActivityFeedItem.getMemberPhone();
        final float compensationFloat = (float) topUpActivityFeedItem.getCompensationAmount();
        final String currencyCode = topUpActivityFeedItem.getCurrencyCode();
        String compensationString = stringFormatManager.formatAmount(compensationFloat, currencyCode, false);

        final String contactName = getContactNameByPhoneNumber(phoneNumber);

        final SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        final String currentUserMemberId = sharedPreferences.getString("com.alrarel.app.id", "");

        String activityAboutMemberId = topUpActivityFeedItem.getMemberId();
        // getMemberId must be non-null here, since equals is called on it.
        final boolean isActivityAboutMember = activityAboutMemberId.equals(currentUserMemberId);

        String status = topUpActivityFeedItem.getStatus();
        // Made visible on every bind because another member's successful top-up hides it. Without
        // this, a reused row would keep its footer hidden.
        messageFooter.setVisibility(View.VISIBLE);

        // A blank status counts the same as "success". Because isBlank is tested first, equals is
        // only called on a non-blank status.
        if (Strings.isBlank(status) || status.equals("success")) {
            if (isActivityAboutMember) {
                activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.topup));
                messageHeader.setText(alraRelApplication.getString(R.string.you_topped_up));
                messageFooter.setText(alraRelApplication.getString(R.string.x_added_to_mobile_account, compensationString));
            } else {
                activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.top_up_submitted_feed));
                activityFeedItemLayout.setCornerImage(getProfilePicUrlFromPhoneNumberOrProfile(phoneNumber, false), R.drawable.ic_action_person, contactName);
                // Another member's top-up shows the top-up-submitted image with that member's
                // picture in a squared corner.
                activityFeedItemLayout.showSquaredImage();

                if (Strings.isBlank(contactName)) {
                    messageHeader.setText(alraRelApplication.getString(R.string.top_up_activity_no_contact_friend_message, compensationString));
                } else {
                    messageHeader.setText(alraRelApplication.getString(R.string.top_up_activity_message, contactName, compensationString));
                }

                // For another member's top-up only the header is shown.
                messageFooter.setVisibility(View.GONE);
            }
        } else if (status.equals("failed") || status.equals("recalled")) {
            activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.topup_failed));
            messageHeader.setText(alraRelApplication.getString(R.string.top_up_failed_amount, compensationString));
            messageFooter.setText(alraRelApplication.getString(R.string.verify_operator_and_try_again));
        } else if (status.equals("pending")) {
            activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.topup_pending));
            // Pending uses a circular hourglass corner in place of a profile picture.
            activityFeedItemLayout.setCircularCornerImage(R.drawable.ic_hourglass_empty_grey_24dp);
            activityFeedItemLayout.showSquaredImage();
            messageHeader.setText(alraRelApplication.getString(R.string.top_up_pending));
            messageFooter.setText(alraRelApplication.getString(R.string.x_submitted, compensationString));
        }

        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
