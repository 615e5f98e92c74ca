package com.ralvonix.ewallet.sdk.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ralvonix.ewallet.sdk.core.PrefsHelper;

/**
 * What the host app chose to show in the login flow. The disclaimer is off and the demo-data
 * page is on until the host says otherwise.
 */
public class DisplayPreferences {
    private static final String SHOW_DISCLAIMER = "com.ralvonix.ewallet.sdk.SHOW_LOGIN_DISCLAIMER";
    private static final String SHOW_DEMO_DATA = "com.ralvonix.ewallet.sdk.SHOW_DEMO_DATA_PAGE";

    public static void setShowLoginDisclaimer(Context context, boolean show) {
        PrefsHelper.putBoolean(context, SHOW_DISCLAIMER, show);
    }

    public static boolean isDisclaimerEnabled(Context context) {
        return PrefsHelper.getBoolean(context, SHOW_DISCLAIMER, false);
    }

    public static void setShowDemoDataPage(Context context, boolean show) {
        PrefsHelper.putBoolean(context, SHOW_DEMO_DATA, show);
    }

    public static boolean shouldShowDemoData(Context context) {
        return PrefsHelper.getBoolean(context, SHOW_DEMO_DATA, true);
    }

    /**
     * The operator step is followed only by the demo-data page.
     */
    public static boolean hasNextStep(Context context) {
        return context != null && shouldShowDemoData(context);
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("DisplayPreferences", "No app can open " + url);
        }
    }
}
