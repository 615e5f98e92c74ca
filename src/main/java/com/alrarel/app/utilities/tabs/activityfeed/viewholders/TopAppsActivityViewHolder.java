package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.TopAppsActivity;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.TopAppsActivityFeedItem;

import java.util.Collections;
import java.util.List;

/**
 * View holder for the top apps feed item; clicking it opens the top apps screen.
 *
 */
public class TopAppsActivityViewHolder extends ActivityFeedViewHolder {

    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;

    @BindView(R.id.message_header)
    TextView messageHeader;

    @BindView(R.id.message_footer)
    TextView messageFooter;


    public TopAppsActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Should be called after calling the constructor for this class
     */
    @Override
    public void populateFeedItem() {

        activityFeedItemLayout.setMainImage(R.drawable.red_star_large, R.drawable.ic_action_person);
        messageHeader.setText(alraRelApplication.getString(R.string.your_top_apps));
        List<String> appNames = getTopAppNames(((TopAppsActivityFeedItem) activityFeedItem), alraRelApplication);
        // Shuffling mutates the list from getTopAppNames, so each bind shows a random pair of app
        // names.
        Collections.shuffle(appNames);
        // The footer needs at least two names: the feed item must supply two non-null app names, or
        // two package ids that resolve to names. Otherwise the footer is left empty.
        if (appNames.size() >= 2) {
            messageFooter.setText(alraRelApplication.getString(R.string.top_apps_feed_item_subheader, appNames.get(0), appNames.get(1)));
        } else {
            messageFooter.setText(null);
        }
        activityFeedItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fireClickCounter(null, null, null);
                // The click is counted even when no live activity exists. The screen opens only
                // from an activity, so no new-task flag is needed.
                if (activity != null && !activity.isFinishing()) {
                    Intent topAppsIntent = new Intent(activity.getApplicationContext(), TopAppsActivity.class);
                    activity.startActivity(topAppsIntent);
                }
            }
        });
        showFeedItem(activityFeedItemLayout);
    }

    /**
     * App names take priority. When they are present the package ids are ignored, and null entries
     * from either source are dropped, so the list can be shorter than the input.
     */
    public static List<String> getTopAppNames(TopAppsActivityFeedItem topAppsActivityFeedItem, AlraRelApplication alraRelApplication) {

        List<String> toRet = Lists.newArrayList();
        if (topAppsActivityFeedItem.hasAppNames()) {
            for (String string : topAppsActivityFeedItem.getAppNames()) {
                if (string != null)
                    toRet.add(string);
            }
        } else {
            // Fall back to resolving app names from the package ids
            for (String packageId : topAppsActivityFeedItem.getPackageIds()) {
                String appName = alraRelApplication.getAppUsageManager().getAppNameFromPackageId(packageId);
                if (appName != null)
                    toRet.add(appName);
            }
        }
        return toRet;
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
