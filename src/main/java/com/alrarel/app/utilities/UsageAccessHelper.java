/*
 * Makes sure the app has usage access permission on Lollipop and later. If the member has not yet
 * given opt-in consent, it either passes an existing permission straight to the consent helper or
 * shows a modal dialog. The dialog's settings button opens the system usage access screen for a
 * result, falling back to general settings. Permission checks and result handling are delegated to
 * the opt-in consent helper, and each step is counted through the API client. setUp must supply
 * the activity before showDialog or the click handler runs.
 */
package com.alrarel.app.utilities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.dialogs.UsageAccessDialog;
import com.alrarel.client.Client;

public class UsageAccessHelper implements UsageAccessDialog.UsageAccessDialogListener {
    public static String TAG = "UsageAccessDialogHelper";
    public static String JUST_REGISTERED_INTENT_KEY = "justRegistered";
    /**
     * Request code used both for the settings screen and when an existing permission is handled
     * directly.
     */
    private static int APP_USAGE_PERMISSION_REQUEST = 1;

    private AlraRelApplication alraRelApplication;
    private Client alraRelClient;
    private DialogManager dialogManager;
    private OptInConsentHelper optInConsentHelper;
    private BaseAlraRelActionBarActivity activity;

    public UsageAccessHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.alraRelClient = alraRelApplication.getAlraRelClient();
        this.dialogManager = alraRelApplication.getDialogManager();
        this.optInConsentHelper = alraRelApplication.getOptInConsentHelper();
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Show Usage Access dialog if permission to access usage has not yet been obtained
     */
    public void showDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = activity.getIntent();
            // The "just registered" flag is removed from the intent once read, so later calls on
            // the same activity see false.
            boolean justRegistered = intent.getBooleanExtra(JUST_REGISTERED_INTENT_KEY, false);
            if (justRegistered) {
                activity.getIntent().removeExtra(JUST_REGISTERED_INTENT_KEY);
            }

            if(!optInConsentHelper.hasGivenConsent()) {
                // With permission already granted, the consent helper is run with the usual
                // request code, as if the settings screen had returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasAppUsagePermission()) {
                    handleAppUsagePermissionResult(APP_USAGE_PERMISSION_REQUEST);
                } else {
                    BaseAlraRelDialogFragment usageDialog = new UsageAccessDialog();
                    Bundle arguments = new Bundle();
                    // The dialog receives the flag read above under the same key.
                    arguments.putBoolean(JUST_REGISTERED_INTENT_KEY, justRegistered);
                    usageDialog.setArguments(arguments);
                    alraRelClient.count(alraRelApplication.getString(R.string.k2_app_usage_settings), alraRelApplication.getString(R.string.k3_dialog_shown));
                    dialogManager.showModalDialog(activity, usageDialog);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onAppUsageSettingsClick(DialogInterface dialog) {
        Resources resources = alraRelApplication.getResources();
        dialog.dismiss();
        try {
            alraRelClient.count(resources.getString(R.string.k2_app_usage_settings), resources.getString(R.string.k3_click));
            activity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), APP_USAGE_PERMISSION_REQUEST);
        } catch (ActivityNotFoundException exception) {
            alraRelClient.count(resources.getString(R.string.k2_app_usage_settings), resources.getString(R.string.k3_activity_not_found), "startActivityForResult");
            try {
                // If no activity handles the usage access screen, general settings are opened
                // instead; if that also fails, only a count is recorded.
                activity.startActivity(new Intent("android.settings.SETTINGS"));
            } catch (ActivityNotFoundException exp) {
                alraRelClient.count(resources.getString(R.string.k2_app_usage_settings), resources.getString(R.string.k3_activity_not_found), "startActivity");
            }
        }
    }

    public boolean hasAppUsagePermission() {
        return optInConsentHelper.hasAppUsagePermission();
    }

    public void handleAppUsagePermissionResult(int requestCode) {
        optInConsentHelper.handleAppUsagePermissionResult(requestCode);
    }
}
