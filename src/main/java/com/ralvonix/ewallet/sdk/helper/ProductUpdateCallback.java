/*
 * Handles the asynchronous answer to a top-up product request for one phone number. On a missing
 * or unsuccessful response it only logs and tells the listener; on success it records the number's
 * mobile brand, stores each product tagged with that brand, creates the brand record or moves its
 * products-last-updated time to now, and then notifies the listener. That brand time is what
 * TopupProductUpdater.updateProductsIfStale checks against its three-day limit.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.request.topup.TopupProductsRequest;

import java.util.List;

final class ProductUpdateCallback implements ApiResponse2.SuccessCallback {

    final String number;
    final TopupProductUpdater.ProductListener listener;
    /**
     * The listener may be null, so each use is guarded.
     */
    final Context context;

    ProductUpdateCallback(String number, TopupProductUpdater.ProductListener listener, Context context) {
        this.number = number;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSuccess(ApiResponse2 apiResponse) {
        if (apiResponse == null || !apiResponse.isSuccess()) {
            Log.w(TopupProductUpdater.TAG, "Failed to update products for number" + number);
            if (listener != null) {
                listener.onProductsUpdateFailed();
            }
            return;
        }
        TopupProductsRequest.TopupProductsResponse response = (TopupProductsRequest.TopupProductsResponse)apiResponse;
        // The number and brand written below come from the response; the number field appears only
        // in log messages.
        String expectedNumber = response.getPhoneNumber();
        String expectedMobileBrand = response.getMobileBrand();
        List<TopupProduct> products = response.getProducts();
        AccountsDao accountsDao = AccountsDao.getInstance(context);
        accountsDao.updateMobileBrand(expectedNumber, expectedMobileBrand);
        for (TopupProduct product : products) {
            // Each product is stamped with the brand from the response before insertion, so every
            // stored product carries the brand the server reported.
            product.setMobileBrand(expectedMobileBrand);
            accountsDao.insertTopupProduct(product);
        }
        MobileBrand brand = accountsDao.getMobileBrand(expectedMobileBrand);
        // A brand seen for the first time gets a new record with the current time; a known one
        // only has its products-last-updated time moved to now.
        if (brand == null) {
            accountsDao.insertMobileBrand(new MobileBrand(expectedMobileBrand, Clock.getInstance().currentTimeMillis()));
        } else {
            accountsDao.updateProductsLastUpdated(expectedMobileBrand, Clock.getInstance().currentTimeMillis());
        }
        if (listener != null) {
            // The listener hears of success only after all writes, so it can read the new data at
            // once.
            listener.onProductsUpdated();
        }
        Log.i(TopupProductUpdater.TAG, "Successfully updated topup products for " + number);
    }
}
