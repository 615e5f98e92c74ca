/*
 * Fills one activity-feed row for an airtime gift, choosing text and images by whether the
 * signed-in member sent or received the gift and by the gift's status string. The sender and
 * recipient phone numbers are replaced by a contact name when one is found, and an unrecognised
 * status is reported through the client's count call instead of being shown. Both paths end by
 * putting the layout in squared-image mode and showing it; resetImageViews undoes the squared
 * mode.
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
import com.alrarel.client.api.activityfeed.items.AirtimeGiftingActivityFeedItem;

public class AirtimeGiftingActivityViewHolder extends ActivityFeedViewHolder {
    // =========================
    // Fields
    // =========================
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView headerText;
    @BindView(R.id.message_footer) TextView subText;
    // =========================
    // Constructors
    // =========================
    public AirtimeGiftingActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    // =========================
    // Methods
    // =========================
    @Override
    public void populateFeedItem() {
        // activityFeedItem, memberId and alraRelApplication are inherited; the cast throws if the
        // item is of another type.
        AirtimeGiftingActivityFeedItem airtimeGiftingFeedItem = (AirtimeGiftingActivityFeedItem) activityFeedItem;

        String phoneNumber = airtimeGiftingFeedItem.getMemberPhone();
        String recipientNumber = airtimeGiftingFeedItem.getRecipientPhoneNumber();
        String status = airtimeGiftingFeedItem.getStatus();

        // The compensation amount is narrowed to float before it is formatted with the item's
        // currency code.
        String amountText = alraRelApplication.getStringFormatManager().formatAmount(Float.valueOf((float)airtimeGiftingFeedItem.getCompensationAmount()), airtimeGiftingFeedItem.getCurrencyCode());
        // The sender check runs first, so a member who is both sender and recipient gets the
        // sender text.
        boolean isMemberGifter = memberId.equals(airtimeGiftingFeedItem.getMemberId());
        boolean isMemberRecipient = memberId.equals(airtimeGiftingFeedItem.getRecipientMemberId());

        if(isMemberGifter) {

            String displayNameRecipient     = getContactNameByPhoneNumber(recipientNumber);

            // A blank contact name falls back to the raw recipient number in the header.
            if(Strings.isBlank(displayNameRecipient)) {
                headerText.setText(alraRelApplication.getString(R.string.you_sent_an_x_gift_to_y, amountText, recipientNumber));
            } else {
                headerText.setText(alraRelApplication.getString(R.string.you_sent_an_x_gift_to_y, amountText, displayNameRecipient));
            }

            // The footer may have been hidden by an earlier use of this holder, so it is made
            // visible before the status branches; the unknown-status branch hides it again.
            subText.setVisibility(View.VISIBLE);

            if (status.equals("complete")) {
                activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.gift));
                subText.setText(alraRelApplication.getString(R.string.received));
            } else if (status.equals("pending")) {
                activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.gift_pending));
                activityFeedItemLayout.setCircularCornerImage(R.drawable.ic_hourglass_empty_grey_24dp);
                subText.setText(alraRelApplication.getString(R.string.pending));
            } else if (status.equals("expired")) {
                activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.gift_pending));
                activityFeedItemLayout.setCircularCornerImage(R.drawable.ic_alert_red);

                // An expired gift replaces the header set above with the expiry text, again
                // preferring the contact name over the number.
                if(Strings.isBlank(displayNameRecipient)) {
                    headerText.setText(alraRelApplication.getString(R.string.account_gift_expired, recipientNumber));
                } else {
                    headerText.setText(alraRelApplication.getString(R.string.account_gift_expired, displayNameRecipient));
                }

                subText.setText(alraRelApplication.getString(R.string.account_gift_expired_subtext, amountText));

            } else {
                // Any other status is counted with the status and member id and the footer is
                // hidden; this branch sets no image.
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_gift_activity_item_bad_state), status, memberId);
                subText.setVisibility(View.GONE);
            }

        } else if (isMemberRecipient) {
            String displayNameSender        = getContactNameByPhoneNumber(phoneNumber);
            // Stays empty unless a contact name is found; it is passed on as the title for the
            // image call below.
            String title                    = "";

            if(Strings.isBlank(displayNameSender)) {
                headerText.setText(alraRelApplication.getString(R.string.you_got_an_x_gift_from_y, amountText, airtimeGiftingFeedItem.getMemberPhone()));
            } else {
                title = displayNameSender;
                headerText.setText(alraRelApplication.getString(R.string.you_got_an_x_gift_from_y, amountText, displayNameSender));
            }

            if(status.equals("complete")) {
                // Only a completed gift gets the sender's phone-based image, with the gift
                // drawables as main and corner images.
                setImageViewWithPhoneNumberAndSquaredCorner(activityFeedItemLayout,
                        phoneNumber, false,
                        alraRelApplication.getString(R.string.k5_gifting_activity),
                        title, R.drawable.gift, R.drawable.gift_corner);

                // The footer shows the gift's own message only when that message is non-blank.
                if (!Strings.isBlank(airtimeGiftingFeedItem.getMessage())) {
                    subText.setVisibility(View.VISIBLE);
                    subText.setText(airtimeGiftingFeedItem.getMessage());
                } else {
                    subText.setVisibility(View.GONE);
                }
            } else {
                // For a recipient, any status other than complete is counted as a bad state and
                // shows no footer.
                subText.setVisibility(View.GONE);
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_gift_activity_item_bad_state), status, memberId);
            }

        }
        // Runs after the sender and recipient branches alike, once the branch-specific image setup
        // is done.
        activityFeedItemLayout.showSquaredImage();
        showFeedItem(activityFeedItemLayout);
    }
    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
