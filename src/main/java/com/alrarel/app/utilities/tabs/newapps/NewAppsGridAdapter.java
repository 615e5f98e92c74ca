package com.alrarel.app.utilities.tabs.newapps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.NewAppsGridHeader;
import com.alrarel.client.model.Offer;

import java.util.List;

/**
 * The new-apps grid: offer cards (view type 0, one column) under section headers (view type 3,
 * a whole row). NewAppsGridHelper fills both.
 */
public class NewAppsGridAdapter extends RecyclerView.Adapter<NewAppsGridAdapter.NewAppsViewHolder> {
    private final AlraRelApplication alraRelApplication;
    private final List<CardViewItem> dataset;

    public NewAppsGridAdapter(AlraRelApplication alraRelApplication, List<CardViewItem> dataset) {
        this.alraRelApplication = alraRelApplication;
        this.dataset = dataset;
    }

    @Override
    public NewAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case CardViewItem.OFFER_CARD:
                return new OfferViewHolder(inflater.inflate(R.layout.template_new_apps_grid_item, parent, false));
            case CardViewItem.GRID_APP_REMINDER:
                return new HeaderViewHolder(inflater.inflate(R.layout.template_new_apps_grid_header, parent, false));
            default:
                return new NewAppsViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(NewAppsViewHolder holder, int position) {
        CardViewItem item = dataset.get(position);
        NewAppsGridHelper helper = alraRelApplication.getNewAppsGridHelper();
        if (holder instanceof OfferViewHolder && item instanceof Offer) {
            helper.populateOfferCard((OfferViewHolder) holder, (Offer) item);
        } else if (holder instanceof HeaderViewHolder && item instanceof NewAppsGridHeader) {
            helper.populateHeader((HeaderViewHolder) holder, (NewAppsGridHeader) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CardViewItem item = getItemAtPosition(position);
        return item != null ? item.getItemViewType() : -1;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Null for a position outside the list.
     */
    public CardViewItem getItemAtPosition(int position) {
        return position >= 0 && position < dataset.size() ? dataset.get(position) : null;
    }

    public void removeItemAtPostion(int position) {
        if (position >= 0 && position < dataset.size()) {
            dataset.remove(position);
            notifyItemRemoved(position);
        }
    }

    public static class NewAppsViewHolder extends RecyclerView.ViewHolder {
        public NewAppsViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends NewAppsViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    public static class OfferViewHolder extends NewAppsViewHolder {
        public View card;
        public TextView title;
        public RatingBar ratingBar;
        public TextView earnAmountText;
        public TextView earnAmountTextAlt;
        public ImageView logo;

        public OfferViewHolder(View itemView) {
            super(itemView);
            card = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            earnAmountText = (TextView) itemView.findViewById(R.id.earn_amount_text);
            earnAmountTextAlt = (TextView) itemView.findViewById(R.id.earn_amount_text_alt);
            logo = (ImageView) itemView.findViewById(R.id.logo);
        }
    }
}
