package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.AdTrackingEncouragementDialog;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.client.model.DeviceInfo;

/**
 * When the member has limited ad tracking, fewer offers can be served; after an offer load this
 * asks them (a few times at most, and never again once they say so) to change the setting.
 */
public class AdTrackingEncouragementHelper extends BaseHelper
        implements AdTrackingEncouragementDialog.GoogleAdIdEncouragementDialogListener {
    static final int MAX_DIALOG_VIEWS = 3;
    static final String GOOGLE_AD_SETTINGS_ACTION = "com.google.android.gms.settings.ADS_PRIVACY";

    public AdTrackingEncouragementHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void handleAdTrackingEncouragement(GetOffersResponse offersResponse, BaseAlraRelActionBarActivity activity) {
        if (offersResponse == null || activity == null || activity.isFinishing() || !activity.isValidForDialog()) {
            return;
        }
        DeviceInfo deviceInfo = client == null ? null : client.getDeviceInfo();
        if (deviceInfo == null || !deviceInfo.isLimitedAdtrackingEnabled()) {
            return;
        }
        String mid = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, null);
        if (Strings.isBlank(mid)) {
            return;
        }
        boolean neverShow = sharedPreferences.getBoolean(SharedPreferenceKeys.NEVER_SHOW_AD_TRACKING_ENCOURAGEMENT + mid, false);
        int views = sharedPreferences.getInt(SharedPreferenceKeys.AD_TRACKING_ENCOURAGEMENT_DIALOG_COUNT + mid, 0);
        if (!neverShow && views < MAX_DIALOG_VIEWS) {
            alraRelApplication.getDialogManager().showDialog(activity, new AdTrackingEncouragementDialog());
        }
    }

    /**
     * Opens the Google ads settings, or the device settings where those are missing.
     */
    @Override
    public void onGoToSettings(DialogInterface dialog, Activity activity) {
        dialog.dismiss();
        try {
            activity.startActivity(new Intent(GOOGLE_AD_SETTINGS_ACTION));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
