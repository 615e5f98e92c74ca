/*
 * Fills an offer-completion row in the activity feed. populateFeedItem reads the item's offer,
 * member and payout fields and loads the offer logo. It then chooses header and footer text by
 * whether the item is about the signed-in member, held in the inherited memberId. For the member's
 * own completion the footer comes from the offer id's prefix. For another member's, the header
 * names the contact when one is found, and a worker task checks whether the offer's package is
 * installed, then posts the footer text and a fade-in back to the row. A click fires a counter and
 * shows a not-available toast while the host activity is alive.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.OfferCompleteActivityFeedItem;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.TraceRunnable;

import java.util.Locale;

public class OfferCompleteActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header)
    TextView messageHeader;
    @BindView(R.id.message_footer)
    TextView messageFooter;

    public OfferCompleteActivityViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateFeedItem() {
        final OfferCompleteActivityFeedItem offerCompleteActivityFeedItem = (OfferCompleteActivityFeedItem) activityFeedItem;

        // get the fields popped up for the offer complete type
        final String phoneNumber = offerCompleteActivityFeedItem.getMemberPhone();
        final float compensationFloat = (float) offerCompleteActivityFeedItem.getCompensationAmount();
        final String offerTitle = offerCompleteActivityFeedItem.getOfferTitle();
        final String currencyCode = offerCompleteActivityFeedItem.getCurrencyCode();
        String compensationString = stringFormatManager.formatAmount(compensationFloat, currencyCode, false);

        final String contactName = getContactNameByPhoneNumber(phoneNumber);

        final String packageId = offerCompleteActivityFeedItem.getPackageId();

        String activityAboutMemberId = offerCompleteActivityFeedItem.getMemberId();
        // This one flag decides both whether a corner picture is drawn and which text branch runs
        // below.
        final boolean isActivityAboutMember = memberId.equals(activityAboutMemberId);

        activityFeedItemLayout.loadImageUrl(offerCompleteActivityFeedItem.getLogoUrl(), R.drawable.default_app_icon);

        // Only other members' completions get a corner picture: their profile picture, looked up
        // by phone number, with the person drawable and the contact name.
        if (!isActivityAboutMember) {
            activityFeedItemLayout.setCornerImage(getProfilePicUrlFromPhoneNumberOrProfile(phoneNumber, false), R.drawable.ic_action_person, contactName);
        }

        // Squared mode is switched on for every item; resetImageViews turns it back to the simple
        // image when the row is reused.
        activityFeedItemLayout.showSquaredImage();

        if (isActivityAboutMember) {
            messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_personal_message_v2, offerTitle, compensationString));

            final String offerId = offerCompleteActivityFeedItem.getOfferId();
            final String cpePartnerName = offerCompleteActivityFeedItem.getCpeExtra();

            // Lowercasing makes the prefix test case-insensitive, so "CPI42" matches "cpi".
            // Locale.ENGLISH keeps the result the same under locales such as Turkish, where
            // lowercasing "I" gives a dotless i. Only the "cpi" footer leaves out cpePartnerName;
            // the other four prefixes format it into their text.
            if (offerId.toLowerCase(Locale.ENGLISH).startsWith("cpi")) {
                messageFooter.setText(alraRelApplication.getString(R.string.my_account_cpi));
            } else if (offerId.toLowerCase(Locale.ENGLISH).startsWith("duo")) {
                messageFooter.setText(alraRelApplication.getString(R.string.my_account_duo_v2, cpePartnerName));
            } else if (offerId.toLowerCase(Locale.ENGLISH).startsWith("eio")) {
                messageFooter.setText(alraRelApplication.getString(R.string.my_account_eio_v2, cpePartnerName));
            } else if (offerId.toLowerCase(Locale.ENGLISH).startsWith("euo")) {
                messageFooter.setText(alraRelApplication.getString(R.string.my_account_euo_v2, cpePartnerName));
            } else if (offerId.toLowerCase(Locale.ENGLISH).startsWith("cpo")) {
                messageFooter.setText(alraRelApplication.getString(R.string.my_account_cpo_v2, cpePartnerName));
            }
        } else {
            if (Strings.isBlank(contactName)) {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_no_contact_friend_message_v2, offerTitle, compensationString));
            } else {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_message_v2, contactName, offerTitle, compensationString));
            }

            // isAppInstalled runs off the UI thread inside this named worker task. View.post then
            // runs the inner Runnable on the UI thread, where the footer view may be changed.
            ThreadPoolUtils.createWorkerTask("offer_completion_is_app_installed", new Runnable() {
                @Override
                public void run() {
                    final boolean isPackageInstalled = alraRelApplication.isAppInstalled(packageId);

                    activityFeedItemLayout.post(TraceRunnable.trace(new Runnable() {
                        @Override
                        public void run() {
                            // Installed packages get the tap-to-launch wording and missing ones
                            // get tap-to-try, with offerTitle formatted into either.
                            messageFooter.setText(isPackageInstalled ?
                                    alraRelApplication.getString(R.string.offer_complete_subheader_tap_to_launch_v2, offerTitle) :
                                    alraRelApplication.getString(R.string.offer_complete_subheader_tap_to_try_v2, offerTitle));

                            // Fades the footer's alpha from 0 to 1 over 750 ms once the late text
                            // is set.
                            ObjectAnimator anim = ObjectAnimator.ofFloat(messageFooter, "alpha", 0f, 1f);
                            anim.setDuration(750);
                            anim.start();
                        }
                    }));
                }
            });
        }

        // Each click first asks the offer data source for the item's offer id. Only when the
        // inherited activity is non-null and not finishing does it log the click counter and show
        // the toast, so no toast is shown against a closing or absent activity.
        activityFeedItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tell the member the offer is not available
                alraRelApplication.getOfferDataSource().getOfferByOfferId(offerCompleteActivityFeedItem
                        .getOfferId());

                if (activity != null && !activity.isFinishing()) {
                    fireClickCounter(alraRelApplication.getString(R.string.k4_offer_not_available), null, null);

                    alraRelApplication.getToastHelper().showMessage(activity, R.string.dialog_referred_offer_not_available);
                }
            }
        });

        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // Undoes the showSquaredImage call made in populateFeedItem.
        activityFeedItemLayout.showSimpleImage();
    }
}
