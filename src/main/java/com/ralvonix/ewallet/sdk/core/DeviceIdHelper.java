/*
 * Gathers device identifiers: the Android ID, a random per-install ID kept in the SDK preferences,
 * the telephony device ID when READ_PHONE_STATE is granted, the build serial, and the advertising
 * ID through AdIdTask. getAndroidId and getDeviceId return an empty string instead of null when
 * the platform has no value, while getSerial returns Build.SERIAL unchanged. The advertising ID is
 * asynchronous: fetchAdvertisingId starts a task, and the result arrives later through
 * AdIdCallback.
 */
package com.ralvonix.ewallet.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.UUID;

public class DeviceIdHelper {

    public static final String TAG = DeviceIdHelper.class.getSimpleName();

    /**
     * Implemented by callers of fetchAdvertisingId; adId is the ID, an empty string or one of
     * AdIdTask's marker strings, and key is whatever was passed to fetchAdvertisingId.
     */
    public interface AdIdCallback {

        void onAdIdResult(String adId, String key);
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Loads first and creates only when nothing is stored, so the ID stays the same across calls
     * until the preferences file is cleared, for example by SessionHelper.clearSession.
     */
    public static String getInstallId(Context context) {
        String installId = loadInstallId(context);
        if (installId == null) {
            installId = createInstallId();
            saveInstallId(context, installId);
        }
        return installId;
    }

    public static String getDeviceId(Context context) {
        // Checking first avoids calling getDeviceId without READ_PHONE_STATE, which the platform
        // refuses.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = telephonyManager.getDeviceId();
        if (FormatUtils.isBlank(result)) {
            result = "";
        }
        return result;
    }

    public static void fetchAdvertisingId(Context context, String key, AdIdCallback callback) {
        // A new task for every call, since an AsyncTask instance can be executed only once.
        AdIdTask task = new AdIdTask(context, callback, key);
        task.execute();
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    private static void saveInstallId(Context context, String installId) {
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate loadInstallId already sees the value.
        PrefsHelper.getPrefs(context).edit().putString("com.ralvonix.ewallet.sdk.INSTALL_ID", installId).apply();
    }

    private static String loadInstallId(Context context) {
        return PrefsHelper.getPrefs(context).getString("com.ralvonix.ewallet.sdk.INSTALL_ID", null);
    }

    // Creates a base-64 encoded UUID
    private static String createInstallId() {
        UUID uuid = UUID.randomUUID();
        long msb,lsb;
        msb = uuid.getMostSignificantBits();
        lsb = uuid.getLeastSignificantBits();
        final byte[] data = new byte[16];
        // Writes msb big-endian: byte 0 gets its top 8 bits and byte 7 its bottom 8 bits.
        for(int i = 0; i < 8; i++) {
            data[i] = (byte) (msb >>> (8 * (7 - i)));
        }
        for(int i = 8; i < 16; i++) {
            // Here 7 - i is negative, and Java masks long shift counts to their low six bits: i=8
            // gives -8, masked to 56, and i=15 gives -64, masked to 0, so lsb is also written top
            // byte first.
            data[i] = (byte) (lsb >>> (8 * (7 - i)));
        }
        // 16 bytes encode to 24 Base64 characters ending in "==", and NO_WRAP keeps them on one
        // line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
