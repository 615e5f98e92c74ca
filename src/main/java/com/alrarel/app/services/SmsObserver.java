package com.alrarel.app.services;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.airtimegifting.GiftingReferralHelper;

import java.util.Set;

/**
 * Watches the SMS store while gift invitations are expected to be sent. When the newest sent
 * message went to one of the expected numbers, the helper confirms it with the server.
 */
public class SmsObserver extends ContentObserver {
    static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");
    static final String EXPECTED_NUMBERS_KEY = "com.alrarel.app.expected_text_message_ids";

    private final AlraRelApplication alraRelApplication;
    private final GiftingReferralHelper giftingReferralHelper;

    public SmsObserver(Handler handler, AlraRelApplication alraRelApplication, GiftingReferralHelper giftingReferralHelper) {
        super(handler);
        this.alraRelApplication = alraRelApplication;
        this.giftingReferralHelper = giftingReferralHelper;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Set<String> expected = SharedPreferenceManager.getStringSetCopy(alraRelApplication.getSharedPreferences(), EXPECTED_NUMBERS_KEY);
        if (expected.isEmpty()) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = alraRelApplication.getContentResolver().query(SMS_SENT_URI, new String[]{"address"}, null, null, "date DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String address = Strings.stripNonNumericChars(cursor.getString(0));
            if (Strings.isBlank(address)) {
                return;
            }
            for (String number : expected) {
                String digits = Strings.stripNonNumericChars(number);
                // Either side may carry the country code.
                if (!Strings.isBlank(digits) && PhoneNumberUtils.compare(address, digits)) {
                    giftingReferralHelper.confirmSmsSent(number);
                    break;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Without SMS access nothing can be confirmed.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
