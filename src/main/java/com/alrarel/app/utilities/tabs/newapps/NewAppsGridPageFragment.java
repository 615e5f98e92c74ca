/*
 * Shows the new-apps tab as a grid of offer cards in a swipe-to-refresh list. populateRecyclerView
 * turns either the given offers or the helper's own data into a categorized card list, sets up the
 * list, picks an empty-state message and installs a fresh NewAppsGridAdapter. getNewAdapter
 * supplies an empty adapter for use before any offers arrive. After the view is created,
 * postCreateFragmentTask starts an auto-refresh.
 */
package com.alrarel.app.utilities.tabs.newapps;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.FragmentCreateActions;
import com.alrarel.app.utilities.tabs.OffersGridSwipeRefreshPageFragment;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.app.utilities.tutorial.TutorialHelper;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class NewAppsGridPageFragment extends OffersGridSwipeRefreshPageFragment implements FragmentCreateActions {

    public TutorialHelper.TutorialId getFragmentId() {
        return TutorialHelper.TutorialId.NEW_APPS_TAB;
    }

    public void populateRecyclerView(List<Offer> newApps) {
        // Without the application object nothing is built, and the list keeps whatever adapter it
        // already had.
        if(alraRelApplication != null){

            ToolbarManager mToolbarManager = alraRelApplication.getToolbarManager();

            if (mToolbarManager != null && mToolbarManager.getHideShowToolbarListener() != null) {
                mToolbarManager.getHideShowToolbarListener().onRefresh();
            }

            final List<CardViewItem> categorizedAppsList = new ArrayList<>();
            List<CardViewItem> categorizedNewAppsList = Lists.newArrayList();
            // A null or empty argument falls through to the helper's no-argument categorizeOffers
            // rather than producing an empty grid.
            if(newApps != null && !newApps.isEmpty()){
                categorizedNewAppsList = alraRelApplication.getNewAppsGridHelper().categorizeOffers(newApps);
            }
            else {
                categorizedNewAppsList = alraRelApplication.getNewAppsGridHelper().categorizeOffers();
            }
            int emptyMessageResId = R.string.no_new_apps;


            categorizedAppsList.addAll(categorizedNewAppsList);
            NewAppsGridAdapter newAppsAdapter = new NewAppsGridAdapter(alraRelApplication, categorizedAppsList);

            alraRelApplication.getNewAppsGridHelper().setUp(recyclerView);

            // When an auto-refresh is due, an empty list means the data is still loading, so the
            // message shown reads "loading" instead of "no new apps".
            if(isTimeToAutoRefresh()) {
                emptyMessageResId = R.string.loading_offers;
            }

            // The message is shown only when the categorized list is empty.
            setEmptyMessage(emptyMessageResId, categorizedNewAppsList.isEmpty());

            recyclerView.setAdapter(newAppsAdapter);
        }
    }

    @Override
    public void populateRecyclerView() {
        // Passing null sends the work to the no-argument categorizeOffers branch above.
        populateRecyclerView(null);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateFragmentView(inflater, container, savedInstanceState);
    }

    @Override
    public void postCreateFragmentTask() {
        autoRefresh();
    }

    /**
     * An empty list to show until the offers are loaded.
     */
    @Override
    protected RecyclerView.Adapter getNewAdapter() {
        return new NewAppsGridAdapter(alraRelApplication, new ArrayList<CardViewItem>());
    }
}
