package com.alrarel.app.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

/** An Injector for InProgressActivity. */
public class InProgressActivity_ViewBinding<T extends InProgressActivity> implements Unbinder {
    protected T target;

    /**
     * Binds the three fields by id and throws naming the field if an id is missing or a cast
     * fails.
     */
    public InProgressActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) view;
        view = finder.findRequiredView(source, R.id.empty_message, "field 'emptyMessage'");
        target.emptyMessage = (TextView) view;
    }

    /**
     * Clears every field that inject sets; keep both lists matched.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyMessage = null;
        this.target = null;
    }
}
