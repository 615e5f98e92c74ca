package com.alrarel.app.utilities.appusage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.AppUsageDataSource;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.member.AppUsageDataReport;

import java.util.Calendar;
import java.util.List;

/**
 * Which apps the member used, hour by hour, from the system's usage events (with usage access
 * consent), kept in AppUsageDataSource until reported with report_app_usage_data; plus the
 * installed apps' names, icons and launch intents.
 */
public class AppUsageManager extends BaseHelper {
    static final String LAST_SAVE_KEY = "com.alrarel.app.app_usage_last_save_timestamp";
    static final String LAST_SEND_KEY = "com.alrarel.app.app_usage_last_send_timestamp";
    static final long SEND_INTERVAL_MS = 6L * 60 * 60 * 1000;
    static final long MAX_LOOKBACK_MS = 24L * 60 * 60 * 1000;

    public AppUsageManager(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void saveAndSendAppUsage(boolean force) {
        if (alraRelApplication.getUsageAccessHelper().hasAppUsagePermission()) {
            saveAppUsageData();
            sendAppUsageData(force);
        }
    }

    /**
     * Adds the foreground events since the last save to the stored records: per app and day, a
     * 24-character string with '1' for each hour the app was in front.
     */
    public synchronized void saveAppUsageData() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) alraRelApplication.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long since = Math.max(sharedPreferences.getLong(LAST_SAVE_KEY, 0L), now - MAX_LOOKBACK_MS);
        AppUsageDataSource dataSource = alraRelApplication.getAppUsageDataSource();
        if (dataSource == null) {
            return;
        }
        UsageEvents events = usageStatsManager.queryEvents(since, now);
        UsageEvents.Event event = new UsageEvents.Event();
        Calendar calendar = Calendar.getInstance();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND || Strings.isBlank(event.getPackageName())) {
                continue;
            }
            calendar.setTimeInMillis(event.getTimeStamp());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long day = calendar.getTimeInMillis();
            AppUsageDatum datum = dataSource.getAppUsageDatumByPackageIdTimestampDay(event.getPackageName(), day);
            boolean isNew = datum == null;
            if (isNew) {
                datum = new AppUsageDatum();
                datum.setPackageId(event.getPackageName());
                datum.setTimestampDay(day);
                datum.setIsRunningHourly(new String(new char[24]).replace('\0', '0'));
            }
            char[] hours = datum.getIsRunningHourly().toCharArray();
            hours[hour] = '1';
            datum.setIsRunningHourly(new String(hours));
            datum.setLastTimestampUpdated(event.getTimeStamp());
            datum.setDataUsage(alraRelApplication.getDataUsageSnapshot(datum.getPackageId()));
            // A changed record is reported again.
            datum.setReported(false);
            if (isNew) {
                dataSource.saveAppUsageDatum(datum);
            } else {
                dataSource.updateAppUsageDatum(datum);
            }
        }
        sharedPreferences.edit().putLong(LAST_SAVE_KEY, now).apply();
    }

    /**
     * Sends the unreported records (at most every six hours unless forced) and marks them reported
     * once the server has them.
     */
    public void sendAppUsageData(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - sharedPreferences.getLong(LAST_SEND_KEY, 0L) < SEND_INTERVAL_MS) {
            return;
        }
        String memberId = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, null);
        final AppUsageDataSource dataSource = alraRelApplication.getAppUsageDataSource();
        final List<AppUsageDatum> pending = dataSource == null ? null : dataSource.getAllUnreportedAppUsageData();
        if (Strings.isBlank(memberId) || pending == null || pending.isEmpty()) {
            return;
        }
        StringBuilder report = new StringBuilder();
        for (AppUsageDatum datum : pending) {
            report.append(datum.getPackageId()).append(':')
                    .append(datum.getTimestampDay() / 1000L).append(':')
                    .append(datum.getIsRunningHourly()).append(':')
                    .append(datum.getDataUsage()).append(';');
        }
        sharedPreferences.edit().putLong(LAST_SEND_KEY, now).apply();
        alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest<>(new AppUsageDataReport(report.toString(), memberId),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        AppUsageDataSource source = alraRelApplication.getAppUsageDataSource();
                        if (source != null) {
                            source.updateReportedAppUsageData(pending, true);
                        }
                    }
                }));
    }

    /**
     * Opens the app's launcher screen; nothing happens if it has none.
     */
    public void launchActivityForPackageId(Context context, String packageId) {
        if (context == null || Strings.isBlank(packageId)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageId);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public ApplicationInfo getApplicationInfoFromPackageId(String packageId) {
        if (Strings.isBlank(packageId)) {
            return null;
        }
        try {
            return alraRelApplication.getPackageManager().getApplicationInfo(packageId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's label, or null when it is not installed.
     */
    public String getAppNameFromPackageId(String packageId) {
        ApplicationInfo applicationInfo = getApplicationInfoFromPackageId(packageId);
        return applicationInfo == null ? null
                : String.valueOf(alraRelApplication.getPackageManager().getApplicationLabel(applicationInfo));
    }

    public Drawable getAppIconFromPackageId(String packageId) {
        ApplicationInfo applicationInfo = getApplicationInfoFromPackageId(packageId);
        return applicationInfo == null ? null : alraRelApplication.getPackageManager().getApplicationIcon(applicationInfo);
    }

    /**
     * An android.resource URI of the app's icon, or null.
     */
    public String getAppIconURIFromPackageId(String packageId) {
        ApplicationInfo applicationInfo = getApplicationInfoFromPackageId(packageId);
        if (applicationInfo == null || applicationInfo.icon == 0) {
            return null;
        }
        return "android.resource://" + packageId + "/" + applicationInfo.icon;
    }
}
