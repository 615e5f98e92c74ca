/*
 * Shows a list of CardViewItem objects as rows of a RecyclerView. getItemViewType reads each
 * item's own type, onCreateViewHolder inflates a layout for that type, and onBindViewHolder hands
 * the item and its holder to the application's RewardsHelper to fill in. The adapter keeps the
 * list it was given by reference: getDataset returns that same list, which the helper walks to
 * collapse other offer cards, and removeItemAtPosition edits it and notifies the view. Positions
 * outside the list map to type -1 and a blank holder.
 */
package com.alrarel.app.utilities.tabs.rewards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.rewards.models.Header;
import com.alrarel.app.utilities.tabs.rewards.view.PromoCardViewItem;
import com.alrarel.app.utilities.tabs.rewards.view.RewardsView;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.Offer;

import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsView.RewardsViewHolder> {

    /**
     * The caller's list is stored as is, so removals here change it for anyone else holding it.
     */
    private List<CardViewItem> dataset;
    private AlraRelApplication alraRelApplication;

    /**
     * Payload binds get no separate handling: the base RecyclerView.Adapter implementation
     * forwards to the two-argument onBindViewHolder below, so payloads are ignored.
     */
    @Override
    public void onBindViewHolder(RewardsView.RewardsViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public RewardsAdapter(AlraRelApplication alraRelApplication, List<CardViewItem> dataset) {
        this.alraRelApplication = alraRelApplication;
        this.dataset = dataset;
    }

    @Override
    public RewardsView.RewardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RewardsView.RewardsViewHolder holder;
        View v;
        // viewType comes from getItemViewType; -1 or any type not listed gets a plain empty View.
        // NO_OFFERS_CARD gets a layout here but has no case in onBindViewHolder, so it is shown as
        // inflated.
        switch (viewType) {
            case CardViewItem.OFFER_CARD: // app card
                // attachToRoot is false because RecyclerView attaches the row itself.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_rewards_item, parent, false);
                holder = new RewardsView.AppViewHolder(v);
                break;
            case CardViewItem.REWARDS_HEADER: // header
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_rewards_header_item, parent, false);
                holder = new RewardsView.HeaderViewHolder(v);
                break;
            case CardViewItem.PROMO_CARD: // promo card
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_promo_item, parent, false);
                holder = new RewardsView.PromoViewHolder(v);
                break;
            case CardViewItem.NO_OFFERS_CARD: // no offers available
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_no_offers_item, parent, false);
                holder = new RewardsView.NoRewardsViewHolder(v);
                break;
            default:
                holder = new RewardsView.BlankViewHolder(new View(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RewardsView.RewardsViewHolder viewHolder, int position) {
        CardViewItem viewItem = dataset.get(position);
        RewardsHelper rewardsHelper = alraRelApplication.getRewardsHelper();
        // The expand callback is set for every expandable holder before the type-specific populate
        // call, using the item at this position.
        if (viewHolder instanceof RewardsView.ExpandableRewardsViewHolder) {
            RewardsView.ExpandableRewardsViewHolder expandableRewardsViewHolder =
                    (RewardsView.ExpandableRewardsViewHolder) viewHolder;
            expandableRewardsViewHolder.setExpandCallback(viewItem);
        }
        // The casts below assume the holder was created for this same view type; an item whose
        // type does not match its class would throw ClassCastException.
        switch (getItemViewType(position)) {
            case CardViewItem.OFFER_CARD: // app card
                rewardsHelper.populateAppCardView((RewardsView.AppViewHolder) viewHolder, (Offer) viewItem);

                // View counters fire on each offer-card bind, but only while the tabs manager
                // reports the rewards tab as the current page.
                int page = alraRelApplication.getTabsManager().getCurrentPage();
                if (page == TabsData.REWARDS.getPosition()) {
                    rewardsHelper.fireViewCountersForOnScreenItemsRewardsTab(alraRelApplication);
                }
                break;
            case CardViewItem.REWARDS_HEADER: // header
                rewardsHelper.populateHeaderView((RewardsView.HeaderViewHolder) viewHolder, (Header) viewItem);
                break;
            case CardViewItem.PROMO_CARD: // promo card
                rewardsHelper.populatePromoCardView((RewardsView.PromoViewHolder) viewHolder,
                        (PromoCardViewItem) viewItem);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RewardsView.RewardsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Reapplies the holder's own expanded flag when it leaves the window, passing true so
        // expandItem treats it as a repopulation rather than a fresh expand.
        if (holder instanceof RewardsView.ExpandableRewardsViewHolder) {
            RewardsView.ExpandableRewardsViewHolder expandableViewHolder = (RewardsView.ExpandableRewardsViewHolder) holder;
            if (expandableViewHolder.isExpanded()) {
                /*
                 * The holder was once expanded, make sure the UI reflects that the holder is still expanded.
                 * */
                RewardsHelper.expandItem(expandableViewHolder, true);
            } else {
                /*
                 * At this point if the holder shouldn't be expanded, make sure the UI is in a Collapsed State.
                 * */
                RewardsHelper.collapseItem((RewardsView.ExpandableRewardsViewHolder) holder);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null items both yield -1; for example, position 5 in a 5-item
        // list returns -1, which onCreateViewHolder turns into a blank holder.
        try {
            CardViewItem viewItem = dataset.get(position);
            if (viewItem != null) {
                return viewItem.getItemViewType();
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Returns null instead of throwing when position is outside the list.
     */
    public CardViewItem getItemAtPosition(final int position) {
        CardViewItem item = null;
        try {
            item = dataset.get(position);
        } catch (IndexOutOfBoundsException ignored) {
        }
        return item;
    }

    public void removeItemAtPosition(final int position) {

        // Negative positions, such as -1 from getAdapterPosition on a holder no longer in the
        // adapter, and positions past the end are ignored without notifying.
        if (position >= 0 && dataset != null && dataset.size() > position) {
            dataset.remove(position);
            notifyItemRemoved(position);
            // Later items shift up by one and are rebound. The count passed is the new size minus
            // position, which covers every item after position; removing index 2 from 6 items passes 3.
            notifyItemRangeChanged(position, dataset.size() - position);
        }
    }

    public List<CardViewItem> getDataset() {
        return dataset;
    }

}
