/*
 * Holds one package's traffic history: two lists of per-day totals, one for all traffic and one
 * for mobile traffic, with today at index 0 and older days after it. It also keeps the last raw
 * counter reading and when the record was taken. A value of -1 marks a day with no recorded value.
 * The cumulative methods drop those entries and add the first N that remain, and the static
 * comparators sort packages by those sums, largest first. DailyDataUsageDataSource fills instances
 * from a database row.
 */
package com.alrarel.app.datasource.dailydatausage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

public class DailyDataUsage {

    private String packageId;
    private Bitmap appIcon;
    private String appName;

    /**
     * Newest first; when built by DailyDataUsageDataSource each list is padded with -1 to at least
     * 14 entries, so indexes 0 and 1 exist.
     */
    private List<Long> dailyDataUsageRecord;
    private List<Long> dailyMobileDataUsageRecord;

    /**
     * Raw counter value at the last sample; the next update adds the difference from it to today's
     * entry.
     */
    private long lastDataUsage;

    private int epochDayRecorded;
    private int epochTimestampRecorded;
    private LocalDate dateRecorded;

    public List<Long> getDailyDataUsageRecord() {
        return dailyDataUsageRecord;
    }

    public void setDailyDataUsageRecord(List<Long> dailyDataUsageRecord) {
        this.dailyDataUsageRecord = dailyDataUsageRecord;
    }

    public List<Long> getDailyMobileDataUsageRecord() {
        return dailyMobileDataUsageRecord;
    }

    public void setDailyMobileDataUsageRecord(List<Long> dailyMobileDataUsageRecord) {
        this.dailyMobileDataUsageRecord = dailyMobileDataUsageRecord;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public long getLastDataUsage() {
        return lastDataUsage;
    }

    public void setLastDataUsage(long lastDataUsage) {
        this.lastDataUsage = lastDataUsage;
    }

    public LocalDate getDateRecorded() {
        return dateRecorded;
    }

    public void setDateRecorded(LocalDate dateRecorded) {
        this.dateRecorded = dateRecorded;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setEpochDayRecorded(int epochDayRecorded) {
        this.epochDayRecorded = epochDayRecorded;
    }

    public int getEpochDayRecorded() {
        return epochDayRecorded;
    }

    public void setEpochTimestampRecorded(int epochTimestampRecorded) {
        this.epochTimestampRecorded = epochTimestampRecorded;
    }

    public int getEpochTimestampRecorded() {
        return epochTimestampRecorded;
    }

    /**
     * Returns the -1 marker, not 0, when the day has no value, and throws
     * IndexOutOfBoundsException if the list is empty.
     */
    public long getDataUsageToday() {
        return getDailyDataUsageRecord().get(0);
    }

    public long getDataUsageYesterday() {
        return getDailyDataUsageRecord().get(1);
    }

    public long getMobileDataUsageToday() {
        return getDailyMobileDataUsageRecord().get(0);
    }

    public long getMobileDataUsageYesterday() {
        return getDailyMobileDataUsageRecord().get(1);
    }

    /**
     * Example: record [5, -1, 3, 2] with days 3 filters to [5, 3, 2] and returns 10; days 10 is
     * capped to the 3 recorded entries and also returns 10. Because gaps are skipped, the N
     * entries summed can span more than N calendar days. days must not be negative, or subList
     * throws.
     */
    public long getCumulatedDataUsage(int days) {
        long cumulatedDataUsage = 0;

        // Take into consideration days not recorded
        Collection<Long> filteredDataUsageRecord = new ArrayList<Long>();
        for (Long dailyDataUsage : dailyDataUsageRecord) {
            if (dailyDataUsage != -1) {
                filteredDataUsageRecord.add(dailyDataUsage);
            }
        }

        int actualDays = days;

        if (actualDays > filteredDataUsageRecord.size()) {
            actualDays = filteredDataUsageRecord.size();
        }

        List<Long> recentDataUsage = new ArrayList<Long>();
        // Copied into a List because Collection has no subList.
        recentDataUsage.addAll(filteredDataUsageRecord);

        for (Long dailyDataUsage : recentDataUsage.subList(0, actualDays)) {
            cumulatedDataUsage += dailyDataUsage;
        }

        return cumulatedDataUsage;
    }

    /**
     * Same rule as getCumulatedDataUsage, applied to the mobile list.
     */
    public long getCumulatedMobileDataUsage(int days) {
        long cumulatedMobileDataUsage = 0;

        // Take into consideration days not recorded
        Collection<Long> filteredMobileDataUsageRecord = new ArrayList<Long>();
        for (Long dailyMobileDataUsage : dailyMobileDataUsageRecord) {
            if (dailyMobileDataUsage != -1) {
                filteredMobileDataUsageRecord.add(dailyMobileDataUsage);
            }
        }

        int actualDays = days;

        if (actualDays > filteredMobileDataUsageRecord.size()) {
            actualDays = filteredMobileDataUsageRecord.size();
        }

        List<Long> recentMobileDataUsage = new ArrayList<Long>();
        recentMobileDataUsage.addAll(filteredMobileDataUsageRecord);

        for (Long dailyMobileDataUsage : recentMobileDataUsage.subList(0, actualDays)) {
            cumulatedMobileDataUsage += dailyMobileDataUsage;
        }

        return cumulatedMobileDataUsage;
    }

    public static Comparator<DailyDataUsage> getCummulatedDataUsageComparator(final int days) {
        return new Comparator<DailyDataUsage>() {
            @Override
            public int compare(DailyDataUsage one, DailyDataUsage other) {
                // The larger sum compares as smaller, so sorting puts the heaviest user first; for
                // example sums of 10 and 7 give -1, and equal sums give 0. Each call recomputes
                // the sums up to four times.
                return one.getCumulatedDataUsage(days) > other.getCumulatedDataUsage(days) ?
                        -1 : one.getCumulatedDataUsage(days) < other.getCumulatedDataUsage(days) ?
                        1: 0;
            }
        };
    }

    public static Comparator<DailyDataUsage> getCummulatedMobileDataUsageComparator(final int days) {
        return new Comparator<DailyDataUsage>() {
            @Override
            public int compare(DailyDataUsage one, DailyDataUsage other) {
                // Same descending order, by mobile sums.
                return one.getCumulatedMobileDataUsage(days) > other.getCumulatedMobileDataUsage(days) ?
                        -1 : one.getCumulatedMobileDataUsage(days) < other.getCumulatedMobileDataUsage(days) ?
                        1: 0;
            }
        };
    }
}
