/*
 * Holds one currency balance with the time it was last updated, built by fromMap from a map that
 * must supply currency_code, a string amount and a balance_timestamp as number or string;
 * otherwise fromMap returns null.
 */
package com.ralvonix.ewallet.sdk.database.model;

import com.ralvonix.apiclient.util.MapUtils;

import java.math.BigDecimal;
import java.util.Map;

public class Balance {
    private String currency;
    private BigDecimal balance;
    private long updatedAt;

    public Balance(String currency, BigDecimal balance, long updatedAt) {
        this.currency = currency;
        this.balance = balance;
        this.updatedAt = updatedAt;
    }

    public static Balance fromMap(Map data) {
        String currency = MapUtils.get(data, String.class, "currency_code");
        String amountStr = MapUtils.get(data, String.class, "amount");

        Number balanceTimestamp_Num = MapUtils.get(data, Number.class, "balance_timestamp");
        String balanceTimestamp_Str = MapUtils.get(data, String.class, "balance_timestamp");
        if(currency == null || amountStr == null
                || (balanceTimestamp_Num == null && balanceTimestamp_Str == null))
            return null;

        long balanceTimestamp = 0;

        // A numeric timestamp takes precedence; the string form goes through Long.parseLong, which
        // throws NumberFormatException on text that is not a whole number.
        if(balanceTimestamp_Num != null)
            balanceTimestamp = balanceTimestamp_Num.longValue();
        else
            balanceTimestamp = Long.parseLong(balanceTimestamp_Str);

        // new BigDecimal throws NumberFormatException if amount is not numeric text.
        BigDecimal amount = new BigDecimal(amountStr);
        return new Balance(currency, amount, balanceTimestamp);
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
