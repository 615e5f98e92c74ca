package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class M2MReferreeJoinedActivityViewHolder$$ViewInjector
{

    /**
     * Finds the layout, header and footer in source and assigns them to target. findRequiredView
     * throws when any of them is missing.
     */
    public static void inject(ButterKnife.Finder finder, M2MReferreeJoinedActivityViewHolder target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'");
        target.activityFeedItemLayout = (ActivityFeedItemLayout)view;
        view = finder.findRequiredView(source, R.id.message_header, "field 'messageHeader'");
        target.messageHeader = (TextView)view;
        view = finder.findRequiredView(source, R.id.message_footer, "field 'messageFooter'");
        target.messageFooter = (TextView)view;
    }

    /**
     * Nulls the three view references held by target.
     */
    public static void reset(M2MReferreeJoinedActivityViewHolder target)
    {
        target.activityFeedItemLayout = null;
        target.messageHeader = null;
        target.messageFooter = null;
    }
}
