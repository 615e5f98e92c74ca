/*
 * Base class for every refer-and-earn row. The constructor takes the host activity from the item
 * view's context. setUp must be called before populateReferee, since it supplies the referee, the
 * application, a formatter and preferences to the subclasses. Each subclass then implements
 * populateReferee to fill its own views from that state. If populate runs before setUp, those
 * protected fields are still null.
 */
package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.tabs.referearn.ReferEarnAdapter;
import com.alrarel.client.api.referearn.RefereeItem;

public abstract class ReferEarnViewHolder extends RecyclerView.ViewHolder {

    protected StringFormatManager stringFormatManager;
    protected BaseAlraRelActionBarActivity activity;
    protected SharedPreferences sharedPreferences;
    protected RefereeItem referee;
    protected AlraRelApplication alraRelApplication;

    public ReferEarnViewHolder(View itemView) {
        super(itemView);
        // Rows must be inflated with a BaseAlraRelActionBarActivity context, or this cast throws.
        this.activity = (BaseAlraRelActionBarActivity) itemView.getContext();
    }

    /**
     * Every call replaces the referee and builds a new StringFormatManager, so a recycled holder
     * takes the new item's state.
     */
    public void setUp(AlraRelApplication alraRelApplication, RefereeItem referee,
            ReferEarnAdapter referEarnAdapter) {
        this.referee = referee;
        this.alraRelApplication = alraRelApplication;
        this.stringFormatManager = new StringFormatManager(alraRelApplication);
        sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    /**
     * Called after setUp to write the current referee into the row's views.
     */
    public abstract void populateReferee();
}
