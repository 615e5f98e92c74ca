/*
 * Finds which adapter positions of a RecyclerView are on screen and sends a view counter for each
 * offer shown there. setUp must run first, because both find methods read layoutManager and
 * recyclerView and return NO_POSITION while the manager is null. The find methods scan the
 * laid-out children from either end through findOneVisibleChild.
 * fireViewCountersForOnScreenItemsRewardsTab then walks the range between the two positions and
 * passes each Offer to fireOnScreenViewCounter, which picks the counter label and calls the
 * client.
 */
package com.alrarel.app.utilities;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.rewards.RewardsAdapter;
import com.alrarel.client.Client;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.Offer;

import java.util.List;

public class RecyclerViewHelper {

    public RecyclerView recyclerView;

    public RecyclerView.LayoutManager layoutManager;

    /**
     * The manager is captured at call time, so if the view later gets another layout manager,
     * setLayoutManager must be called to keep the two in step.
     */
    public void setUp(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public int findFirstVisibleItemPosition() {
        int firstVisibleItemPositionInt = RecyclerView.NO_POSITION;
        if (layoutManager != null) {
            // Passing completelyVisible false makes the scan return the first child that overlaps
            // the visible area at all.
            View firstVisibleItemView = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
            firstVisibleItemPositionInt = firstVisibleItemView == null ? RecyclerView.NO_POSITION
                    : recyclerView.getChildAdapterPosition(firstVisibleItemView);
        }
        return firstVisibleItemPositionInt;
    }

    public int findLastVisibleItemPosition() {
        int lastVisibleItemPositionInt = RecyclerView.NO_POSITION;
        if (layoutManager != null) {
            // Scans backwards from the last child; with no children the range is -1 to -1, nothing
            // is scanned and the result is NO_POSITION.
            View lastVisibleItemView = findOneVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
            lastVisibleItemPositionInt = lastVisibleItemView == null ? RecyclerView.NO_POSITION
                    : recyclerView.getChildAdapterPosition(lastVisibleItemView);
        }
        return lastVisibleItemPositionInt;
    }

    /**
     * Walks children from fromIndex toward toIndex, excluding toIndex, in either direction. It
     * returns the first child overlapping the padded visible span, or, when completelyVisible is
     * true, the first fully visible one, falling back to the first partial one if
     * acceptPartiallyVisible.
     */
    View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
                             boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // The direction comes from the bounds, so one loop serves both the forward and the
        // backward search.
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // Strict bounds: with start 0 and end 1000, a child from 950 to 1200 counts, but one
            // from -200 to 0 does not, because its end is not past start.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void fireViewCountersForOnScreenItemsRewardsTab(AlraRelApplication alraRelApplication) {
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            // The cast assumes the rewards-tab adapter; any other adapter type throws
            // ClassCastException here.
            RewardsAdapter adapter = (RewardsAdapter)recyclerView.getAdapter();
            int firstVisiblePosition = findFirstVisibleItemPosition();
            int lastVisibleItemPosition = findLastVisibleItemPosition();
            // Nothing fires unless both ends are found.
            // The loop includes both ends.
            if(firstVisiblePosition != RecyclerView.NO_POSITION && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                for(int i=firstVisiblePosition; i<=lastVisibleItemPosition; i++) {
                    CardViewItem cardViewItem = adapter.getItemAtPosition(i);
                    // Items that are not offers get no counter.
                    if(cardViewItem instanceof Offer) {
                        fireOnScreenViewCounter((Offer)cardViewItem, alraRelApplication);
                    }
                }
            }
        }
    }

    public void fireOnScreenViewCounter(Offer offer, AlraRelApplication alraRelApplication) {
        // Starts from the cpi label. An offer with CPE entries switches to cpe, and if any entry
        // id begins with "cpo_" it becomes cpo, whatever the entry order.
        String alraRelK3 = alraRelApplication.getString(R.string.k3_cpi);

        if (offer.hasCpeOffers()) {
            alraRelK3 = alraRelApplication.getString(R.string.k3_cpe);
            List<CpeOffer> cpo_cpes = offer.getCpeList();
            if (cpo_cpes != null) {
                for (CpeOffer cpe : cpo_cpes) {
                    if (cpe != null && cpe.getOfferId() != null && cpe.getOfferId().startsWith("cpo_")) {
                        alraRelK3 = alraRelApplication.getString(R.string.k3_cpo);
                    }
                }
            }
        }

        Client client = alraRelApplication.getAlraRelClient();
        client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_offers),
                1, alraRelApplication.getString(R.string.k2_view_on_screen), alraRelK3, offer.getOfferId());
    }
}
