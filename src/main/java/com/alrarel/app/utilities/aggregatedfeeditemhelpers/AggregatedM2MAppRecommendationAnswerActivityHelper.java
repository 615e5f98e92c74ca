/*
 * Fills an activity feed card reporting that one or more members liked a recommended app. It
 * counts the distinct member ids and checks whether the signed-in member, whose id is read from
 * shared preferences, is among them. It takes the first phone number that resolves to a contact
 * name, and these facts choose the header wording. The footer first shows the tap-to-launch text.
 * A background task then checks whether the package is installed and, back on the activity's UI
 * thread, sets the final footer text and the click listener.
 */
package com.alrarel.app.utilities.aggregatedfeeditemhelpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AggregatedM2MAppRecommendationAnswerActivityViewHolder;
import com.alrarel.client.api.activityfeed.items.AggregatedM2MAppRecommendationAnswerActivityFeedItem;

import java.util.HashSet;
import java.util.List;

public class AggregatedM2MAppRecommendationAnswerActivityHelper {

    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;

    public AggregatedM2MAppRecommendationAnswerActivityHelper(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    public void populateFeedItem(final AggregatedM2MAppRecommendationAnswerActivityFeedItem activityFeedItem,
                                 final AggregatedM2MAppRecommendationAnswerActivityViewHolder viewHolder, final TextView messageHeader,
                                 final TextView messageFooter, final ActivityFeedItemLayout activityFeedItemLayout,
                                 final Activity activity){
        final String memberId = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, "");
        List<String> memberIds = activityFeedItem.getMemberIds();
        // Duplicate ids collapse, so the count is of distinct members. For example, ids [a, b, a]
        // give 2.
        HashSet<String> memberIdSet = new HashSet<String>(memberIds);
        boolean isActivityAboutMember = memberIdSet.contains(memberId);
        int numAggregated = memberIdSet.size();

        List<String> phoneNumbers = activityFeedItem.getPhoneNumbers();
        String friendName = "";
        // Stops at the first non-empty name. If none resolves, friendName keeps the last lookup's
        // result, and isNullOrEmpty treats null and "" alike.
        for(String phoneNumber: phoneNumbers){
            friendName = viewHolder.getContactNameByPhoneNumber(phoneNumber);
            if(!Strings.isNullOrEmpty(friendName)){
                break;
            }
        }

        activityFeedItemLayout.setMainImage(activityFeedItem.getAppIconUrl(), R.drawable.default_app_icon);
        activityFeedItemLayout.showSquaredImage();
        final String appName = activityFeedItem.getAppName();
        String messageHeaderString;
        if(isActivityAboutMember) {
            //Activity includes the member
            if(numAggregated > 2) {
                messageHeaderString = alraRelApplication.getString(
                        R.string.you_liked_app_aggregated_v2,
                        numAggregated - 1,
                        appName
                );
                messageHeader.setText(messageHeaderString);
            } else if (numAggregated == 2) {
                messageHeaderString = alraRelApplication.getString(
                        R.string.you_liked_app_aggregated_singular_v2,
                        appName
                );
                messageHeader.setText(messageHeaderString);
            }

        } else {
            //Activity is about other members only
            if(Strings.isNullOrEmpty(friendName)) {
                //None of them is in the member's contacts
                messageHeaderString = alraRelApplication.getString(
                        R.string.network_liked_app_aggregate_v2,
                        numAggregated,
                        appName
                );
                messageHeader.setText(messageHeaderString);
            } else {
                //At least one of them is in the member's contacts
                if(numAggregated > 2) {
                    // The named friend is one of the others, so numAggregated - 1 is the rest.
                    // With a single other member, neither branch sets the header.
                    messageHeaderString = alraRelApplication.getString(
                            R.string.liked_app_aggregated_v3,
                            friendName,
                            numAggregated - 1,
                            appName
                    );
                    messageHeader.setText(messageHeaderString);

                } else if (numAggregated == 2) {
                    messageHeaderString = alraRelApplication.getString(
                            R.string.liked_app_aggregated_singular_v2,
                            friendName,
                            appName
                    );
                    messageHeader.setText(messageHeaderString);
                }

            }
        }
        // Shown until the install check completes, which also matches the result for an installed
        // app.
        messageFooter.setText(alraRelApplication.getString(R.string.tap_to_launch_app));
        final String packageId = activityFeedItem.getPackageId();
        //Check install state in the background, then update the footer and click listener
        alraRelApplication.getThreadPoolManager().createWorkerTask("m2m_app_rec_feed_item_populate", new Runnable() {
            @Override
            public void run() {
                final boolean isPackageInstalled = alraRelApplication.isAppInstalled(packageId);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageFooter.setText(isPackageInstalled ?
                                alraRelApplication.getString(R.string.tap_to_launch_app) : alraRelApplication.getString(R.string.tap_to_try_app));
                        // This code attaches the click listener only here, after the install state
                        // is known.
                        activityFeedItemLayout.setOnClickListener(
                                alraRelApplication.getActivityFeedHelper().getRecommendationOnClickListener(packageId, viewHolder)
                        );
                    }
                });

            }
        });
    }
}
