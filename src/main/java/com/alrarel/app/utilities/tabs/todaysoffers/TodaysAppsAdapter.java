package com.alrarel.app.utilities.tabs.todaysoffers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.todaysoffers.models.Header;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.Offer;

import java.util.List;

/**
 * Today's apps: a header with the total one can earn (view type 4), then one card per offer
 * (view type 0). TodaysAppsHelper fills both.
 */
public class TodaysAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AlraRelApplication alraRelApplication;
    private final List<CardViewItem> dataset;

    public TodaysAppsAdapter(AlraRelApplication alraRelApplication, List<CardViewItem> dataset) {
        this.alraRelApplication = alraRelApplication;
        this.dataset = dataset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case CardViewItem.OFFER_CARD:
                return new AppViewHolder(inflater.inflate(R.layout.template_todays_apps_item, parent, false));
            case CardViewItem.TODAYS_APPS_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.template_todays_apps_header, parent, false));
            default:
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewItem item = dataset.get(position);
        TodaysAppsHelper helper = alraRelApplication.getTodaysAppsHelper();
        if (holder instanceof AppViewHolder && item instanceof Offer) {
            helper.populateAppCardView((AppViewHolder) holder, (Offer) item);
        } else if (holder instanceof HeaderViewHolder && item instanceof Header) {
            helper.populateHeaderView((HeaderViewHolder) holder, (Header) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CardViewItem item = dataset.get(position);
        return item != null ? item.getItemViewType() : -1;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public View card;
        public TextView title;
        public TextView subTitle;
        public TextView earnAmountText;
        public ImageView logo;

        public AppViewHolder(View itemView) {
            super(itemView);
            card = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            earnAmountText = (TextView) itemView.findViewById(R.id.earn_amount_text);
            logo = (ImageView) itemView.findViewById(R.id.logo);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView earnPotential;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            earnPotential = (TextView) itemView.findViewById(R.id.earn_potential);
        }
    }
}
