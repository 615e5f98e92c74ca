package com.alrarel.app.utilities;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.content.SharedPreferences;
import android.os.Build;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.yadup.YadupAppReportsDataSource;
import com.alrarel.app.datasource.yadup.YadupAppsDataSource;
import com.alrarel.app.model.yadup.YadupAggAppReport;
import com.alrarel.app.model.yadup.YadupApp;
import com.alrarel.app.model.yadup.YadupAppReport;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.yadup.YadupAggReport;
import com.alrarel.client.api.yadup.YadupAggReportResponse;
import com.alrarel.client.utils.ThreadPoolUtils;

import org.joda.time.DateTimeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Yadup: per app and per cycle (an hour by default), the data each installed app used and whether
 * it ran, recorded locally and sent in aggregated reports (device_apps_agg_report) no more often
 * than the minimum report delay. Runs only with the yadup feature flag.
 */
public class YadupManager extends BaseHelper {
    public static final int DEFAULT_REPORT_SIZE = 24;
    public static final int DEFAULT_MIN_REPORT_DELAY = 6 * 60 * 60;
    static final long UI_TIED_JOB_INTERVAL_MS = 15L * 60 * 1000;
    static final long LOCAL_CLEANUP_INTERVAL_S = 24L * 60 * 60;
    static final String METHOD_DIRECT = "direct";
    static final String METHOD_TRAFFIC_STATS = "traffic_stats";

    public YadupManager(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Cycles in one aggregated report (a developer setting may change it).
     */
    public static int getReportSize(AlraRelApplication alraRelApplication) {
        return alraRelApplication.getSharedPreferences().getInt(SharedPreferenceKeys.YADUP_REPORT_SIZE_DEV, DEFAULT_REPORT_SIZE);
    }

    /**
     * Seconds that must pass between two sent reports.
     */
    public static int getMinReportDelay(AlraRelApplication alraRelApplication) {
        return alraRelApplication.getSharedPreferences().getInt(SharedPreferenceKeys.YADUP_MIN_REPORT_DELAY, DEFAULT_MIN_REPORT_DELAY);
    }

    public boolean yadupIsEnabled() {
        ExperimentManager experimentManager = alraRelApplication.getExperimentManager();
        return experimentManager != null && experimentManager.isFeatureFlagEnabled(FeatureFlags.YADUP_DATA_PIPELINE);
    }

    /**
     * Whether data usage is read from the system's network statistics (true) or from TrafficStats
     * (false). A stored method wins; otherwise network statistics are used where the system has
     * them and the member gave usage access. Null only before the app has its helpers.
     */
    public Boolean useDirectDataUsage() {
        String method = sharedPreferences.getString(SharedPreferenceKeys.YADUP_DATA_USAGE_STATS_METHOD, null);
        if (method != null) {
            return METHOD_DIRECT.equals(method);
        }
        if (alraRelApplication.getUsageAccessHelper() == null) {
            return null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && alraRelApplication.getUsageAccessHelper().hasAppUsagePermission();
    }

    private String getDataUsageMethod() {
        return Boolean.TRUE.equals(useDirectDataUsage()) ? METHOD_DIRECT : METHOD_TRAFFIC_STATS;
    }

    private int getUid(String packageId) throws PackageManager.NameNotFoundException {
        return alraRelApplication.getPackageManager().getApplicationInfo(packageId, 0).uid;
    }

    /**
     * Bytes the app sent and received over Wi-Fi and mobile networks, from network statistics.
     */
    public long getDataUsageSnapshotDirect(String packageId) throws PackageManager.NameNotFoundException {
        int uid = getUid(packageId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new IllegalStateException("Network statistics need API 23");
        }
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) alraRelApplication.getSystemService(Context.NETWORK_STATS_SERVICE);
        if (networkStatsManager == null) {
            throw new IllegalStateException("No network statistics");
        }
        long total = 0;
        long now = System.currentTimeMillis();
        for (int networkType : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            try {
                NetworkStats stats = networkStatsManager.querySummary(networkType, null, 0, now);
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                while (stats.hasNextBucket()) {
                    stats.getNextBucket(bucket);
                    if (bucket.getUid() == uid) {
                        total += bucket.getRxBytes() + bucket.getTxBytes();
                    }
                }
                stats.close();
            } catch (SecurityException | android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        return total;
    }

    /**
     * Bytes the app sent and received since boot, from TrafficStats.
     */
    public long getDataUsageSnapshotTrafficStats(String packageId) throws PackageManager.NameNotFoundException {
        int uid = getUid(packageId);
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            throw new IllegalStateException("TrafficStats unsupported");
        }
        return rx + tx;
    }

    private Set<String> getLaunchablePackages() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> packages = new HashSet<>();
        for (ResolveInfo resolveInfo : alraRelApplication.getPackageManager().queryIntentActivities(intent, 0)) {
            packages.add(resolveInfo.activityInfo.packageName);
        }
        return packages;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) alraRelApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Adds each installed app's usage since the last update to the current cycle. When the device
     * is powering off, the stored counters are reset, since the system's restart from zero.
     * sendReports true sends what is due afterwards.
     */
    public synchronized void updateAppReports(Boolean sendReports, boolean isPoweringOff) {
        if (!yadupIsEnabled()) {
            return;
        }
        YadupAppsDataSource appsDataSource = alraRelApplication.getYadupAppsDataSource();
        YadupAppReportsDataSource reportsDataSource = alraRelApplication.getYadupAppReportsDataSource();
        boolean wifi = isWifiConnected();
        int now = (int) (DateTimeUtils.currentTimeMillis() / 1000);
        Set<String> installed = getLaunchablePackages();
        for (String packageId : installed) {
            long snapshot = alraRelApplication.getDataUsageSnapshot(packageId);
            if (snapshot < 0) {
                continue;
            }
            YadupApp app = appsDataSource.getApp(packageId);
            if (app == null) {
                app = new YadupApp();
                app.setPackageId(packageId);
                app.setLastInstall(now);
                app.setLastDataUsage(snapshot);
                app.setAccumulatedDataUsage(0);
                appsDataSource.addApp(app);
                reportsDataSource.reportUsage(packageId, 0, alraRelApplication.isAppRunning(packageId), wifi);
                continue;
            }
            // Counters below the stored value mean the system restarted from zero.
            long delta = snapshot >= app.getLastDataUsage() ? snapshot - app.getLastDataUsage() : snapshot;
            reportsDataSource.reportUsage(packageId, delta, alraRelApplication.isAppRunning(packageId), wifi);
            app.incrementAccumulatedDataUsage(delta);
            app.setLastDataUsage(isPoweringOff ? 0 : snapshot);
            appsDataSource.updateApp(app);
        }
        sharedPreferences.edit()
                .putLong(SharedPreferenceKeys.YADUP_LAST_REPORT_UPDATE, now)
                .putBoolean(SharedPreferenceKeys.YADUP_WIFI_CONNECTED, wifi)
                .apply();
        cleanupIfDue(appsDataSource, reportsDataSource, installed, now);
        if (Boolean.TRUE.equals(sendReports)) {
            sendAppReports(false);
        }
    }

    private void cleanupIfDue(YadupAppsDataSource appsDataSource, YadupAppReportsDataSource reportsDataSource, Set<String> installed, int now) {
        long lastCleanup = sharedPreferences.getLong(SharedPreferenceKeys.YADUP_LAST_LOCAL_CLEANUP, 0L);
        if (now - lastCleanup < LOCAL_CLEANUP_INTERVAL_S) {
            return;
        }
        reportsDataSource.cleanupOldReports();
        int keptCycles = YadupAppReportsDataSource.MAX_APP_RECORDS * YadupAppReportsDataSource.getReportGranularity(alraRelApplication);
        appsDataSource.clearUninstalledApps(now - keptCycles, installed);
        sharedPreferences.edit().putLong(SharedPreferenceKeys.YADUP_LAST_LOCAL_CLEANUP, now).apply();
    }

    public void sendAppReports(boolean force) {
        sendAppReports(force, null, false);
    }

    /**
     * Sends the completed cycles not sent yet, up to the report size. Unless forced, nothing is
     * sent before the minimum delay since the last report has passed.
     */
    private void sendAppReports(boolean force, final PostYadupCallbackInterface callback, final boolean forFirstLoad) {
        final HashMap<String, Object> args = new HashMap<>();
        args.put("for_first_load", forFirstLoad);
        int now = (int) (DateTimeUtils.currentTimeMillis() / 1000);
        long lastSent = sharedPreferences.getLong(SharedPreferenceKeys.YADUP_LAST_REPORT_SENT, 0L);
        String memberId = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, null);
        if (!yadupIsEnabled() || Strings.isBlank(memberId) || client == null
                || (!force && now - lastSent < getMinReportDelay(alraRelApplication))) {
            notify(callback, true, args);
            return;
        }
        int granularity = YadupAppReportsDataSource.getReportGranularity(alraRelApplication);
        int currentCycle = YadupAppReportsDataSource.getCurrentCycle(alraRelApplication);
        YadupAppReportsDataSource reportsDataSource = alraRelApplication.getYadupAppReportsDataSource();
        int startCycle = lastSent > 0 ? (int) (lastSent - (lastSent % granularity)) : reportsDataSource.getEarliestCycle();
        int earliestKept = currentCycle - getReportSize(alraRelApplication) * granularity;
        startCycle = Math.max(startCycle, earliestKept);
        // Forced sends include the current, still open cycle.
        int endCycle = force ? currentCycle : currentCycle - granularity;
        if (endCycle < startCycle) {
            notify(callback, true, args);
            return;
        }
        List<YadupAppReport> reports = reportsDataSource.getAllAppReports(startCycle, endCycle);
        Map<String, YadupAggAppReport> aggregated = new LinkedHashMap<>();
        YadupAppsDataSource appsDataSource = alraRelApplication.getYadupAppsDataSource();
        for (YadupAppReport report : reports) {
            YadupAggAppReport agg = aggregated.get(report.getPackageId());
            if (agg == null) {
                agg = new YadupAggAppReport();
                agg.setPackageId(report.getPackageId());
                agg.setAggCycle(startCycle);
                YadupApp app = appsDataSource.getApp(report.getPackageId());
                if (app != null) {
                    agg.setInstalledOn(app.getLastInstall());
                    agg.setUninstalledOn(app.getLastUninstall());
                    agg.setTotalDataUsed(app.getAccumulatedDataUsage());
                }
                aggregated.put(report.getPackageId(), agg);
            }
            int bit = (report.getCycle() - startCycle) / granularity;
            if (bit >= 0 && bit < 32) {
                agg.setCyclesBit(bit);
                if (report.getAppRunning() == 1) {
                    agg.setAppRunningBit(bit);
                }
            }
            if (report.getDeltaDataUsed() < 0) {
                agg.incrementInvalidDataUsageCycles(1);
            } else {
                agg.incrementDataUsed(report.getDeltaDataUsed());
                agg.incrementWifiUsed(report.getDeltaWifiUsed());
                agg.incrementCellularUsed(report.getDeltaCellularUsed());
            }
        }
        StringBuilder reportText = new StringBuilder();
        for (YadupAggAppReport agg : aggregated.values()) {
            if (reportText.length() > 0) {
                reportText.append(';');
            }
            reportText.append(agg.toString());
        }
        String country = alraRelApplication.getLocaleManager().getMemberCountry();
        if (Strings.isBlank(country)) {
            country = DeviceCountryUtil.getUserCountry(alraRelApplication);
        }
        String deviceId = client.getDeviceInfo() == null ? null : client.getDeviceInfo().getDeviceId();
        if (Strings.isBlank(deviceId)) {
            deviceId = alraRelApplication.getAndroidId();
        }
        final int sentUpTo = now;
        YadupAggReport request = new YadupAggReport(reportText.toString(), memberId, Strings.nullToEmpty(country),
                lastSent == 0, startCycle, (int) lastSent, Strings.nullToEmpty(deviceId), Strings.nullToEmpty(client.getSessionId()),
                getDataUsageMethod());
        alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest<>(request,
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        YadupAggReportResponse reportResponse = (YadupAggReportResponse) response.getApiResponse();
                        SharedPreferences.Editor editor = sharedPreferences.edit().putLong(SharedPreferenceKeys.YADUP_LAST_REPORT_SENT, sentUpTo);
                        if (reportResponse.getServerTime() > 0) {
                            long offset = reportResponse.getServerTime() - sentUpTo;
                            editor.putLong(SharedPreferenceKeys.YADUP_SERVER_TIME_OFFSET, offset);
                        }
                        editor.apply();
                        YadupManager.this.notify(callback, true, args);
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError error) {
                        alraRelApplication.getYadupEventsManager().reportingFailure("send", null,
                                error == null ? null : error.getClass().getSimpleName());
                        YadupManager.this.notify(callback, false, args);
                    }
                }));
    }

    private void notify(PostYadupCallbackInterface callback, boolean success, HashMap<String, Object> args) {
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onYadupSuccess(args);
        } else {
            callback.onYadupFailure(args);
        }
    }

    /**
     * Records and sends right away, then tells the caller; forFirstLoad is handed back in the
     * callback's arguments.
     */
    public void forceSendReportsNowWithCallback(final PostYadupCallbackInterface callback, final boolean forFirstLoad) {
        ThreadPoolUtils.createWorkerTask("yadup_force_send", new Runnable() {
            @Override
            public void run() {
                updateAppReports(false, false);
                sendAppReports(true, callback, forFirstLoad);
            }
        });
    }

    /**
     * The update, send and cleanup run while the member uses the app, at most every 15 minutes
     * unless forced.
     */
    public void uiTiedUpdateSendCleanup(boolean force) {
        long now = System.currentTimeMillis();
        long lastRun = sharedPreferences.getLong(SharedPreferenceKeys.YADUP_UI_TIED_JOB_LAST_RUN, 0L);
        if (!yadupIsEnabled() || (!force && now - lastRun < UI_TIED_JOB_INTERVAL_MS)) {
            return;
        }
        sharedPreferences.edit().putLong(SharedPreferenceKeys.YADUP_UI_TIED_JOB_LAST_RUN, now).apply();
        ThreadPoolUtils.createWorkerTask("yadup_ui_tied_job", new Runnable() {
            @Override
            public void run() {
                updateAppReports(true, false);
            }
        });
    }

    /**
     * Records every app already installed, with its install time and its current counters as the
     * starting point. Runs once.
     */
    public void backFillYadupApps() {
        YadupAppsDataSource appsDataSource = alraRelApplication.getYadupAppsDataSource();
        PackageManager packageManager = alraRelApplication.getPackageManager();
        for (String packageId : getLaunchablePackages()) {
            if (appsDataSource.getApp(packageId) != null) {
                continue;
            }
            YadupApp app = new YadupApp();
            app.setPackageId(packageId);
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageId, 0);
                app.setLastInstall((int) (packageInfo.firstInstallTime / 1000));
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            long snapshot = alraRelApplication.getDataUsageSnapshot(packageId);
            app.setLastDataUsage(Math.max(0, snapshot));
            app.setAccumulatedDataUsage(0);
            appsDataSource.addApp(app);
        }
        sharedPreferences.edit().putBoolean(SharedPreferenceKeys.YADUP_BACKFILL_DONE, true).apply();
    }
}
