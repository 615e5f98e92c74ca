/*
 * Holds one airtime gift record, built directly or from a map by fromMap, and presents it as a
 * Transaction for display. Whether the gift reads as sent or received depends on comparing the id
 * from SessionHelper.getUserId with the sender id, so the same record gives different title and
 * detail text to each party. Details prefer the device contact name for the other party's phone
 * and fall back to the raw number.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.helper.ContactHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A gift of airtime. This could be sent by the user or received by the user.
 */
public class AirtimeGift implements Transaction {
    private String accountingId;
    private String senderId;
    private String senderPhone;
    private String receiverId;
    private String receiverPhone;
    /**
     * Stays 0 when the source map had no created_at.
     */
    private long createdAt;
    /**
     * Kept as BigDecimal so the amount keeps the exact digits it was parsed from.
     */
    private BigDecimal amount;
    private String currencyCode;
    private String message;

    public AirtimeGift(String accountingId, String senderId, String senderPhone, String receiverId,
                       String receiverPhone, long createdAt, BigDecimal amount,
                       String currencyCode, String message) {
        this.accountingId = accountingId;
        this.senderId = senderId;
        this.senderPhone = senderPhone;
        this.receiverId = receiverId;
        this.receiverPhone = receiverPhone;
        this.createdAt = createdAt;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.message = message;
    }

    /**
     * Returns null when accounting_id is missing or blank, or amount is missing, so callers must
     * check the result. The amount is parsed with new BigDecimal, which throws
     * NumberFormatException on a non-numeric string.
     */
    public static AirtimeGift fromMap(Map data) {
        // A blank accounting id rejects the whole entry; it and the amount are the only required
        // values.
        String accountingId = MapUtils.get(data, String.class, "accounting_id");
        if(FormatUtils.isBlank(accountingId))
            return null;

        String senderId = MapUtils.get(data, String.class, "sender_id");
        String senderPhone = MapUtils.get(data, String.class, "sender_phone");

        String receiverId = MapUtils.get(data, String.class, "receiver_id");
        String receiverPhone = MapUtils.get(data, String.class, "receiver_phone");

        String createdAtStr = MapUtils.get(data, String.class, "created_at");
        Number createdAtNum = MapUtils.get(data, Number.class, "created_at");
        String amountStr = MapUtils.get(data, String.class, "amount");
        Number amountNum = MapUtils.get(data, Number.class, "amount");
        String currencyCode = MapUtils.get(data, String.class, "currency_code");
        String message = MapUtils.get(data, String.class, "message");

        BigDecimal amount;
        // A string amount wins over a numeric one. A Number goes through toString, so a Double
        // 12.5 becomes BigDecimal 12.5 rather than the binary expansion that new
        // BigDecimal(double) would give.
        if(amountStr != null)
            amount = new BigDecimal(amountStr);
        else if(amountNum != null)
            amount = new BigDecimal(amountNum.toString());
        else
            return null;

        long createdAt = 0;
        // Here the numeric form wins; a string such as "1500000000000" goes through
        // Long.parseLong, which throws NumberFormatException on "1.5e12", and with neither form
        // present createdAt stays 0.
        if(createdAtNum != null)
            createdAt = createdAtNum.longValue();
        else if(createdAtStr != null)
            createdAt = Long.parseLong(createdAtStr);

        return new AirtimeGift(accountingId, senderId, senderPhone, receiverId, receiverPhone,
                createdAt, amount, currencyCode, message);
    }

    public String getAccountingId() {
        return accountingId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSender(Context context) {
        return SessionHelper.getUserId(context).equals(getSenderId());
    }

    /**
     * Both checks can be false when the session id matches neither party.
     */
    public boolean isReceiver(Context context) {
        return SessionHelper.getUserId(context).equals(getReceiverId());
    }

    @Override
    public long getTransactionTime() {
        return getCreatedAt();
    }

    @Override
    public String getTransactionTitle(Context context) {
        // Anything that is not the sender, including a third party, is titled as received.
        return isSender(context) ? context.getString(R.string.gift_sent) : context.getString(R.string.gift_received);
    }

    @Override
    public String getTransactionDetails(Context context) {
        // The counterparty is the receiver when the session user sent the gift and the sender
        // otherwise; its contact name is used when ContactHelper returns one, else the stored
        // phone.
        if(isSender(context)) {
            String name = ContactHelper.getContactName(context, getReceiverPhone());
            return context.getString(R.string.sent_s_to_s, FormatUtils.formatAmount(getAmount(), getCurrencyCode()), name == null ? getReceiverPhone() : name);
        } else {
            String name = ContactHelper.getContactName(context, getSenderPhone());
            return context.getString(R.string.received_s_from_s, FormatUtils.formatAmount(getAmount(), getCurrencyCode()), name == null ? getSenderPhone() : name);
        }
    }

    @Override
    public int getIcon(Context context) {
        // The same icon is returned for sent and received gifts.
        return R.drawable.ic_check_circle_green_24dp;
    }
}
