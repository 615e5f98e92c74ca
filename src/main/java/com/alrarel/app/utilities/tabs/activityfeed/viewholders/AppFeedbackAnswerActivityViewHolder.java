/*
 * Fills one activity-feed row for an app-feedback answer: the app's logo and the answering
 * person's picture, a header saying who liked the app, the quoted comment, and a button whose text
 * offers to launch, get or try the app. When the answer is from someone else, formatUXForOther
 * also looks up offers for the package and may show an earnings line; its boolean result decides
 * the button text in populateFeedItem. The click listener comes from the application's activity
 * feed helper for the package id.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.AppFeedbackAnswerActivityFeedItem;
import com.alrarel.client.model.Offer;

import java.util.List;

public class AppFeedbackAnswerActivityViewHolder extends ActivityFeedViewHolder {
    // =========================
    // Constants
    // =========================
    public static final String TAG  = "AppFeedbackAskActivityViewHolder";
    // =========================
    // Fields
    // =========================
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView messageHeader;
    @BindView(R.id.message_footer) TextView messageFooter;
    @BindView(R.id.try_this_app_button) Button tryThisAppButton;
    @BindView(R.id.offer_earn_text) TextView earnText;
    // =========================
    // Constructors
    // =========================
    public AppFeedbackAnswerActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    // =========================
    // Methods
    // =========================
    @Override
    public void populateFeedItem() {
        AppFeedbackAnswerActivityFeedItem appFeedbackAnswerActivityFeedItem = (AppFeedbackAnswerActivityFeedItem) activityFeedItem;
        String appIconUrl                                                   = appFeedbackAnswerActivityFeedItem.getLogoUrl();
        activityFeedItemLayout.loadImageUrl(appIconUrl, R.drawable.default_app_icon);
        String number                                                       = appFeedbackAnswerActivityFeedItem.getMemberPhone();
        String displayName                                                  = getContactNameByPhoneNumber(number);
        boolean isActivityAboutMember                                       = memberId.equals(appFeedbackAnswerActivityFeedItem.getMemberId());
        // The corner image is chosen by the inherited helper from the phone number and whether the
        // activity is the member's own; the person icon and display name are passed along with it.
        activityFeedItemLayout.setCornerImage(getProfilePicUrlFromPhoneNumberOrProfile(number, isActivityAboutMember), R.drawable.ic_action_person, displayName);
        activityFeedItemLayout.showSquaredImage();
        String packageId                                                    = appFeedbackAnswerActivityFeedItem.getPackageId();
        String appName                                                = appFeedbackAnswerActivityFeedItem.getTitle();

        boolean hasOffer  = false;
        // Hidden on every bind; only formatUXForOther shows it again, and only when an offer
        // exists.
        earnText.setVisibility(View.GONE);

        // For the member's own answer no offer lookup runs, so hasOffer stays false.
        if(isActivityAboutMember) {
            messageHeader.setText(alraRelApplication.getString(R.string.you_liked_app, appName));
        } else {
            hasOffer = formatUXForOther(displayName, appName, appFeedbackAnswerActivityFeedItem.getPackageId());
        }

        // Button text precedence: an installed app gets the launch text; otherwise no offer gets
        // the get text; otherwise the try text already set in formatUXForOther stays. Example: an
        // app that is not installed with one matching offer keeps try_this_app.
        if(alraRelApplication.isAppInstalled(packageId)) {
            tryThisAppButton.setText(alraRelApplication.getString(R.string.launch_this_app));
        } else if (!hasOffer) {
            tryThisAppButton.setText(R.string.get_this_app);
        }

        handleCommentText(appFeedbackAnswerActivityFeedItem);
        // The listener is set again on each bind, so it targets the current item's package.
        tryThisAppButton.setOnClickListener(alraRelApplication.getActivityFeedHelper().getRecommendationOnClickListener(appFeedbackAnswerActivityFeedItem.getPackageId(), this));
        showFeedItem(activityFeedItemLayout);
    }
    /**
     * Sets the header for someone else's answer and, if offers exist for the package, fills the
     * earnings line and the try text; returns whether any offer was found.
     */
    private boolean formatUXForOther(String displayName, String appName, String packageId) {
        boolean hasOffers = false;

        // A blank contact name switches to the network variant, which names only the app.
        if(Strings.isBlank(displayName)) {
            messageHeader.setText(alraRelApplication.getString(R.string.network_liked_app_v2, appName));
        } else {
            messageHeader.setText(alraRelApplication.getString(R.string.liked_app, displayName, appName));
        }

        List<Offer> offers = alraRelApplication.getOfferDataSource().getOffersByPackageId(packageId);
        if(offers.size() > 0) {
            // Only the first offer in the list is used; its maximum compensation, narrowed to
            // float, is formatted with its currency code.
            Offer offer                 = offers.get(0);
            Float maxCompensation       = (float) offer.getMaxCompensation().doubleValue();
            String currencyCode         = offer.getCompensationCurrencyCode();
            String compensationString   = alraRelApplication.getStringFormatManager().formatAmount(maxCompensation, currencyCode);
            earnText.setText(alraRelApplication.getString(R.string.earn_up_to_with_amount, compensationString));
            earnText.setVisibility(View.VISIBLE);
            tryThisAppButton.setText(R.string.try_this_app);
            hasOffers = true;
        }

        return hasOffers;
    }
    private void handleCommentText(AppFeedbackAnswerActivityFeedItem appFeedbackAnswerActivityFeedItem) {
        String comment                              = appFeedbackAnswerActivityFeedItem.getComment();
        // A blank comment hides the footer; otherwise the comment is shown wrapped in double
        // quotes, so nice becomes "nice".
        if(Strings.isBlank(comment)) {
            messageFooter.setVisibility(View.GONE);
        } else {
            messageFooter.setVisibility(View.VISIBLE);
            messageFooter.setText("\"" + comment + "\"");
        }
    }
    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
