package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

/**
 * A top-up the user asked for, with its current status.
 */
public class TopupRecord implements Transaction {
    public enum Status {
        PENDING, SUCCESS, FAILED;

        /**
         * Unknown or missing names count as pending.
         */
        public static Status fromName(String name) {
            for (Status status : values()) {
                if (status.name().equalsIgnoreCase(name)) {
                    return status;
                }
            }
            return PENDING;
        }
    }

    private final String airtimeId;
    private final String userId;
    private final String productCode;
    private final Status status;
    private final long createdAt;
    private final BigDecimal topupCost;
    private final String currency;
    private final String talktimeValue;
    private final long byteValue;
    private final String sourceApp;

    public TopupRecord(String airtimeId, String userId, String productCode, Status status, long createdAt,
                       BigDecimal topupCost, String currency, String talktimeValue, long byteValue, String sourceApp) {
        this.airtimeId = airtimeId;
        this.userId = userId;
        this.productCode = productCode;
        this.status = status;
        this.createdAt = createdAt;
        this.topupCost = topupCost;
        this.currency = currency;
        this.talktimeValue = talktimeValue;
        this.byteValue = byteValue;
        this.sourceApp = sourceApp;
    }

    /**
     * Returns null without an airtime_id. Numbers may come as numbers or numeric strings.
     */
    public static TopupRecord fromMap(Map data) {
        String airtimeId = asString(data, "airtime_id");
        if (FormatUtils.isBlank(airtimeId)) {
            return null;
        }
        String cost = asString(data, "topup_cost");
        return new TopupRecord(airtimeId, asString(data, "user_id"), asString(data, "product_code"),
                Status.fromName(asString(data, "status")), asLong(data, "created_at"),
                FormatUtils.isBlank(cost) ? null : new BigDecimal(cost), asString(data, "currency"),
                asString(data, "talktime_value"), asLong(data, "byte_value"), asString(data, "source_app"));
    }

    static String asString(Map data, String key) {
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static long asLong(Map data, String key) {
        Number number = MapUtils.get(data, Number.class, key);
        if (number != null) {
            return number.longValue();
        }
        String text = MapUtils.get(data, String.class, key);
        return FormatUtils.isBlank(text) ? 0L : Long.parseLong(text.trim());
    }

    public String getAirtimeId() {
        return airtimeId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductCode() {
        return productCode;
    }

    public Status getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getTopupCost() {
        return topupCost;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTalktimeValue() {
        return talktimeValue;
    }

    public long getByteValue() {
        return byteValue;
    }

    public String getSourceApp() {
        return sourceApp;
    }

    @Override
    public long getTransactionTime() {
        return createdAt;
    }

    @Override
    public String getTransactionTitle(Context context) {
        switch (status) {
            case SUCCESS:
                return context.getString(R.string.ewallet_topup_success);
            case FAILED:
                return context.getString(R.string.ewallet_topup_failed);
            default:
                return context.getString(R.string.ewallet_topup_pending);
        }
    }

    @Override
    public String getTransactionDetails(Context context) {
        String value = byteValue > 0 ? FormatUtils.formatSizeWithUnit(byteValue)
                : FormatUtils.isBlank(talktimeValue) ? productCode : String.format(Locale.ENGLISH, "%s %s", talktimeValue, currency);
        String cost = topupCost == null ? "" : FormatUtils.formatAmount(topupCost, currency);
        return context.getString(R.string.ewallet_topup_details, value, cost);
    }

    @Override
    public int getIcon(Context context) {
        return status == Status.FAILED ? R.drawable.ewallet_ic_error_red_24dp : R.drawable.ic_check_circle_green_24dp;
    }
}
