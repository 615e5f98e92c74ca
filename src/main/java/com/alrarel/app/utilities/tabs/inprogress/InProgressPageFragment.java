package com.alrarel.app.utilities.tabs.inprogress;

import android.support.v7.widget.RecyclerView;

import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.OffersSwipeRefreshPageFragment;
import com.alrarel.app.utilities.tutorial.TutorialHelper;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.MemberCampaignStatus;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;

import java.util.ArrayList;
import java.util.List;

public class InProgressPageFragment extends OffersSwipeRefreshPageFragment {

    public TutorialHelper.TutorialId getFragmentId() {
        return TutorialHelper.TutorialId.IN_PROGRESS_TAB;
    }

    /**
     * Populate RecyclerView with the given offers
     *
     * @param offers the offers to show; if null or empty, the started offers
     * are retrieved from the database
     */
    @Override
    public void populateRecyclerView(List<Offer> offers) {
        // Does nothing while alraRelApplication is null.
        if(alraRelApplication != null) {
            List<CardViewItem> inProgressCards = new ArrayList<>();
            // Null or empty input falls back to STARTED offers from the database, so an empty list
            // after this means none are started either.
            if(offers == null || offers.isEmpty()) {
                offers = alraRelApplication.getOfferDataSource().getAllOffersByStatus(OfferStatus.STARTED);
            }
            inProgressCards.addAll(offers);
            RecyclerView.Adapter<InProgressAdapter.InProgressViewHolder> inProgressAdapter = new InProgressAdapter(alraRelApplication, inProgressCards,dataUsageManager);
            // The message shows only when no offers remain, and reads as loading while an auto
            // refresh is due.
            setEmptyMessage(isTimeToAutoRefresh() ? R.string.loading_offers : R.string.no_in_progress_apps, offers.isEmpty());
            // The tab badge counts only offers not completed, while every offer, completed or not,
            // is still listed.
            int in_progress_size = 0;
            for (int i = 0; i < offers.size(); i++) {
                Offer offer = offers.get(i);
                boolean isCompleted = offer.inCompletedState() && (!MemberCampaignStatus.IN_PROGRESS.equals(offer.getMemberCampaignStatus()));//offers with an "In Progress" campaign status are not treated as completed
                if (!isCompleted) {
                    in_progress_size++;
                }
            }
            tabsManager.setTabNotificationCount(this, in_progress_size);
            recyclerView.setAdapter(inProgressAdapter);
        }
    }

    @Override
    public void populateRecyclerView() {
        // Passing null takes the database path.
        populateRecyclerView(null);
    }

    /**
     * An empty list to show until the offers are loaded.
     */
    @Override
    protected RecyclerView.Adapter getNewAdapter() {
        return new InProgressAdapter(alraRelApplication, new ArrayList<CardViewItem>(), alraRelApplication.getDataUsageManager());
    }
}
