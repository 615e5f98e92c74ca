/*
 * Reads and writes session values (session token, host app ID and user ID) in the SDK preferences
 * and derives login state from the token. clearSession wipes the entire preferences file, not only
 * these keys, and deletes three SDK databases by name.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;

public class SessionHelper {

    private static final String TAG = SessionHelper.class.getSimpleName();

    public static boolean isLoggedIn(Context context) {
        // Logged in means a stored token that is not null, empty or whitespace-only.
        return !FormatUtils.isBlank(getSessionToken(context));
    }

    public static String getSessionToken(Context context) {
        return PrefsHelper.getString(context, "com.ralvonix.ewallet.sdk.SESSION_TOKEN");
    }

    public static void setSessionToken(Context context, String sessionToken) {
        PrefsHelper.putString(context, "com.ralvonix.ewallet.sdk.SESSION_TOKEN", sessionToken);
    }

    public static String getHostAppId(Context context) {
        // ApiClientProvider reads this only while creating its client, to build the app ID.
        return PrefsHelper.getString(context, "com.ralvonix.ewallet.sdk.HOST_APP_ID", null);
    }

    public static void setUserId(Context context, String userId) {
        PrefsHelper.putString(context, "com.ralvonix.ewallet.sdk.USER_ID", userId);
    }

    public static String getUserId(Context context) {
        return PrefsHelper.getString(context, "com.ralvonix.ewallet.sdk.USER_ID", null);
    }

    public static void clearSession(Context context) {
        // clear also removes the install ID, currency code and sync timestamps kept by other
        // helpers, so DeviceIdHelper.getInstallId creates a new ID afterwards and PhoneNumberSync
        // sees no last sync.
        PrefsHelper.getPrefs(context).edit().clear().apply();
        context.deleteDatabase("EWalletAccountsDatabase");
        context.deleteDatabase("EWalletBatchableDatabase");
        context.deleteDatabase("EWalletTransactionDatabase");
    }
}
