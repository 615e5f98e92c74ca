/*
 * Feeds a list of top-up SKUs into a RecyclerView, inflating one topup_catalog_item row per SKU
 * and binding it through TopUpCatalogItemView. The operating mode given at construction is passed
 * to every holder and decides which detail views show. Each bind attaches a click listener that
 * carries that row's SKU, so a selection reaches the OnTopupItemSelectedListener with the SKU
 * object itself.
 */
package com.alrarel.app.utilities.topup;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.topup.OnTopupItemSelectedListener;
import com.alrarel.client.model.TopUpSKU;

import java.util.List;

public class TopUpCatalogAdapter extends RecyclerView.Adapter<TopUpCatalogItemView> {

    private static final String TAG = "TopUpCatalogAdapter";

    private final List<TopUpSKU> skus;
    private final OnTopupItemSelectedListener itemSelectedListener;
    private final AlraRelApplication alraRelApplication;
    /**
     * Fixed for each adapter; every holder it creates receives this same mode.
     */
    private final OperatingMode operatingMode;

    public enum OperatingMode {
        FULL, NO_METADATA
    }

    public TopUpCatalogAdapter(List<TopUpSKU> skus, OnTopupItemSelectedListener itemSelectedListener,
            AlraRelApplication alraRelApplication, OperatingMode operatingMode) {
        super();

        // All four arguments are required, so a null one fails here with NullPointerException
        // rather than later during binding.
        if (skus == null) {
            throw new NullPointerException("Must have skus for the topup catalog");
        }

        if (itemSelectedListener == null) {
            throw new NullPointerException("Must have an item select listener");
        }

        if (alraRelApplication == null) {
            throw new NullPointerException("Must have an app context");
        }

        if (operatingMode == null) {
            throw new NullPointerException("Must have an operating mode");
        }

        this.skus = skus;
        this.itemSelectedListener = itemSelectedListener;
        this.alraRelApplication = alraRelApplication;
        this.operatingMode = operatingMode;
    }

    @Override
    public TopUpCatalogItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topup_catalog_item, parent, false);
        return new TopUpCatalogItemView(view, operatingMode);
    }

    @Override
    public void onBindViewHolder(TopUpCatalogItemView holder, int position) {
        if (holder == null) {
            Log.w(TAG, "Null holder passed for binding, bailing out");
            return;
        }

        // An index outside 0 to size-1 is logged and the row is left as it was.
        if (position < 0 || position >= skus.size()) {
            Log.w(TAG, "Invalid sku index passed for binding, bailing out");
            return;
        }

        final TopUpSKU sku = skus.get(position);
        holder.bindSku(sku, alraRelApplication);

        // A new listener is set on each bind, so a recycled row never keeps the SKU of the
        // position it showed before.
        holder.setOnSkuSelectListener(new SkuSelectListener(sku, itemSelectedListener));
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }

    /**
     * Holds one SKU so the click handler can report it without looking up a position later.
     */
    static final class SkuSelectListener implements View.OnClickListener {

        private final TopUpSKU sku;
        private final OnTopupItemSelectedListener itemSelectedListener;

        public SkuSelectListener(TopUpSKU sku, OnTopupItemSelectedListener itemSelectedListener) {

            this.sku = sku;
            this.itemSelectedListener = itemSelectedListener;
        }

        @Override
        public void onClick(View v) {
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelectedListener(sku);
            }
        }
    }
}
