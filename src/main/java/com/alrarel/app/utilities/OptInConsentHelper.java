/*
 * Decides whether the user has granted usage-access permission and drives the consent flow that
 * starts from SplashActivity. Consent is a boolean flag in shared preferences; hasGivenConsent
 * reads it, and on Lollipop and later it sometimes checks the live permission too. showDialog is
 * the entry point: it continues the user flow, records an existing grant, shows a not-found
 * dialog, or shows OptInConsentDialog. That dialog calls back into onOptInConsentClick or
 * onAppUsageSettingsClick. Settings opened for a result come back through
 * handleAppUsagePermissionResult, which checks the permission again, logs the outcome and stores
 * the flag on a grant.
 */
package com.alrarel.app.utilities;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.dialogs.AppUsageNotFoundDialog;
import com.alrarel.app.dialogs.OptInConsentDialog;
import com.alrarel.client.Client;

import java.util.List;
import java.util.Random;

// TODO: extend baseHelper
public class OptInConsentHelper implements OptInConsentDialog.OptInConsentDialogListener {

    public static String TAG = "ConsentOptInHelper";

    // Probability with which the stored consent is rechecked against the actual permission
    public static final float CONSENT_RECHECK_PROBABILITY = 0.1f;

    private DialogManager dialogManager;
    private ExperimentManager experimentManager;
    private SharedPreferences sharedPreferences;
    private AlraRelApplication alraRelApplication;
    /**
     * Client used only to count tracking events for each outcome of the flow.
     */
    private Client alraRelClient;
    private Integer variant;

    /**
     * Request code passed to startActivityForResult; handleAppUsagePermissionResult ignores any
     * other code.
     */
    private static int APP_USAGE_PERMISSION_REQUEST = 1;

    /**
     * Takes its collaborators from the application once, so the application must already have them
     * when this runs.
     */
    public OptInConsentHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.dialogManager = alraRelApplication.getDialogManager();
        this.experimentManager = alraRelApplication.getExperimentManager();
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.alraRelClient = alraRelApplication.getAlraRelClient();
    }

    /**
     * On Lollipop and later, a random float in [0,1) at or below 0.1 triggers a live permission
     * check, so about one call in ten. The check runs only after that draw hits, because &&
     * short-circuits. If the permission is gone, the flag is cleared and false is returned without
     * reading it. In every other case the stored flag is returned, and it defaults to false.
     */
    public boolean hasGivenConsent() {
        boolean consent_acquired = false;
        // Occasionally recheck that the permission is still granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                new Random().nextFloat() <= CONSENT_RECHECK_PROBABILITY &&
                !hasAppUsagePermission()) {
            revokeGivenConsent();
        } else {
            consent_acquired = sharedPreferences.getBoolean("com.alrarel.app.opt_in_consent_acquired", false);
        }
        return consent_acquired;
    }

    /**
     * Removing the key reads back the same as false, because every read uses false as its default.
     */
    public void revokeGivenConsent() {
        sharedPreferences.edit()
                .remove("com.alrarel.app.opt_in_consent_acquired")
                .apply();
    }

    /**
     * The usage-access settings action and the permission check exist only from Lollipop on.
     */
    private boolean canChangeUsageAccessSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean usageAccessSettingsAvailable () {
        boolean available = false;
        if (!canChangeUsageAccessSettings()) return available;
        PackageManager packageManager = alraRelApplication.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> lst = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(lst.size() > 0)
            available = true;
        return available;
    }

    /**
     * Already consented: continue. Lollipop+ with the permission already granted: record consent
     * and continue. Lollipop+ with no settings screen to open: show the not-found dialog.
     * Otherwise, and always below Lollipop, build and show the consent dialog.
     */
    public void showDialog(SplashActivity activity) {
        if (hasGivenConsent()) {
            // we know user granted permission, proceed
            activity.continueUserFlowProcess(activity);
        } else {
            // not sure if user granted permission
            if (canChangeUsageAccessSettings()) {
                if (hasAppUsagePermission()) {
                    // Passing the matching request code makes the result handler count a grant and
                    // store the flag, so later calls to hasGivenConsent succeed.
                    handleAppUsagePermissionResult(APP_USAGE_PERMISSION_REQUEST);
                    activity.continueUserFlowProcess(activity);
                    return;
                } else if (!usageAccessSettingsAvailable()) {
                    // There is nowhere to send the user for the permission, so the consent dialog
                    // is not shown.
                    showNotFoundDialog(R.string.k3_activity_not_found, activity);
                    return;
                }
            }
            OptInConsentDialog optInConsentDialog = new OptInConsentDialog();
            String message = getDialogMessage();

            // The dialog gets its main message, its three bullets and the privacy note as
            // arguments.
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putStringArray("bullets", getDialogBullets());
            args.putString("privacy_msg", getPrivacyMessage());

            optInConsentDialog.setArguments(args);

            // A blank message skips the dialog and continues without storing consent.
            if(Strings.isBlank(message)) {
                activity.continueUserFlowProcess(activity);
            } else {
                dialogManager.showModalDialog(activity, optInConsentDialog);
            }
        }
    }

    private String getPrivacyMessage() {
        return alraRelApplication.getString(R.string.opt_in_consent_privacy_important);
    }

    private String getDialogMessage() {
        return alraRelApplication.getString(R.string.opt_in_consent_messaging_4);
    }

    private String[] getDialogBullets() {
        // Bullets are ordered 3, 2, 1 by resource name.
        String bullets[] = {
                alraRelApplication.getString(R.string.opt_in_consent_bullet_3),
                alraRelApplication.getString(R.string.opt_in_consent_bullet_2),
                alraRelApplication.getString(R.string.opt_in_consent_bullet_1)
        };
        return bullets;
    }

    @Override
    public void onOptInConsentClick(DialogInterface dialog, SplashActivity activity) {
        // user has given consent
        dialog.dismiss();
        sharedPreferences.edit()
                .putBoolean("com.alrarel.app.opt_in_consent_acquired", true)
                .apply();

        if(activity != null) {
            activity.continueUserFlowProcess(activity);
        } else {
            alraRelClient.count(alraRelApplication.getString(R.string.k2_opt_in_consent),
                    alraRelApplication.getString(R.string.k3_on_opt_in_consent_click),
                    alraRelApplication.getString(R.string.k4_activity_null));

            Intent intent = new Intent(alraRelApplication, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alraRelApplication.startActivity(intent);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onAppUsageSettingsClick(DialogInterface dialog, SplashActivity activity) {
        dialog.dismiss();

        if(activity != null) {
            try {
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_USAGE_ACCESS_SETTINGS), APP_USAGE_PERMISSION_REQUEST);
            } catch(ActivityNotFoundException e) {
                showNotFoundDialog(R.string.k3_activity_not_found, activity);
            } catch(SecurityException e) {
                showNotFoundDialog(R.string.k3_security_exception, activity);
            }
        } else {
            Intent intent;
            try {
                alraRelClient.count(alraRelApplication.getString(R.string.k2_opt_in_consent),
                        alraRelApplication.getString(R.string.k3_app_usage_settings_click),
                        alraRelApplication.getString(R.string.k4_activity_null));

                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alraRelApplication.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showNotFoundDialog(R.string.k3_activity_not_found, activity);
            } catch (SecurityException e) {
                showNotFoundDialog(R.string.k3_security_exception, activity);
            }
        }
    }

    /**
     * Shows the not-found dialog, then counts an event under the app-usage-settings category with
     * the given reason string.
     */
    private void showNotFoundDialog(int errorTrackingStringID, SplashActivity activity) {
        Resources resources = alraRelApplication.getResources();
        AppUsageNotFoundDialog notFoundDialog = new AppUsageNotFoundDialog();

        dialogManager.showModalDialog(activity, notFoundDialog);

        // Log to Remote
        alraRelClient.count(resources.getString(R.string.k2_app_usage_settings),
                resources.getString(errorTrackingStringID));
    }

    /**
     * True below Lollipop. On Lollipop and later it asks AppOps.
     */
    public boolean hasAppUsagePermission() {
        // for SDK < 5.0, permission is granted by default and manifest only
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return checkAppUsagePermissionFromAppOpsService();
        } else {
            return true;
        }
    }

    // for SDK 5.0+
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkAppUsagePermissionFromAppOpsService() {
        AppOpsManager appOps = (AppOpsManager)alraRelApplication.getSystemService(Context.APP_OPS_SERVICE);
        // Checks the usage-stats op for this app's own uid and package. Only MODE_ALLOWED counts
        // as granted; every other mode is a refusal.
        int mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                alraRelApplication.getApplicationContext().getPackageName()
        );
        boolean granted = (mode == AppOpsManager.MODE_ALLOWED);

        // On SDK 5.1+ additionally verify the grant through the usage stats service
        if (granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // to verify, try to fetch UsageStats objects
            granted = verifyAppUsagePermissionFromUsageStatsService();
        }

        return granted;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private boolean verifyAppUsagePermissionFromUsageStatsService() {
        UsageStatsManager usm = (UsageStatsManager)alraRelApplication.getSystemService("usagestats");
        // Queries daily stats from the epoch up to now. An empty list is taken as no access.
        List<UsageStats> result = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
        return !result.isEmpty();
    }

    /**
     * Decides the outcome from the live permission check, since no result code is passed in. A
     * denial is logged but does not clear an earlier stored flag.
     */
    public void handleAppUsagePermissionResult(int requestCode) {
        if(requestCode != APP_USAGE_PERMISSION_REQUEST) {
            return;
        }

        if(hasAppUsagePermission()) {
            alraRelClient.count(alraRelApplication.getString(R.string.k2_app_usage_settings),
                    alraRelApplication.getString(R.string.k3_permission_granted));

            sharedPreferences.edit()
                    .putBoolean("com.alrarel.app.opt_in_consent_acquired", true)
                    .apply();
        } else {
            alraRelClient.count(alraRelApplication.getString(R.string.k2_app_usage_settings),
                    alraRelApplication.getString(R.string.k3_permission_denied));
        }
    }
}
