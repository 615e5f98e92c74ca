/*
 * Keeps one row per package in the daily_data_usage table. Each row holds the last raw traffic
 * counter, the date of that sample and two ";"-joined lists of per-day totals, newest first, one
 * for all traffic and one for mobile traffic. updateDailyDataUsage reads the row through
 * getDailyDataUsageForPackageId, adds the counter delta to the newest day, shifts in a zero day
 * for each calendar day passed and writes the row back; cursorToDailyDataUsage turns a row into a
 * DailyDataUsage. open must be called first, since every query and write uses the handle directly.
 * Full-disk errors on insert and update, and disk I/O errors on update, are reported as count
 * events instead of thrown.
 */
package com.alrarel.app.datasource.dailydatausage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.PrettyTime;
import com.alrarel.app.utilities.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyDataUsageDataSource {

    private static final String TAG = DailyDataUsageDataSource.class.getSimpleName();
    private SQLiteDatabase database;
    private DailyDataUsageSQLiteHelper dbHelper;
    private AlraRelApplication alraRelApplication;

    /**
     * Positions here are the indexes cursorToDailyDataUsage reads: extra_0 holds the epoch day,
     * extra_1 the sample time in seconds and extra_2 the mobile record.
     */
    private String[] allColumns = {
            "package_id",
            "data_usage_record",
            "date_recorded",
            "last_data_usage",
            "extra_0",
            "extra_1",
            "extra_2",
            "extra_3"
    };

    /**
     * Number of days each record keeps: parsed lists are padded up to it and shifted lists are cut
     * to it.
     */
    private static final int DATA_USAGE_RECORD_LENGTH = 14;

    public DailyDataUsageDataSource(Context context) {
        dbHelper = new DailyDataUsageSQLiteHelper(context);
        // The context itself is cast, not its application context, so it must be the
        // AlraRelApplication instance or this throws ClassCastException.
        alraRelApplication = (AlraRelApplication) context;
    }

    /**
     * Lets any SQLException from getWritableDatabase reach the caller.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Check the readiness of the data source. Can be used before every getAll* method call
     */
    public boolean isReady() {
        return database != null && database.isOpen();
    }

    /**
     * synchronized makes the read, change and write of a row one step for calls on this instance,
     * so two samples for the same package cannot both start from the same old counter.
     */
    public synchronized void updateDailyDataUsage(String packageId, long currentDataUsage, boolean isWifiConnected) {
        ContentValues values = new ContentValues();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
        LocalDate today = new LocalDate();

        long currentTimestamp = System.currentTimeMillis() / 1000;
        // Rounds the timestamp down to a multiple of PrettyTime.UNIX_ONE_DAY, so 1000 with a
        // divisor of 300 would give 900, then narrows it to int for extra_0.
        int currentEpochDay = (int) (currentTimestamp - (currentTimestamp % PrettyTime.UNIX_ONE_DAY));

        DailyDataUsage dailyDataUsage = getDailyDataUsageForPackageId(packageId);

        values.put("last_data_usage", currentDataUsage);
        values.put("date_recorded", today.toString(fmt));
        values.put("extra_0", currentEpochDay);
        values.put("extra_1", currentTimestamp);

        // First sample for a package: the row starts with empty records and the current counter as
        // a baseline, so this reading adds nothing to any day; an empty record later parses as
        // fourteen -1 entries.
        if (dailyDataUsage == null) {
            values.put("package_id", packageId);
            values.put("data_usage_record", "");
            values.put("extra_2", "");
            try {
                database.insert("daily_data_usage", null, values);
            } catch (SQLiteFullException e) {
                if (this.alraRelApplication.getAlraRelClient() != null) {
                    this.alraRelApplication.getAlraRelClient().count(this.alraRelApplication.getString(R.string.k2_daily_data_usage_data_source), this.alraRelApplication.getString(R.string.k3_sqlite_full_exception), String.valueOf(AlraRelApplication.getAppVersion(this.alraRelApplication.getBaseContext())));
                }
            }
        } else {
            LocalDate dateRecorded = dailyDataUsage.getDateRecorded();

            // Whole calendar days since the stored date. If the stored date is later than today
            // the value is negative: both branches below are skipped and the lists are written
            // back unchanged, while the counter and date are still overwritten.
            int daysBetweenRecord = Days.daysBetween(dateRecorded, today).getDays();

            List<Long> dataUsageRecord = dailyDataUsage.getDailyDataUsageRecord();
            List<Long> mobileDataUsageRecord = dailyDataUsage.getDailyMobileDataUsageRecord();

            // Add the usage since the last sample to the most recent day's entry
            if (daysBetweenRecord > -1) {

                long newCurrentDataUsage = 0;
                long newCurrentMobileDataUsage = 0;

                if (dataUsageRecord.size() > 0) {
                    // Math.max turns the -1 no-value marker into 0, so the first delta on an empty
                    // day starts from zero.
                    newCurrentDataUsage = Math.max(0L, dataUsageRecord.get(0));
                }

                if (mobileDataUsageRecord.size() > 0) {
                    newCurrentMobileDataUsage = Math.max(0L, mobileDataUsageRecord.get(0));
                }

                long previousDataUsage = dailyDataUsage.getLastDataUsage();

                // Example: a today entry of 500, stored counter 10000 and new counter 10300 give
                // 500 + 300 = 800.
                newCurrentDataUsage += currentDataUsage - previousDataUsage;
                // Nullify mobile data deltas if wifi connectivity happens
                newCurrentMobileDataUsage += isWifiConnected ? 0 : (currentDataUsage - previousDataUsage);

                dataUsageRecord.set(0, newCurrentDataUsage);
                mobileDataUsageRecord.set(0, newCurrentMobileDataUsage);
            }

            // The delta was added to index 0 before this shift, so usage since the last sample
            // goes to the stored day, not today. Example with two days passed: [900, 200, ...] is
            // reversed, two zeros are appended and it is reversed back to [0, 0, 900, 200, ...];
            // subList then keeps the first 14, dropping the two oldest days. Both lists have at
            // least 14 entries after parsing, so subList stays in range.
            if (daysBetweenRecord > 0) {
                Collections.reverse(dataUsageRecord);
                Collections.reverse(mobileDataUsageRecord);

                for (int i = 0; i < daysBetweenRecord; i++) {
                    dataUsageRecord.add(0L);
                    mobileDataUsageRecord.add(0L);
                }

                Collections.reverse(dataUsageRecord);
                dataUsageRecord = dataUsageRecord.subList(0, DATA_USAGE_RECORD_LENGTH);

                Collections.reverse(mobileDataUsageRecord);
                mobileDataUsageRecord = mobileDataUsageRecord.subList(0, DATA_USAGE_RECORD_LENGTH);
            }

            // Both records are rewritten on every update, including the same-day case where only
            // index 0 changed.
            values.put("data_usage_record", Strings.joinOnLongs(";", dataUsageRecord));
            values.put("extra_2", Strings.joinOnLongs(";", mobileDataUsageRecord));
            try {
                // Only SQLiteFullException is caught here; disk I/O errors are handled inside
                // updatePackageIdWithValues.
                updatePackageIdWithValues(packageId, values);
            } catch (SQLiteFullException e) {
                if (this.alraRelApplication.getAlraRelClient() != null) {
                    this.alraRelApplication.getAlraRelClient().count(this.alraRelApplication.getString(R.string.k2_daily_data_usage_data_source), this.alraRelApplication.getString(R.string.k3_sqlite_full_exception), String.valueOf(AlraRelApplication.getAppVersion(this.alraRelApplication.getBaseContext())));
                }
            }
        }
    }

    private void updatePackageIdWithValues(String packageId, ContentValues values) {
        updatePackageIdWithValues(packageId, values, 0);
    }

    /**
     * On SQLiteDiskIOException this retries by recursion while count is below
     * Constants.MAX_DATABASE_RETRIES, so at most that many extra attempts follow the first. Each
     * failed attempt sends one count event, including attempts followed by a retry. Other
     * exceptions reach updateDailyDataUsage, which catches only SQLiteFullException.
     */
    private void updatePackageIdWithValues(String packageId, ContentValues values, int count) {
        try {
            database.update("daily_data_usage",
                    values,
                    "package_id = ?",
                    new String[]{String.valueOf(packageId)});
        } catch (SQLiteDiskIOException e) {
            // Retry up to three times
            if (count < Constants.MAX_DATABASE_RETRIES) {
                updatePackageIdWithValues(packageId, values, count + 1);
            }
            if (this.alraRelApplication.getAlraRelClient() != null) {
                this.alraRelApplication.getAlraRelClient().count(this.alraRelApplication.getString(R.string.k2_daily_data_usage_data_source), this.alraRelApplication.getString(R.string.k3_sqlite_disk_io_exception), String.valueOf(Constants.MAX_DATABASE_RETRIES), String.valueOf(AlraRelApplication.getAppVersion(this.alraRelApplication.getBaseContext())));
            }
        }
    }

    /**
     * Returns null when no row matches and also when the row's date cannot be parsed;
     * updateDailyDataUsage treats both as a first sample and inserts. Only the first matching row
     * is read.
     */
    public DailyDataUsage getDailyDataUsageForPackageId(String packageId) {
        DailyDataUsage dailyDataUsage = null;
        Cursor cursor = database.query(
                "daily_data_usage",
                allColumns,
                "package_id = ?",
                new String[]{String.valueOf(packageId)}, null, null, null);
        // The finally block closes the cursor even if parsing throws.
        try {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                dailyDataUsage = cursorToDailyDataUsage(cursor);
            }
        } finally {
            cursor.close();
        }
        return dailyDataUsage;
    }

    public List<DailyDataUsage> getAllDailyDataUsage() {
        List<DailyDataUsage> dailyDataUsages = new ArrayList<DailyDataUsage>();
        Cursor cursor = database.query(
                "daily_data_usage",
                allColumns, null, null, null, null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DailyDataUsage dailyDataUsage = cursorToDailyDataUsage(cursor);
                // Rows whose stored date cannot be parsed come back as null and are left out of
                // the list.
                if (dailyDataUsage != null) {
                    dailyDataUsages.add(dailyDataUsage);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return dailyDataUsages;
    }

    private DailyDataUsage cursorToDailyDataUsage(Cursor cursor) {
        DailyDataUsage dailyDataUsage = new DailyDataUsage();
        List<Long> dailyDataUsageRecord = new ArrayList<Long>();
        List<Long> dailyMobileDataUsageRecord = new ArrayList<Long>();

        dailyDataUsage.setPackageId(cursor.getString(0));

        String dataUsageRecord = cursor.getString(1);
        // String.split drops trailing empty pieces but keeps inner ones, so "120;abc;;30" gives
        // four pieces that parse to [120, -1, -1, 30], with recordedDaysCount 2. An empty string
        // gives one empty piece, parsed as -1.
        String[] dataUsageStrings = dataUsageRecord.split(";");

        long dataUsage;
        int recordedDaysCount = 0;
        for (String stringToParse : dataUsageStrings) {

            dataUsage = -1;

            stringToParse = Strings.nullToEmpty(stringToParse).trim();

            try {
                dataUsage = Long.valueOf(stringToParse);
            } catch (NumberFormatException e) {
                // dataUsage is already set to -1 above so nothing to do here
            }
            if (dataUsage > -1) {
                recordedDaysCount++;
            }
            dailyDataUsageRecord.add(dataUsage);
        }

        // Padding depends on the piece count: a record with 14 or more pieces keeps its full
        // length, and a shorter one is filled with -1 up to 14.
        int daysToBeFilledUp = DATA_USAGE_RECORD_LENGTH - dataUsageStrings.length;
        for (int i = 0; i < daysToBeFilledUp; i++) {
            dailyDataUsageRecord.add(-1L);
        }

        dailyDataUsage.setDailyDataUsageRecord(dailyDataUsageRecord);

        String dateRecordedString = cursor.getString(2);

        LocalDate dateRecorded;

        try {
            // Parsed as an ISO date, which matches the yyyy-MM-dd form updateDailyDataUsage
            // writes; an unparseable value discards the whole row by returning null.
            dateRecorded = new LocalDate(dateRecordedString);
        } catch (IllegalArgumentException e) {
            return null;
        }

        dailyDataUsage.setDateRecorded(dateRecorded);

        dailyDataUsage.setLastDataUsage(cursor.getLong(3));
        int epochRecorded = cursor.getInt(4);
        dailyDataUsage.setEpochDayRecorded(epochRecorded);
        int epochTimestampRecorded = cursor.getInt(5);
        dailyDataUsage.setEpochTimestampRecorded(epochTimestampRecorded);

        /**
         * The mobile data usage record is stored in extra_2 and may be blank
         */
        String mobileDataUsageRecord = cursor.getString(6);
        String[] mobileDataUsageStrings = new String[0];

        // A blank mobile record yields no pieces, so the whole mobile list comes from the padding
        // below.
        if (!Strings.isBlank(mobileDataUsageRecord)) {
            mobileDataUsageStrings = mobileDataUsageRecord.split(";");
        }

        long mobileDataUsage;

        for (String stringToParse : mobileDataUsageStrings) {

            mobileDataUsage = -1;

            stringToParse = Strings.nullToEmpty(stringToParse).trim();

            try {
                mobileDataUsage = Long.valueOf(stringToParse);
            } catch (NumberFormatException e) {
                // mobileDataUsage is already set to -1 above so nothing to do here
            }
            dailyMobileDataUsageRecord.add(mobileDataUsage);
        }

        // Fill in the remaining days record, with same observed and missing days as for dataUsageRecord of before
        int daysLeftToBeFilledUp = DATA_USAGE_RECORD_LENGTH - mobileDataUsageStrings.length;

        for (int i = 0; i < daysLeftToBeFilledUp; i++) {
            // The first recordedDaysCount padded slots get 0 and the rest get -1. With the record
            // [120, -1, -1, 30] and a blank mobile record, the list becomes [0, 0] followed by
            // twelve -1 entries. This copies the count of recorded days, not their positions.
            dailyMobileDataUsageRecord.add(recordedDaysCount > 0 ? 0L : -1);
            recordedDaysCount--;
        }

        dailyDataUsage.setDailyMobileDataUsageRecord(dailyMobileDataUsageRecord);

        return dailyDataUsage;
    }
}
