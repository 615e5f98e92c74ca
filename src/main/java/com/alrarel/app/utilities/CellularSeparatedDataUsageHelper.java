/*
 * Builds a once-a-day report of per-app data usage, split into Wi-Fi and cellular bytes, and
 * passes it to the API client as one request per member. sendReportIfNeeded decides whether a
 * report is due. It compares the start of today with the report day stored in SharedPreferences
 * or, on debug builds, checks a configurable local interval. It then stores the new marks and
 * calls reportDailyDataUsage. That method keeps the daily records that fall after the last
 * reported day, pairs each with its package's engagements, filters them and appends one
 * colon-separated entry per engagement to a builder keyed by member id.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.dailydatausage.DailyDataUsage;
import com.alrarel.app.datasource.dailydatausage.DailyDataUsageDataSource;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.member.CellularSeparatedDailyDataUsageRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class CellularSeparatedDataUsageHelper {
    private static final String TAG = CellularSeparatedDataUsageHelper.class.getSimpleName();
    /**
     * Serves as the two-day window for recently uninstalled packages and as the default local send
     * interval.
     */
    private static final long ONE_DAY_IN_MILLISECONDS = 86400000L;
    /**
     * Subtracted from the recorded epoch-second values to step back one day.
     */
    private static final long ONE_DAY_IN_SECONDS = 86400L;
    AlraRelApplication alraRelApplication;
    SharedPreferences mSharedPreferences;

    public CellularSeparatedDataUsageHelper(AlraRelApplication mApplication) {
        alraRelApplication = mApplication;
        mSharedPreferences = alraRelApplication.getSharedPreferences();
    }

    public void sendReportIfNeeded() {
        // Midnight of the current local day in milliseconds; a stored day of 0 (never reported) is
        // smaller, so the first call reports.
        long milliStartOfDay = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        long lastReportDay = sharedPreferences.getLong("com.alrarel.applast_data_usage_reported_day", 0);
        if (milliStartOfDay > lastReportDay || shouldSendIfDebugBuild(sharedPreferences) ) {
            // Both marks are stored before reporting, so a repeat call later today fails the day
            // check whatever the requests do. The old day is passed on so the window starts after
            // it; a debug resend on a day already reported starts the window one day earlier.
            sharedPreferences.edit().putLong(
                    "com.alrarel.applast_data_usage_reported_day",
                    milliStartOfDay
            ).putLong( "com.alrarel.app.data_usage_v2_local_send_time",
                    System.currentTimeMillis()
            ).apply();
            reportDailyDataUsage(alraRelApplication, milliStartOfDay > lastReportDay ? lastReportDay
                    : new LocalDate(lastReportDay).minusDays(1).toDateTimeAtStartOfDay().getMillis());
        }
    }

    /**
     * True only on debug builds with the local-send-time flag set and at least
     * getLocalSendInterval() milliseconds elapsed since the stored local send time; that time
     * defaults to 0, so with the flag set the first check passes.
     */
    private boolean shouldSendIfDebugBuild(SharedPreferences sharedPreferences) {
        return DrawerNavHelper.isDebug() &&
                sharedPreferences.getBoolean("com.alrarel.app.data_usage_v2_use_local_send_time", false) &&
                (System.currentTimeMillis() - sharedPreferences.getLong("com.alrarel.app.data_usage_v2_local_send_time", 0)
                        >= getLocalSendInterval());
    }

    /**
     * Appends one entry of the form package:attributed(1 or
     * 0):wifi:cell:delta:campaign:isEpoch(true or false):country; and returns the same builder, so
     * entries for one member accumulate in one string; a null campaignId or country is written as
     * the text null.
     */
    private StringBuilder buildDataUsageReportString(String country, String packageId, boolean isAttributedToKraken, StringBuilder stringBuilder, long wifiDataUsage, long cellDataUsage, long deltaDataTimestamp, String campaignId, boolean deltaTimestampIsEpoch) {
        stringBuilder.append(packageId).append(":")
                .append(isAttributedToKraken ? "1:" : "0:")
                .append(Long.toString(wifiDataUsage)).append(":")
                .append(Long.toString(cellDataUsage)).append(":")
                .append(Long.toString(deltaDataTimestamp)).append(":")
                .append(campaignId).append(":")
                .append(deltaTimestampIsEpoch).append(":")
                .append(country).append(";");
        return stringBuilder;
    }

    /**
     * The local day of lastReportDay bounds the window: only records dated after that day and up
     * to today are sent.
     */
    public void reportDailyDataUsage(AlraRelApplication alraRelApplication, long lastReportDay) {
        DailyDataUsageDataSource dailyDataUsageDataSource = alraRelApplication.getDailyDataUsageDataSource();

        List<DailyDataUsage> dailyDataUsages = dailyDataUsageDataSource.getAllDailyDataUsage();
        List<DailyDataUsage> dailyDataUsagesSinceLastReport = getUsageSinceLastReported(new LocalDate(lastReportDay), dailyDataUsages);

        APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        HashMap<String, StringBuilder> dailyDataUsageReports = new HashMap<>();
        List<AlraRelRequest<CellularSeparatedDailyDataUsageRequest>> requests = new ArrayList<>();

        String deviceCountry = DeviceCountryUtil.getUserCountry(alraRelApplication);

        // Taken once so every entry in this report measures its delta from the same moment.
        long nowInSeconds = System.currentTimeMillis() / 1000L;
        for(DailyDataUsage dailyDataUsage : dailyDataUsagesSinceLastReport) {
            String packageId = dailyDataUsage.getPackageId();
            long deltaTimestamp;
            long dataTotal;
            boolean timestampIsEpoch = true;
            // The recorded timestamp minus one day; for example, a record stamped 3600 seconds
            // before nowInSeconds gives deltaTimestamp 3600 + 86400 = 90000.
            long epochTimestampStartOfDay = dailyDataUsage.getEpochTimestampRecorded() - ONE_DAY_IN_SECONDS;
            // Timestamps before 2015-01-01 (epoch seconds 1420070400) are treated as invalid
            if (epochTimestampStartOfDay < 1420070400L) {
                // In the fallback, the recorded epoch day minus one day is sent as an absolute
                // value flagged false, and the record is dropped when that value is also below the
                // cutoff.
                timestampIsEpoch = false;
                long yesterdayBegin = dailyDataUsage.getEpochDayRecorded() - ONE_DAY_IN_SECONDS;
                if(yesterdayBegin < 1420070400L) {
                    continue;
                } else {
                    deltaTimestamp = yesterdayBegin;
                }
            } else {
                deltaTimestamp = nowInSeconds - epochTimestampStartOfDay;
            }

            // A package can have several engagements, possibly under different members, and each
            // one that passes the filter adds its own entry with the same byte counts.
            List<APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);

            for (APKEngagement apkEngagement : apkEngagements) {
                dataTotal = dailyDataUsage.getDataUsageYesterday();
                // Check if we should skip over this daily data usage stat for this package.
                String status = apkEngagement.getStatus();
                String memberId = apkEngagement.getMemberId();
                String campaignId = apkEngagement.getCampaignId();
                long now = new Date().getTime();
                // An engagement is reported only if the package used data, is still installed, or
                // was marked was_uninstalled less than two days ago.
                if (!(
                        dataTotal > 0 ||
                        alraRelApplication.isAppInstalled(packageId) ||
                        (!Strings.isBlank(status) &&
                                status.equals("was_uninstalled") &&
                                (now - apkEngagement.getUninstallTimestamp()) < ONE_DAY_IN_MILLISECONDS * 2)
                )) {
                    continue;
                }
                long cellDataTotal = dailyDataUsage.getMobileDataUsageYesterday();
                // Wi-Fi is derived as total minus cellular, so a cellular figure above the total
                // yields a negative Wi-Fi value in the entry.
                long wifiDataTotal = dataTotal - cellDataTotal;
                if (dailyDataUsageReports.containsKey(memberId)) {
                    buildDataUsageReportString(deviceCountry, packageId,
                            apkEngagement.isAttributedToKraken(),
                            dailyDataUsageReports.get(memberId), wifiDataTotal,
                            cellDataTotal, deltaTimestamp, campaignId, timestampIsEpoch);
                } else {
                    StringBuilder stringBuilder = buildDataUsageReportString(deviceCountry, packageId,
                            apkEngagement.isAttributedToKraken(),
                            new StringBuilder(), wifiDataTotal,
                            cellDataTotal, deltaTimestamp, campaignId, timestampIsEpoch);
                    dailyDataUsageReports.put(memberId, stringBuilder);
                }
            }
        }

        // HashMap iteration has no fixed order, so the order in which member requests are queued
        // is unspecified.
        for (Map.Entry<String, StringBuilder> stringStringBuilderEntry : dailyDataUsageReports.entrySet()) {
            String memberId = stringStringBuilderEntry.getKey();
            String dailyDataUsageReport = stringStringBuilderEntry.getValue().toString();
            requests.add(new AlraRelRequest<CellularSeparatedDailyDataUsageRequest>(new CellularSeparatedDailyDataUsageRequest(memberId, dailyDataUsageReport)));
        }
        for (AlraRelRequest<CellularSeparatedDailyDataUsageRequest> request : requests) {
            // Requests are handed to the application without checking their results; the report
            // day was already stored by sendReportIfNeeded.
            alraRelApplication.logAndHandleAPIRequest(request);
        }
    }

    /**
     * Compares whole local days: with last report day D and today D+2, records dated D+1 and D+2
     * are kept, while D itself and anything after today are excluded.
     */
    private List<DailyDataUsage> getUsageSinceLastReported(LocalDate lastReportDay, List<DailyDataUsage> dailyDataUsages) {
        ArrayList<DailyDataUsage> dailyDataUsagesSinceLastReport = new ArrayList<>();
        long lastReportDayMillis = lastReportDay.toDateTimeAtStartOfDay().getMillis();
        long latestMillisToCollect = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        for (DailyDataUsage dailyDataUsage : dailyDataUsages) {
            long dateRecordedMillis = dailyDataUsage.getDateRecorded().toDateTimeAtStartOfDay().getMillis();
            if (dateRecordedMillis > lastReportDayMillis && dateRecordedMillis <= latestMillisToCollect) {
                dailyDataUsagesSinceLastReport.add(dailyDataUsage);
            }
        }
        return dailyDataUsagesSinceLastReport;
    }

    /**
     * A quarter of the stored send interval, or of Constants.ONE_HOUR when none is stored; it
     * shares its key with getLocalSendInterval but uses a different default.
     */
    public long getCellularSeparatedDataUsageReceiverInterval() {
        return  mSharedPreferences.getLong("com.alrarel.app.data_usage_v2_local_send_interval",
                Constants.ONE_HOUR) / 4;
    }

    public long getLocalSendInterval() {
        return  mSharedPreferences.getLong("com.alrarel.app.data_usage_v2_local_send_interval",
                ONE_DAY_IN_MILLISECONDS);
    }
}
