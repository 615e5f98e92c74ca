package com.ralvonix.ewallet.sdk.adapter;

import com.ralvonix.ewallet.sdk.database.model.Transaction;

import java.util.Comparator;

/**
 * Newest transaction first.
 */
final class TransactionComparator implements Comparator<Transaction> {
    @Override
    public int compare(Transaction t1, Transaction t2) {
        return Long.compare(t2.getTransactionTime(), t1.getTransactionTime());
    }
}
