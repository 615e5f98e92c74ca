package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Credit that an app paid into the wallet.
 */
public class UserCredit implements Transaction {
    private final String accountingId;
    private final long createdAt;
    private final String sourceClient;
    private final String currency;
    private final BigDecimal amount;

    public UserCredit(String accountingId, long createdAt, String sourceClient, String currency, BigDecimal amount) {
        this.accountingId = accountingId;
        this.createdAt = createdAt;
        this.sourceClient = sourceClient;
        this.currency = currency;
        this.amount = amount;
    }

    /**
     * Returns null without an accounting_id or an amount.
     */
    public static UserCredit fromMap(Map data) {
        String accountingId = TopupRecord.asString(data, "accounting_id");
        String amount = TopupRecord.asString(data, "amount");
        if (FormatUtils.isBlank(accountingId) || FormatUtils.isBlank(amount)) {
            return null;
        }
        return new UserCredit(accountingId, TopupRecord.asLong(data, "created_at"),
                TopupRecord.asString(data, "source_client"), TopupRecord.asString(data, "currency"), new BigDecimal(amount));
    }

    public String getAccountingId() {
        return accountingId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getSourceClient() {
        return sourceClient;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public long getTransactionTime() {
        return createdAt;
    }

    @Override
    public String getTransactionTitle(Context context) {
        return context.getString(R.string.ewallet_credit_received);
    }

    @Override
    public String getTransactionDetails(Context context) {
        String from = FormatUtils.isBlank(sourceClient) ? context.getString(R.string.app_name) : sourceClient;
        return context.getString(R.string.received_s_from_s, FormatUtils.formatAmount(amount, currency), from);
    }

    @Override
    public int getIcon(Context context) {
        return R.drawable.ic_check_circle_green_24dp;
    }
}
