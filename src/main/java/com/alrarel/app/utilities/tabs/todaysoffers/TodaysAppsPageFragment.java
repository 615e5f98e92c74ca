/*
 * Builds the Today's Apps list. It takes the active offers, or falls back to the stored offers
 * queried with "max_compensation". It sums their maximum compensation into a Header, then gives
 * the header and the offers to a TodaysAppsAdapter on the recycler view. The single-list and
 * no-argument overloads pass their input on as nulls to the two-list version.
 * postCreateFragmentTask starts an auto refresh once the fragment exists.
 */
package com.alrarel.app.utilities.tabs.todaysoffers;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.FragmentCreateActions;
import com.alrarel.app.utilities.tabs.OffersSwipeRefreshPageFragment;
import com.alrarel.app.utilities.tabs.todaysoffers.models.Header;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;

import java.util.List;

public class TodaysAppsPageFragment extends OffersSwipeRefreshPageFragment implements FragmentCreateActions {
    @Override
    public void populateRecyclerView(List<Offer> activeOfferList, List<Offer> attentionNeededOfferList){
        List<Offer> offerList = activeOfferList;
        // Stop early without an application, since the toolbar manager, helper and adapter below
        // all come from it or need it.
        if(alraRelApplication == null)
            return;
        // A null or empty list falls back to every stored offer of any status, queried with
        // "max_compensation".
        if(offerList == null || offerList.isEmpty()){
            offerList = offerDataSource.getAllOffersByStatus(OfferStatus.ALL, "max_compensation");
        }

        ToolbarManager toolbarManager = alraRelApplication.getToolbarManager();

        if (toolbarManager != null){
            if (toolbarManager.getHideShowToolbarListener() != null){
                toolbarManager.getHideShowToolbarListener().onRefresh();
            }
        }

        // Total of each offer's maximum compensation; for example 0.5 + 1.75 + 2.0 gives 4.25,
        // which the next step floors to 4.
        double earnPotential = 0.00;
        for (Offer offer: offerList) {
            earnPotential += offer.getMaxCompensation();
        }

        // Totals above 1 drop their fraction, while totals of 1 or less keep it, so 0.75 stays
        // 0.75. This is the same rule TodaysAppsHelper uses for each card's amount.
        if(earnPotential > 1.0)
            earnPotential = Math.floor(earnPotential);

        String currencyCode = "";

        // The header shows the first offer's currency for the whole sum, and stays empty when
        // there are no offers.
        if(offerList.size() > 0){
            currencyCode = offerList.get(0).getCompensationCurrencyCode();
        }

        List<CardViewItem> todaysAppViewItems = Lists.newArrayList();
        todaysAppViewItems.add(new Header(earnPotential, currencyCode));
        todaysAppViewItems.addAll(offerList);

        // A list holding only the header means there are no offers, so the header is removed and
        // the isEmpty check below can show the empty message.
        if(todaysAppViewItems.size() == 1){
            todaysAppViewItems.remove(0);
        }

        TodaysAppsAdapter mAdapter = new TodaysAppsAdapter(alraRelApplication, todaysAppViewItems);

        alraRelApplication.getTodaysAppsHelper().setUp(recyclerView);

        // While an auto refresh is due, the empty message says offers are loading instead of
        // saying there are no new apps.
        int emptyMessageResource = isTimeToAutoRefresh() ? R.string.loading_offers : R.string.no_new_apps;
        setEmptyMessage(emptyMessageResource, todaysAppViewItems.isEmpty());

        if(!isTimeToAutoRefresh()){
            showNoOffersReferralPrompt(false);
        }

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void populateRecyclerView(List<Offer> offerList) {
        populateRecyclerView(offerList, null);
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
        // Starts with an empty adapter until populateRecyclerView replaces it with one holding the
        // header and offers.
        return new TodaysAppsAdapter(alraRelApplication, Lists.newArrayList());
    }

    @Override
    public void postCreateFragmentTask() {
        autoRefresh();
    }
}
