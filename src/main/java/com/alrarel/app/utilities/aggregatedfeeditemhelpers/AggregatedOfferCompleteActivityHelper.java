/*
 * Fills one aggregated offer-completion feed card: it reads the stored member id and the item's
 * member ids, phone numbers, compensation and offer ids, and writes header text, footer text, an
 * icon and a click listener onto the views passed in. The header wording depends on whether the
 * current member is among the item's distinct members and on how many distinct members there are.
 * The footer depends on whether the offer's package is installed. The helper keeps no per-item
 * state, so one instance can populate many cards.
 */
package com.alrarel.app.utilities.aggregatedfeeditemhelpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AggregatedOfferCompleteActivityViewHolder;
import com.alrarel.client.api.activityfeed.items.AggregatedOfferCompleteActivityFeedItem;
import com.alrarel.client.model.Offer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AggregatedOfferCompleteActivityHelper {
    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;

    public AggregatedOfferCompleteActivityHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    public void populateFeedItem(AggregatedOfferCompleteActivityFeedItem item,
                                 StringFormatManager formatter,
                                 final AggregatedOfferCompleteActivityViewHolder viewHolder,
                                 TextView messageHeader,
                                 TextView messageFooter,
                                 ActivityFeedItemLayout clickableFrameLayout,
                                 final Activity activity) {
        // The current member's id is looked up in preferences; isPersonalActivity is true only
        // when that id appears among the item's member ids.
        final String myMemberId = sharedPreferences.getString("com.alrarel.app.id", "");
        List<String> memberIds = item.getMemberIds();
        // Duplicates are dropped before counting, so ids [A, A, B] give numberOfEntries 2, not 3.
        final Set<String> distinctMemberIds = new HashSet<String>(memberIds);
        final boolean isPersonalActivity = distinctMemberIds.contains(myMemberId);
        int numberOfEntries = distinctMemberIds.size();
        float compensation = (float) item.getTotalCompensation();
        String currencyCode = item.getCurrencyCode();
        String formattedCompensation = formatter.formatAmount(compensation, currencyCode, false);
        List<String> phones = item.getPhoneNumbers();
        String friendName = "";

        //fetch the contact name based on the phone numbers
        for (String phone : phones) {
            friendName = viewHolder.getContactNameByPhoneNumber(phone);
            if (!Strings.isBlank(friendName))
                break;
        }

        clickableFrameLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.check));

        String title = item.getTitle();

        //use the contact name if available, else display a generic message
        if(isPersonalActivity) {
            // numberOfEntries includes the current member here, so the message counts only the
            // others: members {me, A, B} pass 2. Exactly two means one other member and uses the
            // singular text, and one means only the current member.
            if (numberOfEntries > 2) {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_personal_aggregate_friend_message_v2, (numberOfEntries - 1), title, formattedCompensation));
            } else if (numberOfEntries == 2) {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_personal_aggregate_friend_message_singular_v2, title, formattedCompensation));
            } else {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_personal_message_v2, title, formattedCompensation));
            }
        } else {
            // Without a contact name, the full distinct count goes into the message because no one
            // is singled out. With a name, the named friend is subtracted, so 4 members pass 3
            // alongside the name.
            if (Strings.isBlank(friendName)) {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_no_contact_aggregate_friend_message_v2, numberOfEntries, title, formattedCompensation));
            } else if (numberOfEntries > 2) {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_aggregate_friend_message_v2, friendName, (numberOfEntries - 1), title, formattedCompensation));
            } else if (numberOfEntries == 2) {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_aggregate_friend_message_singular_v2, friendName, title, formattedCompensation));
            } else {
                messageHeader.setText(alraRelApplication.getString(R.string.offer_complete_activity_message_v2, friendName, title, formattedCompensation));
            }
        }

        // The footer invites launching when the offer's package is already installed on the
        // device, and trying it otherwise.
        if (alraRelApplication.isAppInstalled(item.getPackageId())) {
            messageFooter.setText(alraRelApplication.getString(R.string.offer_complete_subheader_tap_to_launch_v2, title));
        } else {
            messageFooter.setText(alraRelApplication.getString(R.string.offer_complete_subheader_tap_to_try_v2, title));
        }

        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        List<String> offerIds = item.getOfferIds();
        Offer offer = null;

        // Takes the first offer id the data source can resolve; offer stays null if none resolves.
        for (String offerId : offerIds) {
            offer = offerDataSource.getOfferByOfferId(offerId);
            if (offer != null) {
                break;
            }
        }


        clickableFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //display message that the offer is not available anymore
                if (activity != null && !activity.isFinishing()) {
                    viewHolder.fireClickCounter(alraRelApplication.getString(R.string.k4_offer_not_available),
                            null, null);
                    alraRelApplication.getToastHelper().showMessage(activity, R.string.dialog_referred_offer_not_available);
                }
            }
        });
    }
}
