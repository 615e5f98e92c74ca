/*
 * Click handler for one top-up product row. It forwards its bound product to the adapter's
 * selection listener, reading the listener at click time, and only logs a warning when none is
 * set.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.util.Log;
import android.view.View;

import com.ralvonix.ewallet.sdk.database.model.TopupProduct;

class ProductClickListener implements View.OnClickListener {
  final TopupAdapter adapter;
  final TopupProduct product;

  ProductClickListener(TopupAdapter adapter, TopupProduct product) {
    this.adapter = adapter;
    this.product = product;
  }

  @Override
  public void onClick(View v) {
    if (adapter.listener == null) {
      Log.w(TopupAdapter.TAG, "Product selected listener is null");
    }
    else {
      adapter.listener.onProductSelected(product);
    }
  }
}
