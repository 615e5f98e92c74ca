package com.ralvonix.ewallet.sdk.database.model;

/**
 * A mobile brand and the time its top-up products were last fetched.
 */
public class MobileBrand {
    private final String name;
    private final long productsLastUpdated;

    public MobileBrand(String name, long productsLastUpdated) {
        this.name = name;
        this.productsLastUpdated = productsLastUpdated;
    }

    public String getName() {
        return name;
    }

    public long getProductsLastUpdated() {
        return productsLastUpdated;
    }
}
