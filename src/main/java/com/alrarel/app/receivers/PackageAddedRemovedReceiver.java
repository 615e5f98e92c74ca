/*
 * Turns package install and removal broadcasts into updates of this app's local records for that
 * package. An add or install action goes through handlePackageAdded. It updates the Yadup
 * data-usage record and sends app reports. It marks recent engagements as installed again and ties
 * the install to a started offer if one matches. It then saves the installed-APK record and
 * notifies the calendar and storage helpers. A removal that is not part of a replace stamps an
 * uninstall time on the Yadup record and on every engagement for the package. A later install
 * compares that time with a 30-second window to tell a quick reinstall from a fresh one.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.InstalledAPKDataSource;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.datasource.yadup.YadupAppReportsDataSource;
import com.alrarel.app.datasource.yadup.YadupAppsDataSource;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.app.model.InstalledAPK;
import com.alrarel.app.model.yadup.YadupApp;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.model.MemberCpiStatus;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeUtils;

public class PackageAddedRemovedReceiver extends AlraRelBroadCastReceiver {
    public static String TAG = "PackageAddedRemovedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the base-class context check fails, the broadcast is dropped before the intent is
        // read.
        if (!isContextValid(context)) {
            return;
        }

        String packageId;
        String action = intent.getAction();

        // May be null when the intent carries no usable data string; handlePackageAdded checks for
        // blank ids, the removal path passes the value on as is.
        packageId = getPackageIdFromIntent(intent);

        // Both PACKAGE_INSTALL and PACKAGE_ADDED are handled as an install.
        if (PACKAGE_INSTALL_ACTION.equals(action) || PACKAGE_ADDED_ACTION.equals(action)) {
            handlePackageAdded(context, packageId);
        } else if (PACKAGE_REMOVED_ACTION.equals(action)) {
            // A PACKAGE_REMOVED that is part of an app update carries EXTRA_REPLACING and is skipped.
            boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (!isReplacing) {
               handlePackageRemoved(context, packageId);
            }
        }
    }

    /**
     * The package id is the text after the first colon of the data string:
     * "package:com.example.app" splits into ["package", "com.example.app"] and yields
     * "com.example.app". Returns null for a blank string or one with no colon. With further colons
     * only the second piece is returned.
     */
    private String getPackageIdFromIntent(Intent intent) {
        String packageId = null;
        String installedAPKString = intent.getDataString();

        if (!Strings.isBlank(installedAPKString)) {
            String[] installedAPKPieces = installedAPKString.split(":");
            if (installedAPKPieces.length > 1) {
                packageId = installedAPKPieces[1];
            }
        }
        return packageId;
    }

    /**
     * Builds one list with the ALL-status offers first and then the STARTED ones. The first-match
     * loop in addToInstalledAndEngagementAPKs walks the list in this order.
     */
    public List<Offer> getPotentialOffers(Context context){
        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        List<Offer> potentialOffers = new ArrayList<>();
        potentialOffers.addAll(offerDataSource.getAllOffersByStatus(OfferStatus.ALL));
        potentialOffers.addAll(offerDataSource.getAllOffersByStatus(OfferStatus.STARTED));
        return potentialOffers;
    }

    /**
     * True only when the ids match and the member's CPI status is STARTED. packageId must be
     * non-null because equals is called on it. A null offerPackageId or a null status gives false.
     */
    public  boolean isOfferStarted(String packageId, String offerPackageId,MemberCpiStatus memberCpiStatus){
        return (packageId.equals(offerPackageId) && (memberCpiStatus != null && memberCpiStatus.equals(MemberCpiStatus.STARTED)));
    }

    /**
     * Null or blank ids skip all work. Otherwise the steps run in this order: Yadup record, app
     * reports, engagements and installed record, then calendar and storage helpers.
     */
    private void handlePackageAdded(Context context, String packageId) {
        if(!Strings.isBlank(packageId)) {
            AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
            Client alraRelClient = alraRelApplication.getAlraRelClient();

            addToYadup(alraRelApplication, packageId);
            // Send App Reports
            alraRelApplication.getYadupManager().sendAppReports(true);

            addToInstalledAndEngagementAPKs(alraRelApplication,packageId,context,alraRelClient);

            // Refresh the calendar tab after the install
            alraRelApplication.getCalendarInProgressHelper().setAutoRefreshAfterPackageInstall(packageId);
            alraRelApplication.getRemainingStorageHelper().fireRemainingStorageCounterPostInstall(packageId);
        }
    }

    /**
     * Runs only when Yadup is enabled. Times here are whole seconds since the epoch, held as int.
     * A new package gets a fresh record. A record with no uninstall time is reported as an install
     * discrepancy and left unchanged. Example: uninstalled at 1000 and reinstalled at 1020 gives
     * 20 < 30, so usage is kept and only the uninstall time is cleared. Reinstalled at 1100 gives
     * 100, so the install time and both usage counters are reset.
     */
    public void addToYadup(AlraRelApplication alraRelApplication, String packageId) {
        if(alraRelApplication.getYadupManager().yadupIsEnabled()) {

            YadupAppsDataSource yadupAppsDataSource = alraRelApplication.getYadupAppsDataSource();
            YadupApp yadupApp = yadupAppsDataSource.getApp(packageId);
            int currentTimeInSeconds = (int)(DateTimeUtils.currentTimeMillis() / 1000);

            // No record yet: start tracking with zero usage and the current install time.
            if(yadupApp == null) {
                yadupApp = new YadupApp();
                yadupApp.setLastDataUsage(0);
                yadupApp.setAccumulatedDataUsage(0);
                yadupApp.setLastInstall(currentTimeInSeconds);
                yadupApp.setPackageId(packageId);
                yadupAppsDataSource.addApp(yadupApp);
            }
            else if (yadupApp.getLastUninstall() == 0) {
                // install discrepancy
                alraRelApplication
                        .getYadupEventsManager()
                        .dataUsageCollectionFailure("install_discrepancy", packageId, null);
            }
            // if uninstalled less than 30 seconds ago, dont reset data usage
            else if(currentTimeInSeconds - yadupApp.getLastUninstall() < 30) {
                // Setting the uninstall time back to 0 marks the app installed again; 0 is the
                // value the discrepancy branch tests for.
                yadupApp.setLastUninstall(0);
                yadupAppsDataSource.updateApp(yadupApp);
            }
            else {
                // Reinstalled after a longer gap: reset install time and data usage
                yadupApp.setLastInstall(currentTimeInSeconds);
                yadupApp.setLastUninstall(0);
                yadupApp.setLastDataUsage(0);
                yadupApp.setAccumulatedDataUsage(0);
                yadupAppsDataSource.updateApp(yadupApp);
            }

            // Whichever branch ran, a zero usage report is then recorded for the package.
            YadupAppReportsDataSource yadupAppReportsDataSource = alraRelApplication.getYadupAppReportsDataSource();
            yadupAppReportsDataSource.reportUsage(packageId, 0, false, false);
        }
    }

    /**
     * Returns true when a started offer for this package was found. Timestamps here are
     * milliseconds, unlike the seconds used by the Yadup record. Engagements are first re-marked
     * for quick reinstalls. Then one engagement is created or refreshed, either for the matched
     * offer or as a generic one. Last, the installed-APK record is created or updated.
     */
    private boolean addToInstalledAndEngagementAPKs(AlraRelApplication alraRelApplication, String packageId, Context context, Client alraRelClient){
        InstalledAPKDataSource installedAPKDataSource = alraRelApplication.getInstalledAPKDataSource();
        APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        long currentTimestamp = new Date().getTime();
        boolean installedViaKraken = false;

        final long THIRTY_SECONDS_MS = 30 * 1000;

        List<APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);
        for (APKEngagement apkEngagement : apkEngagements) {
            // A package was removed and re-added within the last 30 seconds, update status
            if((currentTimestamp - apkEngagement.getUninstallTimestamp()) < THIRTY_SECONDS_MS) {
                apkEngagement.setStatus("is_installed");
                apkEngagementDataSource.updateAPKEngagement(apkEngagement);
            }
        }

        final List<Offer> potentialOffers = getPotentialOffers(context);
        // The break makes the first matching started offer the only one used. Offers with a null
        // package id are counted only while no earlier offer in the list has matched.
        for (final Offer offer : potentialOffers) {
            String offerPackageId = offer.getAndroidPackageId();
            MemberCpiStatus memberCpiStatus = offer.getMemberCpiStatus();
            if (isOfferStarted(packageId,offerPackageId,memberCpiStatus)){
                installedViaKraken = true;
                alraRelApplication.getAppDetectionManager().runInstalledAppDetection(offer);
                createInstalledViaKrakenApkEngagement(context, offer, packageId);
                break;
            }
            else if (offerPackageId == null) {
                alraRelClient.count(context.getString(R.string.k2_apk_engagement), context.getString(R.string.k3_package_receiver), context.getString(R.string.k4_null_offer_package_id), offer.getOfferId());
            }
        }

        // Without a matching started offer, the generic engagement path records the install.
        if(!installedViaKraken) {
            createKrakenApkEngagement(context, packageId);
        }

        InstalledAPK installedAPK = installedAPKDataSource.getInstalledAPKByPackageId(packageId);
        // A new record takes installedWithKraken from the offer match. An existing record keeps
        // its installedWithKraken, recentlyOpened and lastRunning values, and only installed and
        // reported are reset.
        if (installedAPK == null) {
            // No record yet for this package
            installedAPK = new InstalledAPK();
            installedAPK.setPackageId(packageId);
            installedAPK.setInstalled(true);
            installedAPK.setInstalledWithKraken(installedViaKraken);
            installedAPK.setRecentlyOpened(false);
            installedAPK.setLastRunning(0l);
            installedAPK.setReported(false);
            installedAPKDataSource.saveInstalledAPK(installedAPK);
        } else {
            installedAPK.setInstalled(true);
            installedAPK.setReported(false);
            installedAPKDataSource.updateInstalledAPK(installedAPK);
        }
        return installedViaKraken;
    }

    /**
     * Uninstall times go to the Yadup record and the engagements first. The calendar refresh,
     * storage counter and calendar uninstall handler then run in that order.
     */
    private void handlePackageRemoved(Context context, String packageId) {
        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        removeFromYadup(alraRelApplication, packageId);
        removeFromAPKEngagements(alraRelApplication, packageId);

        // Refresh the calendar after the uninstall
        alraRelApplication.getCalendarInProgressHelper().setForceAutoRefreshOrRefreshNow(alraRelApplication.getTabsManager());
        alraRelApplication.getRemainingStorageHelper().fireRemainingStorageCounterPostUninstall(packageId);
        alraRelApplication.getCalendarInProgressHelper().handlePackageUninstalled(packageId);
    }

    /**
     * Runs only when Yadup is enabled. Stores the uninstall time in seconds, which addToYadup
     * later compares against its 30-second window. A package with no record is reported as a
     * collection failure instead.
     */
    public void removeFromYadup(AlraRelApplication alraRelApplication, String packageId) {
        if(alraRelApplication.getYadupManager().yadupIsEnabled()) {
            YadupAppsDataSource yadupAppsDataSource = alraRelApplication.getYadupAppsDataSource();
            YadupApp yadupApp = yadupAppsDataSource.getApp(packageId);
            if (yadupApp == null) {
                alraRelApplication
                        .getYadupEventsManager()
                        .dataUsageCollectionFailure("uninstall_package_not_found", packageId, null);
            } else {
                yadupApp.setLastUninstall((int)(DateTimeUtils.currentTimeMillis() / 1000));
                yadupAppsDataSource.updateApp(yadupApp);
            }
        }
    }

    /**
     * Every engagement for the package is marked was_uninstalled with a millisecond timestamp.
     * addToInstalledAndEngagementAPKs reads that timestamp on the next install of the same
     * package.
     */
    private void removeFromAPKEngagements(AlraRelApplication alraRelApplication, String packageId) {
        APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        List<APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);
        long currentTimestamp = new Date().getTime();
        for (APKEngagement apkEngagement : apkEngagements) {
            apkEngagement.setStatus("was_uninstalled");
            apkEngagement.setUninstallTimestamp(currentTimestamp);
            apkEngagementDataSource.updateAPKEngagement(apkEngagement);
        }
    }

    /**
     * If the package has no engagements, one is saved with member id "_" and no offer. If
     * engagements exist, only those belonging to the stored member are reset to a fresh install
     * with no offer. Engagements of other members are left unchanged. The list is read before any
     * save, so a newly saved engagement is never touched by the loop.
     */
    private void createKrakenApkEngagement(Context context, String packageId){
        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        SharedPreferences mSharedPreferences = alraRelApplication.getSharedPreferences();
        long dataUsageSnapShot = alraRelApplication.getDataUsageSnapshot(packageId);
        // Null when no member id has been stored.
        String memberId = mSharedPreferences.getString("com.alrarel.app.id", null);
        List<APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);
        long currentTimestamp = new Date().getTime();

        if(apkEngagements.isEmpty()){
            // Make an apk engagement that doesn't have any alraRel member info
            APKEngagement apkEngagement = new APKEngagement(packageId, "_", null, dataUsageSnapShot, null, currentTimestamp);

            // Use the member id in the engagement id if it is known
            if (!Strings.isBlank(memberId)) {
                // Example: package "com.example.app" with member "42" gives the id
                // "com.example.app:42".
                apkEngagement.setId(packageId + ":" + memberId);
            }

            apkEngagementDataSource.saveAPKEngagement(apkEngagement);
        }

        for (APKEngagement apkEngagement : apkEngagements){
            if (!Strings.isBlank(memberId) && memberId.equals(apkEngagement.getMemberId())) {
                apkEngagement.setOfferId(null);
                // The current data-usage snapshot becomes the new offset for this install.
                apkEngagement.setDataUsageOffset(dataUsageSnapShot);
                apkEngagement.setUninstallTimestamp(0);
                apkEngagement.setStatus("is_installed");
                apkEngagement.setInstallTimestamp(currentTimestamp);
                apkEngagementDataSource.updateAPKEngagement(apkEngagement);
            }
        }
    }

    /**
     * Records an offer-linked install only when a member id is stored; otherwise nothing is saved.
     * The member's engagement for the package is created if missing. If it exists, it is reset
     * with the offer, campaign, usage offset and install time, and its uninstall time is cleared.
     */
    private void createInstalledViaKrakenApkEngagement(Context context, Offer offer, String packageId){
        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        SharedPreferences mSharedPreferences = alraRelApplication.getSharedPreferences();
        String memberId = mSharedPreferences.getString("com.alrarel.app.id", null);

        if (!Strings.isBlank(memberId)) {
            APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
            APKEngagement apkEngagement = apkEngagementDataSource.getMemberAPKEngagementByPackageId(packageId, memberId);
            long dataUsageSnapShot  = alraRelApplication.getDataUsageSnapshot(packageId);
            String campaignId = offer.getCampaignId();
            long currentTimestamp = new Date().getTime();

            if (apkEngagement == null){
                apkEngagement = new APKEngagement(packageId,memberId, offer.getOfferId(), dataUsageSnapShot, campaignId, currentTimestamp);
                apkEngagementDataSource.saveAPKEngagement(apkEngagement);
            } else{
                apkEngagement.setOfferId(offer.getOfferId());
                apkEngagement.setDataUsageOffset(dataUsageSnapShot);
                apkEngagement.setUninstallTimestamp(0);
                apkEngagement.setStatus("is_installed");
                apkEngagement.setCampaignId(campaignId);
                apkEngagement.setInstallTimestamp(currentTimestamp);

                apkEngagementDataSource.updateAPKEngagement(apkEngagement);
            }
        }
    }
    /**
     * Compared against the intent action in onReceive; the install and added actions share one
     * path.
     */
    private static final String PACKAGE_ADDED_ACTION = "android.intent.action.PACKAGE_ADDED";
    private static final String PACKAGE_INSTALL_ACTION = "android.intent.action.PACKAGE_INSTALL";
    private static final String PACKAGE_REMOVED_ACTION = "android.intent.action.PACKAGE_REMOVED";
}
