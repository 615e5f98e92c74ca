/*
 * Asks "topup/get_products" for the top-up products offered for a phone number, sending no session
 * token. On a successful reply the response reads the mobile brand and the echoed phone number,
 * then converts each "products" entry into a TopupProduct, logging a warning and skipping those
 * that fail. A missing product list marks the response unsuccessful.
 */
package com.ralvonix.ewallet.sdk.request.topup;

import android.util.Log;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.request.HostAppRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Returns a list of top-up products for a phone number.
 */

public class TopupProductsRequest extends HostAppRequest {
    private static final String TAG = TopupProductsRequest.class.getSimpleName();

    public TopupProductsRequest(String phoneNumber) {
        putParam("phone_number", phoneNumber);
    }

    @Override
    protected String getEndpoint() {
        return "topup/get_products";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public TopupProductsResponse createResponse(Response response) {
        return new TopupProductsResponse(response);
    }


    public static class TopupProductsResponse extends ApiResponse2 {
        private List products;
        private String mobileBrand;
        private String phoneNumber;

        public TopupProductsResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            // An unsuccessful reply leaves all three fields null, since nothing below runs.
            if (!isSuccess()) return;

            // Parse mobile brand
            this.mobileBrand = (String) getValue(String.class, "mobile_brand");
            // Brand and phone number are read before the product check, so they stay set even when
            // a missing "products" list then marks the response unsuccessful.
            this.phoneNumber = (String) getValue(String.class, "phone_number");

            final List rawProducts = (List) getValue(List.class, "products");
            if (rawProducts == null) {
                setSuccessful(false);
                return;
            }
            this.products = new ArrayList();
            for (Object productObject : rawProducts) {
                // A non-map entry throws ClassCastException here; only entries that cast but fail
                // conversion are skipped.
                final Map productMap = (Map) productObject;

                final TopupProduct topupProduct = TopupProduct.fromMap(productMap);
                if (topupProduct == null) {
                    Log.w(TAG, "Ignoring invalid product record");
                    continue;
                }

                products.add(topupProduct);
            }
        }

        public String getMobileBrand() {
            return this.mobileBrand;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public List getProducts() {
            return this.products;
        }
    }
}
