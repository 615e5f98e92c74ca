/*
 * Checks whether each offer's Android package is installed and running, records newly seen
 * installs in the local installed-package store, and reports both offer states and
 * installed-package lists to the back end. Both detection entry points build an offer-id-to-state
 * map through updateOfferIDStateMap, which calls trackOfferInstalled for installed packages, and
 * that can start reportInstalledAPKs. reportInstalledAPKs splits stored packages into per-member
 * engagement groups and a regular group, and serializes each group with
 * buildInstalledAPKsReportString. Rows are marked reported only in each request's success
 * callback. Offer-state calls go out only when a non-blank "com.alrarel.app.id" preference exists.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.InstalledAPKDataSource;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.app.model.InstalledAPK;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.InstalledAPKs;
import com.alrarel.client.api.offers.CPIOfferAppStatus;
import com.alrarel.client.model.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class AppDetectionManager extends BaseHelper{

    public AppDetectionManager(AlraRelApplication alrarelApplication) {
        super(alrarelApplication);
    }

    /*
     *  Update offer application detection information
     *  For a single offer
     */
    public Map<String, String> runInstalledAppDetection(Offer offer){
        // The offer is wrapped in a one-element list and sent down the asynchronous path, so the
        // result holds one entry keyed by its offer id.
        List<Offer> offers = new ArrayList<>();
        offers.add(offer);
        return runInstalledAppDetection(offers, false);
    }

    /*
     *  Update offer application detection information
     *  For a single offer
     */
    public Map<String, String> runInstalledAppDetection(Offer offer, boolean shouldMakeSynchronousServiceCall){
        List<Offer> offers = new ArrayList<>();
        offers.add(offer);
        // The primitive flag is boxed to match the list overload's Boolean parameter.
        return runInstalledAppDetection(offers, shouldMakeSynchronousServiceCall);
    }

    /*
     *  Update offer application detection information
     *  For a list of offers
     */
    public Map<String, String> runInstalledAppDetection(List<Offer> offers) {
        return runInstalledAppDetection(offers, false);
    }

    /*
     *  Update offer application detection information
     *  For a list of offers
     */
    public Map<String, String> runInstalledAppDetection(List<Offer> offers, Boolean shouldMakeSynchronousServiceCall) {
        // Keys are offer ids and values are one of three string resources: install not detected,
        // app running detected, or app running not detected.
        Map<String, String> offerIdStateMap = new HashMap<>();
        // The count of one lets either callback, success or error, release a waiting caller.
        final CountDownLatch latch = new CountDownLatch(1);
        // A null or empty list returns an empty map, and no detection or network call is made.
        if((offers == null) || (offers.isEmpty())){
            return offerIdStateMap;
        }
        // Each offer puts exactly one entry. Offers sharing an id collapse into one key, and the
        // last state wins.
        for (Offer offer : offers) {
            updateOfferIDStateMap(offer, offerIdStateMap);
        }
        if (!offerIdStateMap.isEmpty()) {
            // Record state changes in back-end Offer App Status
            AlraRelResponse.ResponseCallback successCallback = new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse alraRelResponse) {
                    latch.countDown();
                }
            };
            AlraRelResponse.ErrorResponseCallback failureCallback = new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError alraRelError) {
                    latch.countDown();
                }
            };

            // A caller with no logged-in member still gets the locally detected states, but
            // nothing is sent.
            if (memberLoggedIn()) {
                if (shouldMakeSynchronousServiceCall) {
                    alraRelApplication.getAlraRelClient().handle(new AlraRelRequest(new CPIOfferAppStatus(offerIdStateMap), successCallback,
                            failureCallback));
                    try{
                        // The await has no timeout, so the caller stays blocked until one of the
                        // two callbacks counts down. The map returned afterwards is unchanged by
                        // the response.
                        latch.await();
                    } catch (InterruptedException e) {
                        // Service call completion signal missed.
                        // Intended action - Nothing, proceed with existing offerIdStateMap
                    }
                }else {
                    // Returns at once. The callbacks still count down a latch that no one waits
                    // on.
                    alraRelApplication.getAlraRelClient().handle(new AlraRelRequest(new CPIOfferAppStatus(offerIdStateMap), successCallback,
                            failureCallback));
                }
            }
        }
        return offerIdStateMap;
    }
    /*
     *  Update offer application detection information
     *  Offer - Action detected event
     */
    public Map<String, String> reportRunningAppDetection(Offer offer){
        // A state is reported here only when the app is detected as running. Installed-but-idle
        // and not-installed states are returned without a call.
        Map<String, String> offerIdStateMap = new HashMap<>();
        updateOfferIDStateMap(offer, offerIdStateMap);
        // The lookup uses the same getOfferId key that updateOfferIDStateMap wrote.
        String appInfo = offerIdStateMap.get(offer.getOfferId());
        if((appInfo != null && appInfo.equals(getString(R.string.k4_app_running_detected))) &&
                memberLoggedIn()){
            // This request is built without callbacks, unlike the one in runInstalledAppDetection.
            alraRelApplication.getAlraRelClient().handle(new AlraRelRequest(new CPIOfferAppStatus(offerIdStateMap)));
        }
        return  offerIdStateMap;
    }

    private boolean memberLoggedIn() {
        // Logged in means the stored member id is non-blank, as judged by Strings.isBlank. An
        // absent key reads as "".
        return !Strings.isBlank(alraRelApplication.getSharedPreferences().getString("com.alrarel.app.id", ""));
    }
    public void updateOfferIDStateMap(Offer offer, Map<String, String> offerIdStateMap){
        String offerID = offer.getOfferId();
        // Not-installed is the default, so only an installed package can lead to either running
        // state.
        String stateValue = getString(R.string.k4_install_not_detected);
        if(alraRelApplication.isOfferPackageInstalled(offer)) {
            // Recording the install happens before the running check, and it can save a row and
            // start a diff report.
            trackOfferInstalled(offer);

            boolean isAppRunning = alraRelApplication.isAppRunning(offer.getAndroidPackageId());
            if (isAppRunning) {
                stateValue = getString(R.string.k4_app_running_detected);
            } else {
                stateValue = getString(R.string.k4_app_running_not_detected);
            }
        }
        offerIdStateMap.put(offerID, stateValue);
    }

    /**
     * A package with no row gets a new one that is flagged installed, installed with Kraken and
     * unreported, followed by an immediate diff report. A row that exists without the Kraken flag
     * is flagged and reset to unreported, but it waits for the next report. A row that already has
     * the flag is left untouched.
     */
    public void trackOfferInstalled(Offer installedOffer) {
        String packageId = installedOffer.getAndroidPackageId();
        InstalledAPKDataSource installedAPKDataSource = alraRelApplication.getInstalledAPKDataSource();
        InstalledAPK installedAPK = installedAPKDataSource.getInstalledAPKByPackageId(installedOffer.getAndroidPackageId());
        if (installedAPK == null) {
            installedAPK = new InstalledAPK();
            installedAPK.setPackageId(packageId);
            installedAPK.setInstalled(true);
            installedAPK.setInstalledWithKraken(true);
            installedAPK.setRecentlyOpened(false);
            installedAPK.setLastRunning(0L);
            installedAPK.setReported(false);
            installedAPKDataSource.saveInstalledAPK(installedAPK);
            // The false argument selects the diff report. It includes this new row, because the
            // row was saved with reported set to false.
            reportInstalledAPKs(false);
        } else if (!(installedAPK.isInstalledWithKraken())) {
            installedAPK.setInstalledWithKraken(true);
            installedAPK.setReported(false);
            installedAPKDataSource.updateInstalledAPK(installedAPK);
        }
    }

    /**
     * A daily report sends every stored row, while a diff report sends only unreported rows. The
     * flag also chooses which label goes into the count calls.
     */
    public void reportInstalledAPKs(final boolean dailyReport) {
        final InstalledAPKDataSource installedAPKDataSource = alraRelApplication.getInstalledAPKDataSource();
        List<InstalledAPK> tempInstalledAPKs;
        if (dailyReport) {
            tempInstalledAPKs = installedAPKDataSource.getAllInstalledAPKs();
        } else {
            tempInstalledAPKs = installedAPKDataSource.getAllUnReportedInstalledAPKs();
        }
        APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        // Nothing is sent when there are no rows. Otherwise the regular request below is always
        // sent, even when every row went to engagement groups, in which case its payload is an
        // empty string.
        if (tempInstalledAPKs.isEmpty()) {
            return;
        }

        // Sort installed APKs into engagement apps and regular apps
        final List<InstalledAPK> unreportedRegularAPKs = new ArrayList<InstalledAPK>();
        final HashMap<String, List<InstalledAPK>> unreportedEngagementAPKs = new HashMap<String, List<InstalledAPK>>();
        // Example: a package installed with Kraken that has engagement rows for members "m1" and
        // "_" lands in m1's group and in the regular list. Without the Kraken flag, it would land
        // in the regular list only.
        for (final InstalledAPK installedAPK : tempInstalledAPKs) {
            String packageId = installedAPK.getPackageId();
            List<APKEngagement> tempApkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);
            // An APK is added at most once to each list. A package with no rows is reported as a
            // regular app.
            if (tempApkEngagements.isEmpty()) {
                unreportedRegularAPKs.add(installedAPK);
            }
            for (final APKEngagement tempApkEngagement : tempApkEngagements) {
                String memberId = tempApkEngagement.getMemberId();
                // The member id "_" marks an engagement that is reported as a regular install.
                if (installedAPK.isInstalledWithKraken() && !memberId.equals("_")) {
                    // This is an APK for a completed engagement
                    List<InstalledAPK> memberUnreportedEngagementAPKs = unreportedEngagementAPKs.get(memberId);
                    if (memberUnreportedEngagementAPKs == null) {
                        memberUnreportedEngagementAPKs = new ArrayList<InstalledAPK>();
                        unreportedEngagementAPKs.put(memberId, memberUnreportedEngagementAPKs);
                    }
                    // A package with several rows for the same member is listed once in that
                    // member's group.
                    if (!memberUnreportedEngagementAPKs.contains(installedAPK)) memberUnreportedEngagementAPKs.add(installedAPK);
                } else if (!unreportedRegularAPKs.contains(installedAPK)) {
                    // This is an APK for a standard app install
                    unreportedRegularAPKs.add(installedAPK);
                }
            }
        }

        // Report engagement related apps (grouped by memberId)
        for (Map.Entry<String, List<InstalledAPK>> entry : unreportedEngagementAPKs.entrySet()) {
            // One request is sent per member id, carrying only that member's packages.
            final String memberId = entry.getKey();
            final List<InstalledAPK> unreportedMemberEngagementAPKs = entry.getValue();
            String engagementInstalledAPKsString = buildInstalledAPKsReportString(unreportedMemberEngagementAPKs);

            AlraRelRequest reportEngagementInstalledAPKs = new AlraRelRequest(new InstalledAPKs(engagementInstalledAPKsString, memberId),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse alraRelResponse) {
                            // Rows are marked reported only on success. No error callback is
                            // given, so after a failure the rows stay unreported and the next diff
                            // report sends them again.
                            installedAPKDataSource.updateReportedInstalledAPKs(unreportedMemberEngagementAPKs, true);
                            if(dailyReport) {
                                alraRelApplication.getAlraRelClient().count(getString(R.string.k2_report_installed_apks), getString(R.string.k3_daily_report), getString(R.string.k4_engagement_apps), memberId);
                            } else {
                                alraRelApplication.getAlraRelClient().count(getString(R.string.k2_report_installed_apks), getString(R.string.k3_diff_report), getString(R.string.k4_engagement_apps), memberId);
                            }
                        }
                    });
            alraRelApplication.logAndHandleAPIRequest(reportEngagementInstalledAPKs);
        }

        // Report regular app installs
        String tempMemberId = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.id", "");
        // The member id falls back to the last stored member id, and then to null when both
        // preferences are blank.
        if (Strings.isBlank(tempMemberId)) {
            tempMemberId = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.last_member_id", "");
        }
        if (Strings.isBlank(tempMemberId)) {
            tempMemberId = null;
        }
        // This final copy exists so the anonymous callback can read the value. It equals
        // tempMemberId, which is passed to the request.
        final String memberId = tempMemberId;

        String regularInstalledAPKsString = buildInstalledAPKsReportString(unreportedRegularAPKs);

        AlraRelRequest reportRegularInstalledAPKs = new AlraRelRequest(new InstalledAPKs(regularInstalledAPKsString, tempMemberId),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alraRelResponse) {
                        // This marks only the regular list. Engagement rows are marked in their
                        // own callbacks.
                        installedAPKDataSource.updateReportedInstalledAPKs(unreportedRegularAPKs, true);
                        if(dailyReport) {
                            alraRelApplication.getAlraRelClient().count(getString(R.string.k2_report_installed_apks), getString(R.string.k3_daily_report), getString(R.string.k4_regular_apps), memberId);
                        } else {
                            alraRelApplication.getAlraRelClient().count(getString(R.string.k2_report_installed_apks), getString(R.string.k3_diff_report), getString(R.string.k4_regular_apps), memberId);
                        }
                    }
                });
        alraRelApplication.logAndHandleAPIRequest(reportRegularInstalledAPKs);
    }



    /**
     * Each package becomes
     * "packageId:installed:withKraken:recentlyOpened:dataUsage:uninstallTs:lastRunning:installTs;".
     * For example, a row just created by trackOfferInstalled with no engagement rows gives
     * "pkg:1:1:0:0:0:0:0;". An empty list gives "".
     */
    private String buildInstalledAPKsReportString(List<InstalledAPK> installedAPKs) {
        StringBuilder stringBuilder = new StringBuilder();
        for (final InstalledAPK installedAPK : installedAPKs) {
            String packageId = installedAPK.getPackageId();
            long dataUsage = 0;
            long uninstallTimestamp = 0;
            long lastRunningTimestamp = installedAPK.getLastRunning();
            long installTimestamp = 0;

            APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
            List<APKEngagement> tempApkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);
            // Data usage and the install and uninstall times come from the first engagement row
            // only, and stay 0 when there are none. The last-running time always comes from the
            // stored row.
            if (!tempApkEngagements.isEmpty()) {
                dataUsage = tempApkEngagements.get(0).getDataUsage();
                uninstallTimestamp = tempApkEngagements.get(0).getUninstallTimestamp();
                installTimestamp = tempApkEngagements.get(0).getInstallTimestamp();
            }

            stringBuilder
                    .append(installedAPK.getPackageId())
                    .append(":")
                    .append(installedAPK.isInstalled() ? "1:" : "0:")
                    .append(installedAPK.isInstalledWithKraken() ? "1:" : "0:")
                    .append(installedAPK.isRecentlyOpened() ? "1:" : "0:")
                    .append(dataUsage).append(":")
                    .append(uninstallTimestamp).append(":")
                    .append(lastRunningTimestamp).append(":")
                    .append(installTimestamp).append(";");
        }
        return stringBuilder.toString();
    }

}
