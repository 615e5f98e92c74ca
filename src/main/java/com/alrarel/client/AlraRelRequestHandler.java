package com.alrarel.client;

import android.content.Context;

/**
 * Contract for sending, cancelling and tracking active AlraRelRequest objects.
 */
public interface AlraRelRequestHandler {
    public void processRequest(Context ctx, AlraRelRequest alrarelRequest);
    public void cancelRequest(Context ctx, AlraRelRequest request);
    boolean isRequestInProcess(AlraRelRequest request);
    public int getActiveRequestCount();
}
