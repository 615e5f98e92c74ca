/*
 * Fills an activity feed card for aggregated top-ups. It counts the distinct member ids and checks
 * whether the signed-in member is among them. It formats the compensation amount with its currency
 * code and finds the first phone number that maps to a contact name. These three facts pick one of
 * eight message strings, shown under a fixed top-up image.
 */
package com.alrarel.app.utilities.aggregatedfeeditemhelpers;

import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AggregatedTopUpActivityViewHolder;
import com.alrarel.client.api.activityfeed.items.AggregatedTopUpActivityFeedItem;

import java.util.HashSet;
import java.util.List;

public class AggregatedTopUpActivityHelper {

    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;

    public AggregatedTopUpActivityHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    public void populateFeedItem(final AggregatedTopUpActivityFeedItem activityFeedItem,
                                 final StringFormatManager stringFormatManager,
                                 final AggregatedTopUpActivityViewHolder viewHolder, final TextView messageTextView,
                                 final ActivityFeedItemLayout activityFeedItemLayout){
        // An empty default means a missing stored id matches only an empty id in the list.
        String memberId = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, "");
        List<String> memberIds = activityFeedItem.getMemberIds();
        // Duplicates collapse, so numAggregated counts distinct members. For example, [a, a, b]
        // gives 2.
        HashSet<String> memberIdSet = new HashSet<String>(memberIds);
        boolean isActivityAboutMember = memberIdSet.contains(memberId);
        // The amount is narrowed to float before formatting.
        float compensationAmount = (float)activityFeedItem.getCompensationAmount();
        String currencyCode = activityFeedItem.getCurrencyCode();
        int numAggregated = memberIdSet.size();
        String formattedAmount = stringFormatManager.formatAmount(compensationAmount, currencyCode, false);

        List<String> phoneNumbers = activityFeedItem.getPhoneNumbers();
        String friendName = "";
        // Keeps the first non-empty contact name. If none is found, friendName is the last
        // lookup's result, possibly null, which the emptiness check below handles.
        for(String phoneNumber: phoneNumbers){
            friendName = viewHolder.getContactNameByPhoneNumber(phoneNumber);
            if(!Strings.isNullOrEmpty(friendName)){
                break;
            }
        }

        activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.topup_submitted));
        activityFeedItemLayout.showSquaredImage();

        if(isActivityAboutMember) {
            //Activity includes the member
            if(numAggregated > 2) {
                // The member is counted in the set, so numAggregated - 1 is the number of others.
                // For example, 5 ids including the member shows 4 friends.
                messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_personal_aggregate_friend_message,
                        numAggregated - 1, formattedAmount));
            } else if (numAggregated == 2) {
                messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_personal_aggregate_friend_message_singular,
                        formattedAmount));
            } else {
                // The member's id is in the set, so this case means the set holds only the member.
                messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_personal_aggregate_message_just_you, formattedAmount));
            }
        } else {
            //Activity is about other members only
            if(Strings.isNullOrEmpty(friendName)) {
                //None of them is in the member's contacts
                if(numAggregated > 1){
                    // The member is not in the set, so the whole count is shown. This case also
                    // covers an empty id list.
                    messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_no_contact_aggregate_friend_message,
                            numAggregated, formattedAmount));
                }
                else{
                    messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_no_contact_aggregate_friend_message_singular,
                            formattedAmount));
                }
            } else {
                //At least one of them is in the member's contacts
                if(numAggregated > 2) {
                    // The named friend is one of the others, so numAggregated - 1 counts the
                    // remaining members. For example, 3 ids shows the friend plus 2.
                    messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_aggregate_friend_message,
                            friendName, numAggregated - 1,
                            formattedAmount));

                } else if (numAggregated == 2) {
                    messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_aggregate_friend_message_singular,
                            friendName, formattedAmount));
                } else {
                    // Reached with a single other member, who is the named contact.
                    messageTextView.setText(alraRelApplication.getString(R.string.top_up_activity_aggregate_message_just_one_other, friendName, formattedAmount));
                }
            }
        }
    }
}
