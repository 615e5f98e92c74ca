/*
 * Handles install referral broadcasts. The referrer is parsed into ReferralAttributes, and without
 * AlraRel attributes nothing more happens. If the app has no InstallReferrerHelper, an unavailable
 * count is recorded and the parsed attributes are returned unprocessed. Otherwise, Play Store and
 * own package details are counted and the helper processes the attributes. A non-null result then
 * hands the raw intent to AttributionServiceHandler.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.model.ReferralAttributes;
import com.alrarel.app.utilities.attribution.AttributionServiceHandler;
import com.alrarel.app.utilities.attribution.InstallReferrerHelper;
import com.alrarel.client.Client;

public class InstallReceiver extends AlraRelBroadCastReceiver {
    public static final String TAG = InstallReceiver.class.getSimpleName();

    /**
     * Set from the context on each handleInstallReferrer call and used only within that call.
     */
    private AlraRelApplication alraRelApplication;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!isContextValid(context)) {
            return;
        }

        // The attribution service is called only when the referrer parses to AlraRel attributes. It
        // gets the raw intent, not the processed attributes.
        ReferralAttributes referralAttributes = handleInstallReferrer(context, intent);
        // Also non-null when the helper was missing, since the unprocessed attributes are returned
        // then; only a null from parsing or from processReferralAttributes skips this.
        if (referralAttributes != null) {
            AttributionServiceHandler.handleInstallReferrer(context, intent);
        }
    }

    /**
     * Retrieve ReferralAttributes from the intent created from an android referral
     * with a AlraRel attribution link in Google Play Store
     */
    public ReferralAttributes handleInstallReferrer(Context context, Intent intent) {
        alraRelApplication = (AlraRelApplication) context.getApplicationContext();

        ReferralAttributes referralAttributes = InstallReferrerHelper.parseIntent(intent);
        if (referralAttributes == null) {
            // No AlraRel attribution referrer
            return null;
        }

        InstallReferrerHelper installReferrerHelper = alraRelApplication.getInstallReferrerHelper();
        // The count is recorded under the key derived from the parsed attributes, plus the
        // unavailable marker.
        if (installReferrerHelper == null) {
            Client alraRelClient = alraRelApplication.getAlraRelClient();

            String sessionUUID = alraRelClient.getSessionId();
            int countKey1ResId = InstallReferrerHelper.getCountKey1Id(referralAttributes);
            String countKey1 = alraRelApplication.getString(countKey1ResId);

            alraRelClient.count(
                    sessionUUID,
                    countKey1,
                    1,
                    alraRelApplication.getString(R.string.k2_attribution_helper_unavailable)
            );
        } else {
            try {
                // Defaults used in the count if no Play Store package info is returned.
                String packageId = "not installed";
                String versionName = "";
                String versionCode = "";
                String firstInstallTime = "";
                PackageManager packageManager = context.getPackageManager();
                // A missing package makes getPackageInfo throw NameNotFoundException, which is
                // caught below and skips both counts.
                PackageInfo playStoreInfo = packageManager.getPackageInfo("com.android.vending", 0);
                if (playStoreInfo != null) {
                    packageId = playStoreInfo.packageName;
                    versionName = String.valueOf(playStoreInfo.versionName);
                    versionCode = String.valueOf(playStoreInfo.versionCode);
                    firstInstallTime = String.valueOf(playStoreInfo.firstInstallTime);
                }

                Client client = alraRelApplication.getAlraRelClient();
                String sessionUUID = client.getSessionId();
                client.count(
                        sessionUUID,
                        alraRelApplication.getString(R.string.k1_attribution_track),
                        1,
                        alraRelApplication.getString(R.string.k2_play_store_app_data),
                        packageId, versionName, versionCode, firstInstallTime
                );

                PackageInfo krakenInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Same count shape as the Play Store record, but for this app's own package.
                client.count(
                        sessionUUID,
                        alraRelApplication.getString(R.string.k1_attribution_track),
                        1,
                        alraRelApplication.getString(R.string.k2_kraken_app_data),
                        krakenInfo.packageName, String.valueOf(krakenInfo.versionName), String.valueOf(krakenInfo.versionCode)
                        , String.valueOf(krakenInfo.firstInstallTime)
                );
            } catch (Exception e) { }

            // Runs whether or not the counts above succeeded, since exceptions there are caught
            // and ignored; its result, possibly null, becomes the return value.
            referralAttributes = installReferrerHelper.processReferralAttributes(referralAttributes);
        }

        return referralAttributes;
    }
}
