/*
 * Builds the rewards list for the page. The one- and no-argument populateRecyclerView overloads
 * pass nulls into the two-argument version. That version picks the offers, prepends a Header when
 * there are any, wraps them in a new RewardsAdapter and points the application's shared
 * RewardsHelper at this fragment's RecyclerView. It then sets the empty message and either
 * auto-refreshes or shows the referral prompt, and sets the adapter on the RecyclerView last.
 */
package com.alrarel.app.utilities.tabs.rewards;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.FragmentCreateActions;
import com.alrarel.app.utilities.tabs.OffersSwipeRefreshPageFragment;
import com.alrarel.app.utilities.tabs.rewards.models.Header;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;

import java.util.ArrayList;
import java.util.List;

public class RewardsPageFragment extends OffersSwipeRefreshPageFragment implements FragmentCreateActions {

    @Override
    public void populateRecyclerView(List<Offer> availableOffers, List<Offer> startedOffers) {
        // Without the application, nothing is built and the current adapter stays.
        if (alraRelApplication != null) {
            // Null or empty input falls back to all stored offers ordered by max_compensation.
            // startedOffers is never used here.
            if (availableOffers == null || availableOffers.isEmpty()) {
                availableOffers = offerDataSource.getAllOffersByStatus(OfferStatus.ALL, "max_compensation");
            }

            ToolbarManager toolbarManager = alraRelApplication.getToolbarManager();
            if (toolbarManager != null && toolbarManager.getHideShowToolbarListener() != null) {
                toolbarManager.getHideShowToolbarListener().onRefresh();
            }

            List<CardViewItem> rewardsViewItems = new ArrayList<>();
            // Checked after the fallback; if stored offers are empty too, the adapter gets an
            // empty list with no Header.
            final boolean hasAvailableOffers = !availableOffers.isEmpty();

            if (hasAvailableOffers) {
                rewardsViewItems.add(new Header());
                rewardsViewItems.addAll(availableOffers);
            }

            RewardsAdapter rewardsAdapter = new RewardsAdapter(alraRelApplication, rewardsViewItems);

            // The helper is shared across the application, so setUp runs on every populate with
            // this fragment's RecyclerView, before the new adapter is attached.
            final RewardsHelper rewardsHelper = alraRelApplication.getRewardsHelper();

            rewardsHelper.setUp(recyclerView);

            final boolean shouldAutoRefresh = isTimeToAutoRefresh();
            // The empty message says loading when an auto refresh is due and no new rewards
            // otherwise; the second argument passes whether the list is empty.
            setEmptyMessage((shouldAutoRefresh) ? R.string.loading_rewards : R.string.no_new_rewards, !hasAvailableOffers);

            if (!shouldAutoRefresh) {
                showNoOffersReferralPrompt(false);
            } else {
                autoRefresh();
            }

            recyclerView.setAdapter(rewardsAdapter);
        }
    }

    @Override
    public void populateRecyclerView(List<Offer> availableOffers) {
        populateRecyclerView(availableOffers, null);
    }

    @Override
    public void populateRecyclerView() {
        populateRecyclerView(null, null);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateFragmentView(inflater, container, savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter getNewAdapter() {
        // Returns an adapter over a new empty list, which shows no rows.
        return new RewardsAdapter(alraRelApplication, new ArrayList<CardViewItem>());
    }

    @Override
    public void postCreateFragmentTask() {
        // Balance data is refreshed only for e-wallet users.
        if (alraRelApplication.getEWalletHelper().isEWalletUser()) {
            alraRelApplication.getBalanceManager().updateBalanceData();
        }
    }
}
