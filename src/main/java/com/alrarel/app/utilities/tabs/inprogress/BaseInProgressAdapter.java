package com.alrarel.app.utilities.tabs.inprogress;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.tabs.newapps.NewAppsGridAdapter;
import com.alrarel.client.interfaces.CardViewItem;

import java.util.Date;
import java.util.List;

public abstract class BaseInProgressAdapter extends RecyclerView.Adapter<BaseInProgressAdapter.InProgressViewHolder> {
    protected List<CardViewItem> dataset;
    protected int currPosition;
    protected AlraRelApplication alraRelApplication;

    public BaseInProgressAdapter(AlraRelApplication alraRelApplication, List<CardViewItem> dataset) {
        this.alraRelApplication = alraRelApplication;
        this.dataset = dataset;
    }

    // Returns true (and records the current time) if the offer was last fetched more than ten minutes ago
    public static boolean isOfferStale(String offerId) {
        AlraRelApplication alraRelApplication = AlraRelApplication.getInstance();
        // A missing timestamp reads as 0, so the first check for an offer is always stale.
        long fetchTimestamp = alraRelApplication.getSharedPreferences().getLong(".in_progress_offer_fetch_timestamp." + offerId, 0);
        long now = new Date().getTime();
        // Fresh until exactly fetch time plus TEN_MINUTES. A stale result also restarts the
        // window, so repeated calls return true at most once per window.
        if (fetchTimestamp + Constants.TEN_MINUTES > now) {
            return false;
        } else {
            alraRelApplication.getSharedPreferences().edit().putLong(".in_progress_offer_fetch_timestamp." + offerId, now).apply();
            return true;
        }
    }

    public static void onOfferDetailClick(String offerId) {
        AlraRelApplication alraRelApplication = AlraRelApplication.getInstance();
        Intent offerDetailIntent = new Intent(alraRelApplication, HomeActivity.class);
        // NEW_TASK is needed because HomeActivity is started from the Application context, not
        // from an Activity.
        offerDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        offerDetailIntent.putExtra("offer_id", offerId);
        alraRelApplication.startActivity(offerDetailIntent);
    }

    @Override
    public int getItemViewType(int position) {
        CardViewItem inProgressCard = dataset.get(position);
        // A null entry maps to view type -1 so it can get its own holder.
        return  inProgressCard != null ? inProgressCard.getItemViewType() : -1;
    }

    @Override
    public int getItemCount() {
        // dataset is kept by reference, so outside changes show here once the adapter is notified.
        return dataset.size();
    }

    public int getCurrPosition() {
        return currPosition;
    }

    @Override
    public abstract void onBindViewHolder(final InProgressViewHolder holder, final int position);

    @Override
    public abstract InProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public static class InProgressViewHolder extends NewAppsGridAdapter.NewAppsViewHolder {
        public InProgressViewHolder(View view) {
            super(view);
        }
    }

    public static class BlankViewHolder extends InProgressViewHolder {
        public BlankViewHolder(View view) {
            super(view);
        }
    }
}
