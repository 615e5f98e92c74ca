package com.ralvonix.ewallet.sdk.notification;

import com.ralvonix.ewallet.sdk.R;

/**
 * The fixed notifications of the wallet.
 */
public enum NotificationType {
    TOP_UP_SUCCESS_NOTIFICATION(R.string.ewallet_topup_success, R.string.ewallet_topup_success_text),
    TOP_UP_FAILED_NOTIFICATION(R.string.ewallet_topup_failed, R.string.ewallet_topup_failed_text);

    private final int titleResId;
    private final int textResId;

    NotificationType(int titleResId, int textResId) {
        this.titleResId = titleResId;
        this.textResId = textResId;
    }

    public NotificationMessage build() {
        return new NotificationMessage(0x5d00 + ordinal(), titleResId, textResId);
    }
}
