/*
 * Static helper that checks Android runtime permissions, asks for missing ones and routes the
 * answers back to callers. setUp must run before anything else: it stores the application and
 * resets the request-code counter and callback map, which all other methods read.
 * acquirePermission either answers its callback at once when everything is already granted, or
 * stores the callback under a fresh request code and asks the system. The hosting activity is
 * expected to pass the system's answer to onRequestPermissionsResult, which finds the callback by
 * that same code. The overload with an explanation dialog may show that dialog instead of asking.
 */
package com.alrarel.app.utilities.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionsHelper {
    private static AlraRelApplication alraRelApplication;
    /**
     * Last request code handed out. It wraps so that codes cycle 1..255, then 0.
     */
    private static Integer callbackCount;
    /**
     * Request code to callback. Entries are never removed, so after the counter wraps a new
     * callback overwrites the old one with the same code.
     */
    private static Map<Integer, PermissionCallback> permissionCallbacks;

    public static void setUp(AlraRelApplication alraRelApplication) {
        PermissionsHelper.alraRelApplication = alraRelApplication;
        PermissionsHelper.callbackCount = 0;
        PermissionsHelper.permissionCallbacks = new HashMap<>();
    }

    private static int setCallback(PermissionCallback callback) {
        // Example: a count of 255 becomes (255 + 1) % 256 = 0, so the next code after 255 is 0.
        PermissionsHelper.callbackCount = (PermissionsHelper.callbackCount + 1) % 256;
        PermissionsHelper.permissionCallbacks.put(PermissionsHelper.callbackCount, callback);
        return PermissionsHelper.callbackCount;
    }

    private static PermissionCallback getCallback(int callbackId) {
        return PermissionsHelper.permissionCallbacks.get(callbackId);
    }

    /**
     * Any RuntimeException from the check is logged and treated as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            Log.d("RuntimeException", "Check Permission: " + permission);
        }
        return hasPermission;
    }

    /**
     * True when the permission is missing and the system says no rationale should be shown.
     */
    public static boolean isPermanentlyDenied(BaseAlraRelActionBarActivity activity, String permission) {
        return !hasPermission(activity, permission) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the settings screen is started from the application
     * context rather than from an activity.
     */
    public static void launchAppPermissionSettings() {
        Intent appPermissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PermissionsHelper.alraRelApplication.getPackageName()));
        appPermissionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PermissionsHelper.alraRelApplication.startActivity(appPermissionIntent);
    }

    public static void acquirePermission(BaseAlraRelActionBarActivity activity, String[] permissions, PermissionCallback resultCallback) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        Map<String, Boolean> permissionValues = new HashMap<>();
        // Records every permission's current state, so the immediate-answer path can report all of
        // them.
        for (String permission : permissions) {
            boolean permissionGranted = hasPermission(activity, permission);
            if (!permissionGranted) {
                permissionsToRequest.add(permission);
            }
            permissionValues.put(permission, permissionGranted);
        }
        if (permissionsToRequest.size() != 0) {
            for (String permission : permissionsToRequest) {
                boolean shouldShowPopup;
                // A NullPointerException here ends the call without requesting and without ever
                // invoking the callback.
                try {
                    shouldShowPopup = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                } catch (NullPointerException e) {
                    return;
                }
                if (shouldShowPopup) {
                    break;
                }
            }
            int callbackId = setCallback(resultCallback);
            // Asks for the full array, not only the missing entries, so the later result map
            // covers every permission passed in.
            ActivityCompat.requestPermissions(activity, permissions, callbackId);
        } else {
            // Reached when all are granted, or when the array is empty. The callback then runs
            // synchronously, before this method returns.
            resultCallback.onPermissionsResult(permissionValues);
        }
    }

    /**
     * As acquirePermission, first showing the explanation dialog (when given) if the system says
     * a rationale should be shown; the dialog then asks again with skipExplanation true.
     */
    public static void acquirePermission(BaseAlraRelActionBarActivity activity, String[] permissions, boolean skipExplanation,
                                         BaseAlraRelDialogFragment explanationDialog, PermissionCallback resultCallback) {
        // Only the first permission that is both missing and flagged for rationale matters. For
        // it, one dialog is shown and the call returns with no request made and no callback fired.
        if (!skipExplanation && explanationDialog != null) {
            for (String permission : permissions) {
                if (!hasPermission(activity, permission)
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    alraRelApplication.getDialogManager().showDialog(activity, explanationDialog);
                    return;
                }
            }
        }
        acquirePermission(activity, permissions, resultCallback);
    }

    /**
     * Never skips the explanation, so a given dialog is always considered first.
     */
    public static void acquirePermission(BaseAlraRelActionBarActivity activity, String[] permissions,
                                         BaseAlraRelDialogFragment explanationDialog, PermissionCallback resultCallback) {
        acquirePermission(activity, permissions, false, explanationDialog, resultCallback);
    }

    /**
     * Pairs permissions[i] with grantResults[i], so both arrays must be the same length.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Map<String, Boolean> permissionResults = new HashMap<>();
        for (int i=0; i < permissions.length; ++i) {
            permissionResults.put(permissions[i], (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        // An unknown code, or one whose callback was overwritten or cleared by setUp, yields null,
        // and the result is silently dropped.
        PermissionCallback callback = getCallback(requestCode);
        if (callback != null) {
            callback.onPermissionsResult(permissionResults);
        }
    }

    /**
     * A null activity makes this a no-op. Contacts are pulled only when READ_CONTACTS comes back
     * granted.
     */
    public static void requestContactsPermission(BaseAlraRelActionBarActivity activity) {
        if (activity != null) {
            PermissionCallback callBack = new PermissionCallback() {
                @Override
                public void onPermissionsResult(Map<String, Boolean> permissions) {
                    // Boolean.TRUE.equals also copes with a missing key, which get returns as
                    // null.
                    if (Boolean.TRUE.equals(permissions.get(Manifest.permission.READ_CONTACTS))) {
                        alraRelApplication.getAddressBookManager().pullContacts(true);
                    }
                }
            };
            acquirePermission(activity, new String[] {Manifest.permission.READ_CONTACTS}, callBack);
        }

    }

    /**
     * The flag is saved before asking, so RECEIVE_SMS is requested at most once for this
     * preference store, whatever the user answers. The callback does nothing.
     */
    public static void requestSmsPermission(BaseAlraRelActionBarActivity activity) {
        if (!alraRelApplication.getSharedPreferences().getBoolean("com.alrarel.app.has_seen_home_sms_permission", false)) {
            alraRelApplication.getSharedPreferences().edit().putBoolean("com.alrarel.app.has_seen_home_sms_permission", true).apply();
            PermissionCallback callBack = new PermissionCallback() {
                @Override
                public void onPermissionsResult(Map<String, Boolean> permissions) {

                }
            };
            acquirePermission(activity, new String[] {Manifest.permission.RECEIVE_SMS}, callBack);
        }
    }
}
