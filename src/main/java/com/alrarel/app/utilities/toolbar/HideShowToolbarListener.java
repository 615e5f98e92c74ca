/*
 * Hides or shows the toolbar of a ToolbarManager as a RecyclerView scrolls. It sums pixel scroll
 * deltas that move against the toolbar's current state and compares that sum, converted to dp,
 * with two thresholds. The sum resets after each switch, on an abrupt reversal, and on onRefresh.
 */
package com.alrarel.app.utilities.toolbar;

import android.support.v7.widget.RecyclerView;

public class HideShowToolbarListener extends RecyclerView.OnScrollListener {

    private int HIDE_THRESHOLD = 60;
    private int SHOW_THRESHOLD = 40;
    private ToolbarManager toolbarManager;
    private int scrolledDistance = 0;

    public HideShowToolbarListener(ToolbarManager toolbarManager) {
        this.toolbarManager = toolbarManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        float density = toolbarManager.getAlraRelApplication().getResources().getDisplayMetrics().density;
        boolean toolbarVisible = toolbarManager.isToolbarVisible();
        // The sum checked here comes from earlier events, before this dy is added. For example,
        // with density 2, a sum of 130 px gives 65 dp, which is past the default 60, so the
        // toolbar hides.
        if ((scrolledDistance / density) > HIDE_THRESHOLD && toolbarVisible) {
            toolbarManager.hideToolbar();
            scrolledDistance = 0;
        }
        else if ((scrolledDistance / density) < -SHOW_THRESHOLD && !toolbarVisible){
            toolbarManager.showToolbar();
            scrolledDistance = 0;
        }
        // Only downward scroll while visible, or upward scroll while hidden, counts toward the
        // sum.
        if ((toolbarVisible && dy > 0) || (!toolbarVisible && dy < 0)) {
            scrolledDistance += dy;
        }
        if (scrolledDistance > 0 && dy < -10) {
            // someone tried to really quickly scroll in the other direction (direction error)
            scrolledDistance = 0;
        }
        else if (scrolledDistance < 0 && dy > 10) {
            scrolledDistance = 0;
        }
    }

    public void setHideThreshold(int n) {
        this.HIDE_THRESHOLD = n;
    }

    public void setShowThreshold(int n) {
        this.SHOW_THRESHOLD = n;
    }

    public void onRefresh() {
        toolbarManager.showToolbar();
        scrolledDistance = 0;
    }
}
