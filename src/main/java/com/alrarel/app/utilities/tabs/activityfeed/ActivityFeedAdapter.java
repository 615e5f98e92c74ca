/*
 * Binds a list of activity feed items to a RecyclerView and picks a view holder class and layout
 * from each item's type id. getItemViewType maps an item to its type id, or -1 for a null item.
 * onCreateViewHolder turns that id back into an enum constant and inflates the matching layout.
 * onBindViewHolder hands the item, the application and this adapter to the holder, which then
 * fills its view. removeActivityItem deletes from the same list the adapter reads, notifies the
 * RecyclerView, and asks the application's feed helper to update the empty-state message.
 */
package com.alrarel.app.utilities.tabs.activityfeed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AdminInterventionActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AggregatedAppFeedbackAnswerActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AggregatedOfferCompleteActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AirtimeGiftingActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AppFeedbackAnswerActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.AppFeedbackAskActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.BlankActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.CheckInCompleteActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.ColdStartCountryCompletesActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.ColdStartCountryTopUpsActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.MessageActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.OfferCompleteActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.ReferralCompleteActivityViewHolder;
import com.alrarel.app.utilities.tabs.activityfeed.viewholders.TopUpActivityViewHolder;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;
import com.alrarel.client.api.activityfeed.ActivityFeedItemType;

import java.util.List;

public class ActivityFeedAdapter extends RecyclerView.Adapter<ActivityFeedViewHolder> {
    private AlraRelApplication alraRelApplication;
    /**
     * The caller's list is kept by reference, so removeActivityItem also shortens the list the
     * caller holds.
     */
    private List<ActivityFeedItem> activityFeedItems;

    public ActivityFeedAdapter(AlraRelApplication alraRelApplication, List<ActivityFeedItem> activityFeedItems) {
        this.alraRelApplication = alraRelApplication;
        this.activityFeedItems = activityFeedItems;

        // Clears the static memberId shared by every ActivityFeedViewHolder. ActivityFeedHelper
        // builds a new adapter each time it shows a list, so this reset runs on every
        // repopulation.
        ActivityFeedViewHolder.memberId = null;
    }

    @Override
    public ActivityFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Fallback holder over an empty View. It is returned when the id maps to no enum constant
        // (for example the -1 used for null items) or to a constant with no case in the switch, so
        // the method never returns null.
        ActivityFeedViewHolder holder = new BlankActivityViewHolder(new View(parent.getContext()));
        // viewType is the value produced by getItemViewType for some position.
        ActivityFeedItemType activityFeedItemType = ActivityFeedItemType.getEnumConstant(viewType);

        if (activityFeedItemType != null) {
            // Most types share the head_and_sub layout, the two cold-start types share the simple
            // layout, and the feedback and message types each have their own. Layouts are inflated
            // with attachToRoot false because the RecyclerView attaches item views itself.
            switch(activityFeedItemType) {
                case TOP_UP_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_head_and_sub, parent, false);
                    holder = new TopUpActivityViewHolder(v);
                    break;
                case OFFER_COMPLETE_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_head_and_sub, parent, false);
                    holder = new OfferCompleteActivityViewHolder(v);
                    break;
                case AGGREGATED_OFFER_COMPLETE_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_head_and_sub, parent, false);
                    holder = new AggregatedOfferCompleteActivityViewHolder(v);
                    break;
                case COLD_START_COUNTRY_TOP_UP_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_simple, parent, false);
                    holder = new ColdStartCountryTopUpsActivityViewHolder(v);
                    break;
                case COLD_START_COUNTRY_COMPLETES_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_simple, parent, false);
                    holder = new ColdStartCountryCompletesActivityViewHolder(v);
                    break;
                case AIRTIME_GIFTING_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_head_and_sub, parent, false);
                    holder = new AirtimeGiftingActivityViewHolder(v);
                    break;
                case APP_FEEDBACK_ASK_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_app_feedback_ask_feed_item, parent, false);
                    holder = new AppFeedbackAskActivityViewHolder(v);
                    break;
                case APP_FEEDBACK_ANSWER_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_app_feedback_answer_feed_item, parent, false);
                    holder = new AppFeedbackAnswerActivityViewHolder(v);
                    break;
                case AGGREGATED_APP_FEEDBACK_ANSWER_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_aggregated_app_feedback_answer_feed_item, parent, false);
                    holder = new AggregatedAppFeedbackAnswerActivityViewHolder(v);
                    break;
                case ADMIN_INTERVENTION_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_head_and_sub, parent, false);
                    holder = new AdminInterventionActivityViewHolder(v);
                    break;
                case CHECK_IN_COMPLETE_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_head_and_sub, parent, false);
                    holder = new CheckInCompleteActivityViewHolder(v);
                    break;
                case REFERRAL_COMPLETE_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_item_head_and_sub, parent, false);
                    holder = new ReferralCompleteActivityViewHolder(v);
                    break;
                case MESSAGE_BUTTON_ACTIVITY:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.template_activity_feed_message_button_simple, parent, false);
                    holder = new MessageActivityViewHolder(v);
                    break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ActivityFeedViewHolder holder, int position) {
        // Holders are recycled across positions, so each bind runs three steps in order. setUp
        // first gives the holder the item, the application and this adapter. The image views are
        // then reset, and only then does populateFeedItem fill the view.
        ActivityFeedItem activityFeedItem = activityFeedItems.get(position);
        holder.setUp(alraRelApplication, activityFeedItem, this);
        holder.resetImageViews();
        holder.populateFeedItem();
    }

    @Override
    public int getItemCount() {
        return this.activityFeedItems.size();
    }

    /**
     * Returns the type id of the feed item's ActivityFeedItemType.
     *
     * @param position Position of the feed item
     * @return -1 if the item at the position is null, else the type id of the item.
     */
    @Override
    public int getItemViewType(int position) {
        // No bounds check is made here; position comes from the RecyclerView and is within
        // getItemCount.
        ActivityFeedItem activityFeedItem = this.activityFeedItems.get(position);

        // For example, a null entry at position 3 yields -1, and onCreateViewHolder then falls
        // back to a BlankActivityViewHolder.
        return (activityFeedItem != null) ?
                activityFeedItem.getActivityFeedItemType().getType() : -1;
    }

    /**
     * Returns false when adapterPosition is outside the list. List.remove throws
     * IndexOutOfBoundsException before notifyItemRemoved runs, and the catch swallows it. For
     * example, with 2 items, position 5 or RecyclerView.NO_POSITION (-1) changes nothing and
     * returns false.
     */
    public boolean removeActivityItem(int adapterPosition) {
        boolean itemRemoved = false;
        try {
            this.activityFeedItems.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            // Re-evaluates the empty message against the shortened list, so removing the last item
            // makes the message visible.
            alraRelApplication.getActivityFeedHelper().showEmptyMessage(activityFeedItems);
            itemRemoved = true;
        } catch (IndexOutOfBoundsException ex) {
        }

        return itemRemoved;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     * ActivityFeedHelper.getOnScreenItems calls this for each visible position.
     */
    public ActivityFeedItem getItemAtPosition(int position) {
        return this.activityFeedItems.get(position);
    }
}
