package com.alrarel.app.utilities.tabs;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.client.interfaces.CardViewItem;

/**
 * Grid fragment for the Apps and Games nav page.
 * <p/>
 * For some reason, fragments have to be public.
 * A fragment has to have an empty constructor or it gets a instantiation exceiption.
 */

public abstract class OffersGridSwipeRefreshPageFragment extends OffersSwipeRefreshPageFragment {
    public static final String TAG = "GridSwipeRefreshPageFragment";

    private int numColumns;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_offer_swipe_refresh, container, false);

        // Read each time the view is created; the span lookup reads this field when it runs.
        this.numColumns = alraRelApplication.getNewAppsGridHelper().getNumCols();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                container.getContext(), numColumns
        );

        // There are pseudo view types (hard-coded integers) in SupportRecyclerAdapter
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 takes one column; type 3 fills the whole row.
                switch (recyclerView.getAdapter().getItemViewType(position)) {
                    case CardViewItem.OFFER_CARD:
                        return 1;
                    case 3:
                        return numColumns;
                    default:
                        return 1; //use the default span size
                }
            }
        });

        // Fills swipeRefreshLayout and recyclerView from the view, so it must run before they are
        // used below.
        ButterKnife.bind(this, view);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(
                R.color.alrarel_red
        );

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOnScrollListener(toolbarManager.getHideShowToolbarListener());
        return view;
    }
}
