/*
 * Feed row for an aggregated app-feedback item. It shows the app's logo and builds a header naming
 * the member, a known contact or the network, together with how many distinct members liked the
 * app. It shows an earn amount from the first matching offer, fills up to three comment slots, and
 * labels the call-to-action button by install and offer state. The header uses the item's member
 * ids and phones; the earn text and button use its package id; the comment slots use its comment
 * map. The button's click listener comes from the shared ActivityFeedHelper, and the row is
 * revealed last.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.AggregatedAppFeedbackAnswerActivityFeedItem;
import com.alrarel.client.model.Offer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AggregatedAppFeedbackAnswerActivityViewHolder extends ActivityFeedViewHolder {
    public static final String TAG = "AppFeedbackAskActivityViewHolder";

    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView messageHeader;
    @BindView(R.id.comment_container_1) LinearLayout commentContainerOne;
    @BindView(R.id.comment_container_2) LinearLayout commentContainerTwo;
    @BindView(R.id.comment_container_3) LinearLayout commentContainerThree;
    @BindView(R.id.try_this_app_button) Button tryThisAppButton;
    @BindView(R.id.offer_earn_text) TextView earnText;

    public AggregatedAppFeedbackAnswerActivityViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void populateFeedItem() {
        // get our feed item
        AggregatedAppFeedbackAnswerActivityFeedItem aggregatedAppFeedbackAnswerActivityFeedItem = (AggregatedAppFeedbackAnswerActivityFeedItem) activityFeedItem;

        // set the main image
        String appIconUrl = aggregatedAppFeedbackAnswerActivityFeedItem.getLogoUrl();
        activityFeedItemLayout.loadImageUrl(appIconUrl, R.drawable.default_app_icon);
        // The squared image mode set here is undone by resetImageViews.
        activityFeedItemLayout.showSquaredImage();

        String appName = aggregatedAppFeedbackAnswerActivityFeedItem.getTitle();

        ArrayList<String> memberIds = aggregatedAppFeedbackAnswerActivityFeedItem.getMemberIds();
        // memberId is the static id cached by setUp; while it is blank this matches only a blank
        // entry in the list.
        boolean isActivityAboutMember = memberIds.contains(memberId);
        Set<String> memberIdsSet = new HashSet<>(memberIds);
        // Duplicates are dropped before counting: ids A, B, A, C give 3.
        int numAggregated = memberIdsSet.size();
        List<String> phoneNumbers = aggregatedAppFeedbackAnswerActivityFeedItem.getMemberPhones();

        // The loop keeps the first phone that resolves to a non-blank contact name; if none does,
        // displayName keeps the last lookup's result, or stays empty when there are no phones.
        String displayName = "";
        for (String number : phoneNumbers) {
            displayName = getContactNameByPhoneNumber(number);
            if (!Strings.isBlank(displayName)) {
                break;
            }
        }

        // handle message header
        if (isActivityAboutMember) {
            // With the member among 3 distinct ids the aggregated text receives 2; with 2 or fewer
            // the singular text is used.
            if (numAggregated > 2) {
                messageHeader.setText(alraRelApplication.getString(R.string.you_liked_app_aggregated_v2, numAggregated - 1, appName));
            }
            else {
                messageHeader.setText(alraRelApplication.getString(R.string.you_liked_app_aggregated_singular_v2, appName));
            }
        }
        else {
            // Without a resolvable contact name the network text receives the full distinct count.
            if (Strings.isBlank(displayName)) {
                messageHeader.setText(alraRelApplication.getString(R.string.network_liked_app_aggregate_v2, (numAggregated), appName));
            }
            else {
                // A named contact with 3 distinct ids passes 2 as the count; with 1 or 2 ids the
                // singular text names only the contact.
                if (numAggregated > 2) {
                    messageHeader.setText(alraRelApplication.getString(R.string.liked_app_aggregated_v3, displayName, numAggregated - 1, appName));
                }
                else {
                    messageHeader.setText(alraRelApplication.getString(R.string.liked_app_aggregated_singular_v2, displayName, appName));
                }
            }
        }

        // add earn string
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        String packageId = aggregatedAppFeedbackAnswerActivityFeedItem.getPackageId();
        // The same offer list also decides the button label below.
        List<Offer> offers = offerDataSource.getOffersByPackageId(packageId);
        if (offers.size() > 0) {
            // Only the first offer's maximum compensation, converted to float, and its currency
            // are shown.
            Offer offer = offers.get(0);
            String earnTextString = alraRelApplication.getStringFormatManager().formatAmount((offer.getMaxCompensation().floatValue()), offer.getCompensationCurrencyCode());
            earnText.setText(alraRelApplication.getString(R.string.earn_up_to_with_amount, earnTextString));
            earnText.setVisibility(View.VISIBLE);
        }
        else {
            // Hidden explicitly so a holder bound again does not keep an earlier item's earn text.
            earnText.setVisibility(View.GONE);
        }

        // handle comments
        HashMap<String, String> comments = aggregatedAppFeedbackAnswerActivityFeedItem.getComments();
        handleComments(comments, isActivityAboutMember);

        // handle try app CTA button
        if (alraRelApplication.isAppInstalled(packageId)) {
            tryThisAppButton.setText(alraRelApplication.getString(R.string.launch_this_app));
        }
        else if(offers.size() > 0) {
            tryThisAppButton.setText(alraRelApplication.getString(R.string.try_this_app));
        }
        else {
            tryThisAppButton.setText(R.string.get_this_app);
        }
        // The listener is fetched on every bind with this item's package id and this holder.
        tryThisAppButton.setOnClickListener(alraRelApplication.getActivityFeedHelper().getRecommendationOnClickListener(packageId, this));

        showFeedItem(activityFeedItemLayout);
    }

    /**
     * Walks the HashMap keys in no defined order. The first two comments fill containers one and
     * two; every later comment overwrites container three. Containers are hidden first and made
     * visible as they are filled.
     */
    private void handleComments(HashMap<String, String> comments, boolean isActivityAboutMember) {
        // All three slots start hidden, so slots this item does not fill stay hidden even if the
        // holder showed more comments before.
        commentContainerOne.setVisibility(View.GONE);
        commentContainerTwo.setVisibility(View.GONE);
        commentContainerThree.setVisibility(View.GONE);
        // Keys are phone numbers, each mapped to that person's comment text.
        Set<String> numbers =  comments.keySet();
        int currentComment = 0;
        for (String number: numbers) {
            LinearLayout currentContainer;
            if (currentComment == 0) {
                currentContainer = commentContainerOne;
            }
            else if (currentComment == 1) {
                currentContainer = commentContainerTwo;
            }
            else {
               currentContainer = commentContainerThree;
            }

            // show the comment container view
            currentContainer.setVisibility(View.VISIBLE);

            String displayName = getContactNameByPhoneNumber(number);
            if (Strings.isBlank(displayName)) {
                // An unresolved number is labelled you when it equals the login number stored in
                // preferences, otherwise a friend.
                String mobileNumber = alraRelApplication.getSharedPreferences().getString("com.alrarel.appmember_login_number", "");
                if (number.equals(mobileNumber)) {
                    displayName = alraRelApplication.getString(R.string.you);
                }
                else {
                    displayName = alraRelApplication.getString(R.string.a_friend);
                }
            }

            // handle the comment
            TextView currentCommentTextView = (TextView) currentContainer.findViewById(R.id.comment_text);
            // Rendered as the name, a colon and the comment in double quotes, for example A
            // friend: "Great app".
            currentCommentTextView.setText(displayName + ": \"" + comments.get(number) + "\"");

            // handle the image
            String image =  getProfilePicUrlFromPhoneNumberOrProfile(number, isActivityAboutMember);
            ImageView currentImageView = (ImageView) currentContainer.findViewById(R.id.comment_image);
            TextView currentInitialsView = (TextView) currentContainer.findViewById(R.id.comment_initials);
            // A picture URL, or the you label, selects the picture view, loaded by Picasso with
            // the person placeholder and fitted to the view; the initials view is hidden.
            if ((image != null) || (displayName.equals(alraRelApplication.getString(R.string.you)))) {
                Picasso.with(alraRelApplication).load(image).placeholder(R.drawable.ic_action_person).fit().into(currentImageView);
                currentInitialsView.setVisibility(View.GONE);
                currentImageView.setVisibility(View.VISIBLE);
            }
            // show the default icon when no initials are available
            else if (Strings.isBlank(displayName) || displayName.equals(alraRelApplication.getString(R.string.a_friend)) || displayName.equals(alraRelApplication.getString(R.string.you))) {
                Picasso.with(alraRelApplication).load(R.drawable.ic_action_person).placeholder(R.drawable.ic_action_person).fit().into(currentImageView);
                currentInitialsView.setVisibility(View.GONE);
                currentImageView.setVisibility(View.VISIBLE);
            }
            else {
                // Otherwise the resolved contact name is drawn as initials by the row's layout
                // into this slot's initials view.
                activityFeedItemLayout.applyInitials(displayName, currentInitialsView);
                currentInitialsView.setVisibility(View.VISIBLE);
                currentImageView.setVisibility(View.GONE);
            }

            // The counter only picks the slot; it has no upper bound, as every index from 2 on
            // maps to container three.
            currentComment++;
        }
    }

    @Override
    public void resetImageViews() {
        // Returns the layout to the simple image mode after populateFeedItem switched it to the
        // squared image.
        activityFeedItemLayout.showSimpleImage();
    }

}
