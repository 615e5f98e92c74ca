package com.alrarel.app.activities;

import android.support.v4.widget.ad;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;

/** An Injector for InProgressActivity. */
public class InProgressActivity$$ViewInjector {
    /**
     * Binds the three fields by id and throws naming the field if an id is missing or a cast
     * fails.
     */
    public static void inject(final ButterKnife.Finder finder, final InProgressActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (ad) view;
        view = finder.findRequiredView(source, R.id.empty_message, "field 'emptyMessage'");
        target.emptyMessage = (TextView) view;
    }

    /**
     * Clears every field that inject sets; keep both lists matched.
     */
    public static void reset(InProgressActivity target) {
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyMessage = null;
    }
}
