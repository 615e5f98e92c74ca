package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class M2MAppRecommendationAskActivityViewHolder_ViewBinding<T extends M2MAppRecommendationAskActivityViewHolder> implements Unbinder
{
    protected T target;

    /**
     * Looks up the layout, message and both buttons inside source and assigns them to target.
     * findRequiredView throws if an id is absent.
     */
    public M2MAppRecommendationAskActivityViewHolder_ViewBinding(T target, Finder finder, Object source)
    {
        this.target = target;
        View view;
        view = finder.findRequiredView(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'");
        target.activityFeedItemLayout = (ActivityFeedItemLayout)view;
        view = finder.findRequiredView(source, R.id.message, "field 'message'");
        target.message = (TextView)view;
        view = finder.findRequiredView(source, R.id.positive_button, "field 'positiveButton'");
        target.positiveButton = (Button)view;
        view = finder.findRequiredView(source, R.id.negative_button, "field 'negativeButton'");
        target.negativeButton = (Button)view;
    }

    /**
     * Clears every bound view reference on target.
     */
    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.activityFeedItemLayout = null;
        target.message = null;
        target.positiveButton = null;
        target.negativeButton = null;
        this.target = null;
    }
}
