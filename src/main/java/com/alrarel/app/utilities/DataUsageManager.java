/*
 * Tracks cumulative data usage per app engagement from system snapshots and sends a daily
 * per-member report of usage since the previous report. Each engagement stores three values that
 * work together: an offset (the snapshot already counted), a running total and a daily baseline
 * (the total at the last report). updatePackageDataUsage turns the gap between a fresh snapshot
 * and the offset into added usage. reportDailyDataUsage sends total minus baseline, then moves the
 * baseline up to the total.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.InstalledAPKDataSource;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.app.model.InstalledAPK;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.member.DailyDataUsage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataUsageManager handles reading data usage from the system and reporting it to our servers.
 */
public class DataUsageManager {

    private static final long ONE_DAY_IN_MILLISECONDS = 1000 * 60 * 60 * 24;

    public static final String DATA_USAGE_FILE = "/proc/uid_stat/";

    AlraRelApplication alraRelApplication;
    APKEngagementDataSource apkEngagementDataSource;
    InstalledAPKDataSource installedAPKDataSource;

    public DataUsageManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        this.installedAPKDataSource = alraRelApplication.getInstalledAPKDataSource();
    }

    public long getDataUsageForPackageId(String packageId) {
        updatePackageDataUsage(packageId);
        List<APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);
        // Refreshes every engagement of the package first, then returns the first one's running
        // total, or 0 when the package has none.
        return (!apkEngagements.isEmpty()) ? apkEngagements.get(0).getDataUsage() : 0;
    }

    public void updatePackageDataUsage(String packageId) {
        for (APKEngagement apkEngagement : apkEngagementDataSource.getAPKEngagementsByPackageId(packageId)) {
            updatePackageDataUsage(apkEngagement, false);
        }
    }

    /**
     * For example, total 500, offset 1000 and a new snapshot of 1300 give delta 300, total 800 and
     * offset 1300, so the next call counts only traffic beyond 1300. A negative snapshot leaves
     * the engagement untouched.
     */
    private void updatePackageDataUsage(APKEngagement apkEngagement, boolean isPoweringOff) {
        String packageId = apkEngagement.getPackageId();
        long dataUsageSnapshot = alraRelApplication.getDataUsageSnapshot(packageId);
        long dataUsageOffset = apkEngagement.getDataUsageOffset();
        if (dataUsageSnapshot >= 0) {  // data usage logging is enabled
            long dataUsageDelta = dataUsageSnapshot - dataUsageOffset;
            long dataUsage = dataUsageDelta + apkEngagement.getDataUsage();
            // if the value from the phone is just a little negative, we can probably ignore it
            if (dataUsage < -2) {
                dataUsage = 0;
                dataUsageSnapshot = 0;
            }
            // New traffic on an engagement with an offer id clears the reported flag on the
            // installed-package record.
            if (dataUsageDelta > 0 && !Strings.isBlank(apkEngagement.getOfferId())) {
                InstalledAPK installedAPK = installedAPKDataSource.getInstalledAPKByPackageId(packageId);
                if (installedAPK != null) {
                    installedAPK.setReported(false);
                    installedAPKDataSource.updateInstalledAPK(installedAPK);
                }
            }
            apkEngagement.setDataUsage(dataUsage);
            // when powering off, the offset is reset to zero
            apkEngagement.setDataUsageOffset((isPoweringOff) ? 0 : dataUsageSnapshot);
            // Any nonzero delta, including a negative one, refreshes the last-used timestamp.
            if (dataUsageDelta != 0) {
                apkEngagement.setDataUsedLastTimestamp(new Date().getTime());
            }
            apkEngagementDataSource.updateAPKEngagement(apkEngagement);
        }
    }

    /**
     * Covers every stored engagement, not just one package, and saves each new baseline before any
     * request is queued, so the next report starts from that baseline whatever happens to the
     * requests.
     */
    public void reportDailyDataUsage(AlraRelApplication alraRelApplication) {
        APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        HashMap<String, StringBuilder> dailyDataUsageReports = new HashMap<>();
        List<AlraRelRequest<DailyDataUsage>> requests = new ArrayList<>();
        for(APKEngagement apkEngagement : apkEngagementDataSource.getAllAPKEngagements()){
            long dataTotal = apkEngagement.getDataUsage();
            long daily = apkEngagement.getDataUsageDaily();
            // For example, total 5000 and baseline 3200 give 1800 bytes for this report, after
            // which the baseline becomes 5000.
            long dataUsage = dataTotal - daily;
            long now = new Date().getTime();
            // Check if we should skip over this daily data usage stat for this package.
            String memberId = apkEngagement.getMemberId();
            String status = apkEngagement.getStatus();
            // In the case of negative data usage
            if (dataUsage < 0) {
                if (dataTotal < 0) {
                    // Clear the data
                    apkEngagement.setDataUsage(0);
                    apkEngagement.setDataUsageDaily(0);
                } else {
                    apkEngagement.setDataUsageDaily(dataTotal);
                }
                dataUsage = 0;
            }
            // Same filter as the cellular report: only packages that used data, are installed or
            // were uninstalled within two days are reported. A skipped engagement still has its
            // baseline moved to the total and saved.
            if (!(
                     dataUsage > 0 ||
                     alraRelApplication.isAppInstalled(apkEngagement.getPackageId()) ||
                     (!Strings.isBlank(status) && status.equals("was_uninstalled") && (now - apkEngagement.getUninstallTimestamp()) < ONE_DAY_IN_MILLISECONDS * 2)
            )) {
                apkEngagement.setDataUsageDaily(dataTotal);
                apkEngagementDataSource.updateAPKEngagement(apkEngagement);
                continue;
            }
            // Entries are grouped per member as package:attributed(1 or 0):bytes; so each member
            // gets one request.
            if (dailyDataUsageReports.containsKey(memberId)) {
                buildDataUsageReportString(apkEngagement, dailyDataUsageReports.get(memberId), dataUsage);
            } else {
                StringBuilder stringBuilder = buildDataUsageReportString(apkEngagement, new StringBuilder(), dataUsage);
                dailyDataUsageReports.put(memberId, stringBuilder);
                List<APKEngagement> packages = new ArrayList<>();
                packages.add(apkEngagement);
            }
            apkEngagement.setDataUsageDaily(dataTotal);
            apkEngagementDataSource.updateAPKEngagement(apkEngagement);
        }
        // One request per member, queued in HashMap order, which is not fixed.
        for (Map.Entry<String, StringBuilder> stringStringBuilderEntry : dailyDataUsageReports.entrySet()) {
            String memberId = stringStringBuilderEntry.getKey();
            String dailyDataUsageReport = stringStringBuilderEntry.getValue().toString();
            requests.add(new AlraRelRequest<DailyDataUsage>(new DailyDataUsage(memberId, dailyDataUsageReport)));
        }
        for (AlraRelRequest<DailyDataUsage> request : requests) {
            alraRelApplication.logAndHandleAPIRequest(request);
        }

    }

    private StringBuilder buildDataUsageReportString(APKEngagement apkEngagement, StringBuilder stringBuilder, long dataUsage) {
        stringBuilder.append(apkEngagement.getPackageId()).append(":").append((apkEngagement.isAttributedToKraken()) ? "1:" : "0:").append(Long.toString(dataUsage)).append(";");
        return stringBuilder;
    }
}
