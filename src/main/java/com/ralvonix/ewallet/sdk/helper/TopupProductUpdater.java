/*
 * Decides when a phone number's top-up products need refreshing and starts the request.
 * updateAllNumbers passes each stored number to updateProductsIfStale, which requests products
 * when the number's mobile brand is blank, when the brand has no stored record, or when that
 * record's products were last updated more than three days ago. updateProductsWithListener sends
 * the request asynchronously and leaves storage and listener calls to ProductUpdateCallback;
 * before sending, it reports failure at once to the listener when it has no context or no client.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.topup.TopupProductsRequest;

public class TopupProductUpdater {

    /**
     * Callers get onProductsUpdated after the products are stored, and onProductsUpdateFailed when
     * the request could not be sent or the response was missing or unsuccessful.
     */
    public interface ProductListener {

        void onProductsUpdated();

        void onProductsUpdateFailed();
    }

    /**
     * Package-visible so that ProductUpdateCallback logs under the same tag.
     */
    static final String TAG = TopupProductUpdater.class.getSimpleName();

    public static void updateAllNumbers(Context context) {
        AccountsDao accountsDao = AccountsDao.getInstance(context);
        PhoneNumber[] numbers = accountsDao.getAllPhoneNumbers();
        // Each number is checked on its own, so every stale number sends its own request even when
        // several share a brand.
        for (PhoneNumber number : numbers) {
            updateProductsIfStale(context, number.getNumber());
        }
    }

    public static void updateProductsIfStale(Context context, String number) {
        if (context == null || number == null) {
            return;
        }
        AccountsDao accountsDao = AccountsDao.getInstance(context);
        PhoneNumber phoneNumber = accountsDao.getPhoneNumber(number);
        if (phoneNumber == null) {
            // A number that is not in the local table is only logged, and no request is made.
            Log.w(TAG, "Tried to update products for unknown number " + number);
        } else if (FormatUtils.isBlank(phoneNumber.getMobileBrand())) {
            Log.i(TAG, "Number " + number + " has unknown MB, updating products");
            updateProducts(context, number);
        } else {
            MobileBrand mbRecord = accountsDao.getMobileBrand(phoneNumber.getMobileBrand());
            if (mbRecord == null) {
                Log.i(TAG, "Mobile brand " + phoneNumber.getMobileBrand() + " doesn't exist, updating products");
                updateProducts(context, number);
            } else {
                long timePassed = Clock.getInstance().currentTimeMillis() - mbRecord.getProductsLastUpdated();
                // 259200000 ms is 72 hours; a brand updated 80 hours ago triggers a request, and
                // one updated 10 hours ago is skipped.
                if (timePassed > 259200000L) {
                    Log.i(TAG, "Mobile brand " + mbRecord.getName() + " last updated " + timePassed + " ago, updating products");
                    updateProducts(context, number);
                } else {
                    Log.i(TAG, "Mobile brand " + mbRecord.getName() + " last updated " + timePassed + " ago, skipping update");
                }
            }
        }
    }

    public static void updateProducts(Context context, String number) {
        // Passes no listener, so the outcome is only stored and logged.
        updateProductsWithListener(context, number, null);
    }

    public static void updateProductsWithListener(Context context, String number, ProductListener productListener) {
        if (context == null) {
            if (productListener != null) {
                productListener.onProductsUpdateFailed();
            }
            return;
        }
        JanaApiClient janaApiClient = ApiClientProvider.getClient(context);
        if (janaApiClient == null) {
            if (productListener != null) {
                productListener.onProductsUpdateFailed();
            }
            return;
        }
        TopupProductsRequest request = new TopupProductsRequest(number);
        // Only a success callback is passed; ProductUpdateCallback itself handles missing and
        // unsuccessful responses.
        janaApiClient.executeAsync(request, new ProductUpdateCallback(number, productListener, context));
    }
}
