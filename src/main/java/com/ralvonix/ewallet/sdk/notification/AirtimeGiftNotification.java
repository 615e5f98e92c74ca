package com.ralvonix.ewallet.sdk.notification;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;

/**
 * Tells the receiver of an airtime gift who sent how much.
 */
public class AirtimeGiftNotification extends NotificationMessage {
    private final AirtimeGift gift;

    public AirtimeGiftNotification(AirtimeGift gift) {
        super(gift.getAccountingId().hashCode(), R.string.gift_received, R.string.gift_received);
        this.gift = gift;
    }

    @Override
    protected String getText(Context context) {
        return gift.getTransactionDetails(context);
    }
}
