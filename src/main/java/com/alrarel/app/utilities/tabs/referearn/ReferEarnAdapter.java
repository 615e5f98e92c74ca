/*
 * Feeds the refer-and-earn list by binding each row from the RefereeItem at the same index, so the
 * list must already hold two header items at positions 0 and 1 ahead of the referees.
 * getItemViewType picks the view type from the position alone, and onCreateViewHolder turns it
 * into a layout. Two flags can override that choice: errorCondition replaces every row with the
 * error layout, and empty replaces referee rows with the no-referrals layout.
 */
package com.alrarel.app.utilities.tabs.referearn;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.referearn.viewholders.BannerReferEarnViewHolder;
import com.alrarel.app.utilities.tabs.referearn.viewholders.EarnReferralsInfoReferEarnViewHolder;
import com.alrarel.app.utilities.tabs.referearn.viewholders.EmptyReferEarnViewHolder;
import com.alrarel.app.utilities.tabs.referearn.viewholders.ErrorDisplayReferEarnViewHolder;
import com.alrarel.app.utilities.tabs.referearn.viewholders.ReferEarnViewHolder;
import com.alrarel.app.utilities.tabs.referearn.viewholders.RefereeReferEarnViewHolder;
import com.alrarel.client.api.referearn.RefereeItem;

import java.util.List;

public class ReferEarnAdapter extends RecyclerView.Adapter<ReferEarnViewHolder> {
    private List<RefereeItem> referees;
    private AlraRelApplication alraRelApplication;
    /**
     * Final, so an adapter built for the error state stays in it, and leaving that state takes a
     * new adapter.
     */
    private final boolean errorCondition;
    private boolean empty;

    public ReferEarnAdapter(AlraRelApplication alraRelApplication, final List<RefereeItem> referees, boolean empty,
                            final boolean errorCondition) {
        this.alraRelApplication = alraRelApplication;
        this.referees = referees;
        this.empty = empty;
        this.errorCondition = errorCondition;
    }

    @Override
    public ReferEarnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReferEarnViewHolder vH;
        View itemView;
        // Checked before viewType, so in the error state even the banner and info positions get
        // the error holder; with the one-item error list, only position 0 exists.
        if (isErrorCondition()) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_refer_earn_display_error, parent, false);
            vH = new ErrorDisplayReferEarnViewHolder(itemView);
        } else if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_refer_earn_banner, parent, false);
            vH = new BannerReferEarnViewHolder(itemView);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_refer_earn_info_plus_button_layout, parent, false);
            vH = new EarnReferralsInfoReferEarnViewHolder(itemView);
        } else if (isEmpty()) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_refer_earn_no_referrals_sent, parent, false);
            vH = new EmptyReferEarnViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_refer_earn_referee_element, parent, false);
            vH = new RefereeReferEarnViewHolder(itemView);
        }
        return vH;
    }

    @Override
    public void onBindViewHolder(ReferEarnViewHolder holder, int position) {
        // Indexes referees directly, so the header rows at 0 and 1 are RefereeItems too and every
        // holder type receives an item.
        RefereeItem refereeItem = referees.get(position);
        holder.setUp(alraRelApplication, refereeItem, this);
        holder.populateReferee();
    }

    @Override
    public int getItemCount() {
        // Counts the header items as well: a list with two headers and three referees gives 5.
        return referees.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // 0: banner, 1: info plus button, 2: referee rows
        final int viewType;
        if (position == 0) {
            viewType = 0;
        } else if (position == 1) {
            viewType = 1;
        } else {
            viewType = 2;
        }

        return viewType;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isErrorCondition() {
        return errorCondition;
    }
}
