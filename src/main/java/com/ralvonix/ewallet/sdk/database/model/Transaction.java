package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

/**
 * An entry of the transaction history list.
 */
public interface Transaction {
    /**
     * Milliseconds since the epoch.
     */
    long getTransactionTime();

    String getTransactionTitle(Context context);

    String getTransactionDetails(Context context);

    int getIcon(Context context);
}
