package com.ralvonix.ewallet.sdk.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.ralvonix.ewallet.sdk.core.FormatUtils;

/**
 * Looks up phone numbers in the address book.
 */
public class ContactHelper {

    /**
     * Returns the display name saved for the number, or null when there is none, the number is
     * blank or the app may not read contacts.
     */
    public static String getContactName(Context context, String phoneNumber) {
        if (FormatUtils.isBlank(phoneNumber) || ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
