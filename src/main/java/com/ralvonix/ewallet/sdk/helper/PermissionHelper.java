/*
 * Checks runtime permissions and routes the results of permission requests to a callback looked up
 * by request code. dispatchPermissionResult turns the platform's parallel arrays into a map from
 * permission name to granted flag, then hands that map to the PermissionCallback stored under the
 * code in the concurrent map, if one is there.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionHelper {

    /**
     * Keyed by request code; the int is autoboxed to an Integer on lookup, so entries must use
     * Integer keys to be found.
     */
    private static ConcurrentHashMap callbacks = new ConcurrentHashMap();

    private static int requestCounter = 0;

    public interface PermissionCallback {

        void onPermissionsResult(Map results);
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted, with no exception.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static PermissionCallback getCallback(int requestCode) {
        return (PermissionCallback) callbacks.get(requestCode);
    }

    /**
     * Maps each permission to whether it was granted. Both arrays must
     * have the same length. Results for an unregistered request code are dropped.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Map results = new HashMap();
        for (int i = 0; i < permissions.length; i++) {
            // Example: permissions ["CAMERA"] with grantResults [0] maps CAMERA to true, since
            // PERMISSION_GRANTED is 0; if a name repeats, its last result wins.
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        PermissionCallback callback = getCallback(requestCode);
        if (callback != null) {
            callback.onPermissionsResult(results);
        }
    }
}
