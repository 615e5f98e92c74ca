/*
 * Supplies the rows of the preview widget's in-progress grid from the cached list of in-progress
 * offer ids. onDataSetChanged rebuilds the list by resolving each cached id to a widget item
 * through PromotedContentWidgetHelper. Ids with no offer in the database are skipped and reported
 * through a cache-miss counter. getViewAt then fills a grid item layout for one position. It shows
 * an enabled launch button only when the offer's package is installed, and attaches fill-in
 * intents for the launch button and the icon.
 */
package com.alrarel.app.utilities.widgets.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

import java.util.ArrayList;
import java.util.List;

class PreviewWidgetInProgressRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private List<PromotedContentWidgetItem> inProgressOffers = new ArrayList<PromotedContentWidgetItem>();
    private AlraRelApplication alraRelApplication;

    public PreviewWidgetInProgressRemoteViewsFactory(Context context, Intent intent) {
        // The cast needs the application context, which the grid service passes in; the intent is
        // not used.
        alraRelApplication = (AlraRelApplication) context;

    }

    @Override
    public void onCreate() {
        // The list starts empty, so getCount stays 0 until onDataSetChanged loads it.
        inProgressOffers.clear();
    }

    @Override
    public void onDataSetChanged() {
        inProgressOffers.clear();
        storeInProgressOffers();
    }

    private void storeInProgressOffers() {
        PromotedContentWidgetHelper promotedContentWidgetHelper = alraRelApplication.getPromotedAppWidgetHelper();

        // Reads at most NUM_OFFERS_IN_ROW ids; an empty or too-short cache string gives an empty
        // list and so an empty grid.
        List<String> cachedInProgressOffers = promotedContentWidgetHelper.getPromotedOfferIdsFromCache(true);

        for (String offerId : cachedInProgressOffers) {
            PromotedContentWidgetItem promotedContentWidgetItem =
                    promotedContentWidgetHelper.getPromotedContentWidgetItem(offerId);
            if (promotedContentWidgetItem != null) {
               inProgressOffers.add(promotedContentWidgetHelper.getPromotedContentWidgetItem(offerId));
            } else {
                promotedContentWidgetHelper.fireCachedPromotedContentNotInDBCounter(offerId,
                        alraRelApplication.getString(R.string.k2_kraken_widget));
            }
        }
    }

    @Override
    public void onDestroy() {
        inProgressOffers.clear();
    }

    @Override
    public int getCount() {
        return inProgressOffers.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        PromotedContentWidgetItem promotedContentWidgetItem = inProgressOffers.get(position);
        RemoteViews inProgressGridItemRemoteViews = new RemoteViews(alraRelApplication.getPackageName(),
                R.layout.widget_alrarel_preview_in_progress_grid_item);

        inProgressGridItemRemoteViews = PreviewWidgetProvider.handleInProgressItem(
                promotedContentWidgetItem, alraRelApplication, inProgressGridItemRemoteViews);

        // The launch button's fill-in intent carries the package id under launch_app. When the app
        // is missing, the disabled button shows instead and carries no intent.
        if (alraRelApplication.isAppInstalled(promotedContentWidgetItem.getPackageId())) {
            inProgressGridItemRemoteViews.setViewVisibility(R.id.in_progress_launch_button, View.VISIBLE);
            inProgressGridItemRemoteViews.setViewVisibility(R.id.in_progress_launch_button_disabled, View.GONE);

            Bundle launchAppExtras = new Bundle();
            launchAppExtras.putBoolean("from_grid", true);
            launchAppExtras.putString("launch_app",
                    promotedContentWidgetItem.getPackageId());
            launchAppExtras.putBoolean("widget_ids", true);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(launchAppExtras);

            inProgressGridItemRemoteViews.setOnClickFillInIntent(R.id.in_progress_launch_button, fillInIntent);
        } else {
            inProgressGridItemRemoteViews.setViewVisibility(R.id.in_progress_launch_button, View.GONE);
            inProgressGridItemRemoteViews.setViewVisibility(R.id.in_progress_launch_button_disabled, View.VISIBLE);
        }

        Bundle progressHomeExtras = new Bundle();
        progressHomeExtras.putBoolean("from_grid", true);
        progressHomeExtras.putString("offer_id", promotedContentWidgetItem.getOfferId());
        progressHomeExtras.putBoolean("widget_ids", true);

        // The icon always gets an intent with the offer id, whether or not the app is installed.
        // Fill-in intents are merged into the collection's pending intent template.
        Intent progressIntent = new Intent();
        progressIntent.putExtras(progressHomeExtras);
        inProgressGridItemRemoteViews.setOnClickFillInIntent(R.id.in_progress_app_icon, progressIntent);

        return inProgressGridItemRemoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, which hasStableIds declares stable.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
