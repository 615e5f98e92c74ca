/*
 * Records per-app network usage in time buckets called cycles. A cycle is the Unix time in seconds
 * rounded down to a multiple of the report granularity, which is one hour by default. reportUsage
 * finds the row for a package in the current cycle, then either creates it with addAppReport or
 * adds to it with updateAppReport. The query methods read reports by package and cycle range, and
 * cleanupOldReports removes rows older than MAX_APP_RECORDS cycles. Every database method needs
 * open() to have run first, and write failures are logged and forwarded to the application's
 * events manager.
 */
package com.alrarel.app.datasource.yadup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.model.yadup.YadupAppReport;
import com.alrarel.app.utilities.yadup.YadupEventsManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;

public class YadupAppReportsDataSource {
    /**
     * Number of cycles that cleanupOldReports keeps; with the default granularity this is 48
     * hours.
     */
    public static int MAX_APP_RECORDS = 48;
    /**
     * Default cycle length in seconds, used when shared preferences hold no override.
     */
    public static int REPORT_GRANULARITY = 3600; /* 1 hour */

    private static final String TAG = YadupAppReportsDataSource.class.getSimpleName();


    /**
     * context must be the AlraRelApplication instance; any other Context fails the cast.
     */
    public YadupAppReportsDataSource(Context context) {
        dbHelper = new YadupAppReportsSQLiteHelper(context);
        alraRelApplication = (AlraRelApplication) context;
        eventManager = alraRelApplication.getYadupEventsManager();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isReady() {
        return (database != null && database.isOpen());
    }

    /**
     * Reads the cycle length from shared preferences under the dev granularity key and falls back
     * to REPORT_GRANULARITY. The value must be positive, because callers take the current time
     * modulo it.
     */
    public static int getReportGranularity(AlraRelApplication alraRelApplication) {
        return alraRelApplication.getSharedPreferences().getInt("com.alrarel.app.yadup.granularity_dev",
                REPORT_GRANULARITY);
    }

    /**
     * Rounds the current time down to the start of its cycle. At 1,000,000 seconds with
     * granularity 3600, the remainder is 2,800, which gives cycle 997,200.
     */
    public static int getCurrentCycle(AlraRelApplication alraRelApplication) {
        long current_time = DateTimeUtils.currentTimeMillis() / 1000;
        int granularity = YadupAppReportsDataSource.getReportGranularity(alraRelApplication);
        return (int) (current_time - (current_time % granularity));
    }

    /**
     * Synchronized so the lookup and the insert or update that follows are not interleaved with
     * another reportUsage or cleanupOldReports call on the same instance. Without it, two threads
     * could both find no row for the cycle and both insert one.
     */
    public synchronized void reportUsage(String packageId, long deltaDataUsed, boolean running, boolean isWifiConnected) {
        YadupAppReport appReport;
        int currentCycle = getCurrentCycle(alraRelApplication);

        YadupAppReport fetchedAppReport = getAppReport(packageId, currentCycle);

        boolean newReport = false;
        if (fetchedAppReport == null) {
            appReport = new YadupAppReport();
            appReport.setPackageId(packageId);
            appReport.setCycle(currentCycle);
            newReport = true;
        } else {
            appReport = fetchedAppReport;
        }

        // The running flag is overwritten on every call, so the row keeps the state from the
        // latest report in its cycle.
        appReport.setAppRunning(running ? 1 : 0);

        // On an existing report, a delta of -1 leaves the counters alone and only refreshes the
        // running flag. Otherwise the delta goes into the total and into either the Wi-Fi or the
        // cellular counter, chosen by the connection at call time.
        if (deltaDataUsed != -1 || newReport) {
            appReport.incrementDeltaDataUsed(deltaDataUsed);

            if (isWifiConnected) {
                appReport.incrementDeltaWifiUsed(deltaDataUsed);
            } else {
                appReport.incrementDeltaCellularUsed(deltaDataUsed);
            }
        }

        if (newReport) {
            addAppReport(appReport);
        } else {
            updateAppReport(appReport);
        }
    }

    /**
     * Returns the one report for the package and cycle, or null when none exists; the (package,
     * cycle) primary key allows at most one match. The package ID is bound as an argument, while
     * the cycle is written into the SQL as an integer.
     */
    public YadupAppReport getAppReport(String packageId, int cycle) {
        YadupAppReport app = null;

        Cursor cursor = database.query(YadupAppReportsSQLiteHelper.TABLE_NAME, allColumns,
                YadupAppReportsSQLiteHelper.COLUMN_PACKAGE_ID + " = ? AND " +
                        YadupAppReportsSQLiteHelper.COLUMN_CYCLE + " = " + cycle,
                new String[] { String.valueOf(packageId) }, null, null, null);

        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                app = cursorToModel(cursor);
            }
        } finally {
            // make sure to close the cursor
            cursor.close();
        }

        return app;
    }

    /**
     * Inserts all six columns. insert returns -1 on failure, and both that result and an
     * IllegalStateException from the database are logged and reported to the events manager
     * instead of being thrown.
     */
    public void addAppReport(YadupAppReport app) {
        try {
            ContentValues values = new ContentValues();
            values.put(YadupAppReportsSQLiteHelper.COLUMN_PACKAGE_ID, app.getPackageId());
            values.put(YadupAppReportsSQLiteHelper.COLUMN_CYCLE, app.getCycle());
            values.put(YadupAppReportsSQLiteHelper.COLUMN_APP_RUNNING, app.getAppRunning());
            values.put(YadupAppReportsSQLiteHelper.COLUMN_DELTA_DATA_USED, app.getDeltaDataUsed());
            values.put(YadupAppReportsSQLiteHelper.COLUMN_DELTA_WIFI_USED, app.getDeltaWifiUsed());
            values.put(YadupAppReportsSQLiteHelper.COLUMN_DELTA_CELLULAR_USED, app.getDeltaCellularUsed());

            if (database.insert(YadupAppReportsSQLiteHelper.TABLE_NAME, null, values) == -1) {
                Log.e(TAG, "Failed to insert app");
                eventManager.SQLiteWriteFailure(YadupAppReportsSQLiteHelper.TABLE_NAME, "insert", app.getPackageId());
            }
        } catch(IllegalStateException e) {
            Log.e(TAG, "Database is in an illegal state");
            eventManager.SQLiteWriteFailure(YadupAppReportsSQLiteHelper.TABLE_NAME, "illegal_state", app.getPackageId());
        }
    }

    /**
     * Only the running flag and the counters are written; the package and cycle identify the row.
     * Any result other than exactly one updated row is reported as an update failure, including
     * zero when the report does not exist.
     */
    public void updateAppReport(YadupAppReport app) {
        String packageId = app.getPackageId();
        int reportCycle = app.getCycle();

        ContentValues values = new ContentValues();
        values.put(YadupAppReportsSQLiteHelper.COLUMN_APP_RUNNING, app.getAppRunning());
        values.put(YadupAppReportsSQLiteHelper.COLUMN_DELTA_DATA_USED, app.getDeltaDataUsed());
        values.put(YadupAppReportsSQLiteHelper.COLUMN_DELTA_WIFI_USED, app.getDeltaWifiUsed());
        values.put(YadupAppReportsSQLiteHelper.COLUMN_DELTA_CELLULAR_USED, app.getDeltaCellularUsed());

        if (database.update(YadupAppReportsSQLiteHelper.TABLE_NAME, values, YadupAppReportsSQLiteHelper.COLUMN_PACKAGE_ID
                        + "= ? AND " +
                        YadupAppReportsSQLiteHelper.COLUMN_CYCLE + " = " + reportCycle,
                new String[] { String.valueOf(packageId) }) != 1) {
            Log.e(TAG, "Failed to update app");
            eventManager.SQLiteWriteFailure(YadupAppReportsSQLiteHelper.TABLE_NAME, "update", packageId);
        }
    }

    /**
     * Deletes the package's reports in every cycle.
     */
    public void removePackageAppReports(String packageId) {
        database.delete(YadupAppReportsSQLiteHelper.TABLE_NAME, YadupAppReportsSQLiteHelper.COLUMN_PACKAGE_ID
                + "= ?", new String[] { String.valueOf(packageId) });
    }

    /**
     * Reads cycles newest first and returns the first one; a result of 0 means the table is empty.
     */
    public int getLatestCycle() {
        String [] columns = {YadupAppReportsSQLiteHelper.COLUMN_CYCLE};

        Cursor cursor = database.query(YadupAppReportsSQLiteHelper.TABLE_NAME, columns, null, null, null, null,
                YadupAppReportsSQLiteHelper.COLUMN_CYCLE + " DESC");

        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return cursor.getInt(0);
            }
        } finally {
            // make sure to close the cursor
            cursor.close();
        }

        return 0;
    }

    /**
     * Works like getLatestCycle with ascending order, returning the oldest cycle, or 0 when the
     * table is empty.
     */
    public int getEarliestCycle() {
        String [] columns = {YadupAppReportsSQLiteHelper.COLUMN_CYCLE};

        Cursor cursor = database.query(YadupAppReportsSQLiteHelper.TABLE_NAME, columns, null, null, null, null,
                YadupAppReportsSQLiteHelper.COLUMN_CYCLE + " ASC");

        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return cursor.getInt(0);
            }
        } finally {
            // make sure to close the cursor
            cursor.close();
        }

        return 0;
    }

    /**
     * A null bound leaves that side open. Both bounds set gives an inclusive BETWEEN, one set
     * gives >= or <=, and neither returns every cycle for the package. Results are sorted by cycle
     * ascending, and rows that fail to convert are skipped.
     */
    public List<YadupAppReport> getAppReports(String packageId, Integer startCycle, Integer endCycle) {
        List<YadupAppReport> apps = new ArrayList<YadupAppReport>();

        String criteria = YadupAppReportsSQLiteHelper.COLUMN_PACKAGE_ID + " = ? ";

        if (startCycle != null && endCycle != null) {
            criteria += " AND " + YadupAppReportsSQLiteHelper.COLUMN_CYCLE
                    + " BETWEEN " + startCycle.toString() + " AND " + endCycle.toString();
        } else if (startCycle != null) {
            criteria += " AND " + YadupAppReportsSQLiteHelper.COLUMN_CYCLE
                    + " >= " + startCycle.toString();
        } else if (endCycle != null) {
            criteria += " AND " + YadupAppReportsSQLiteHelper.COLUMN_CYCLE
                    + " <= " + endCycle.toString();
        }

        Cursor cursor = database.query(YadupAppReportsSQLiteHelper.TABLE_NAME, allColumns, criteria,
                new String[] { String.valueOf(packageId) }, null, null, YadupAppReportsSQLiteHelper.COLUMN_CYCLE);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            YadupAppReport app = cursorToModel(cursor);
            if (app != null) {
                apps.add(app);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return apps;
    }

    /**
     * Uses the same range rules as getAppReports but across all packages. With both bounds null
     * the selection is null, so every row is returned.
     */
    public List<YadupAppReport> getAllAppReports(Integer startCycle, Integer endCycle) {
        List<YadupAppReport> apps = new ArrayList<YadupAppReport>();

        String criteria = null;

        if (startCycle != null && endCycle != null) {
            criteria = YadupAppReportsSQLiteHelper.COLUMN_CYCLE
                    + " BETWEEN " + startCycle.toString() + " AND " + endCycle.toString();
        } else if (startCycle != null) {
            criteria = YadupAppReportsSQLiteHelper.COLUMN_CYCLE
                    + " >= " + startCycle.toString();
        } else if (endCycle != null) {
            criteria = YadupAppReportsSQLiteHelper.COLUMN_CYCLE
                    + " <= " + endCycle.toString();
        }

        Cursor cursor = database.query(YadupAppReportsSQLiteHelper.TABLE_NAME, allColumns, criteria,
                null, null, null, YadupAppReportsSQLiteHelper.COLUMN_CYCLE);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            YadupAppReport app = cursorToModel(cursor);
            if (app != null) {
                apps.add(app);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return apps;
    }

    /**
     * Deletes reports older than MAX_APP_RECORDS cycles before the current cycle, which is
     * computed the same way as in getCurrentCycle. With cycle 997,200 and granularity 3600, the
     * cutoff is 997,200 - 48 × 3600 = 824,400, so rows with cycles below 824,400 are removed.
     */
    public synchronized void cleanupOldReports() {
        int granularity = getReportGranularity(alraRelApplication);
        long current_time = DateTimeUtils.currentTimeMillis() / 1000;
        int cycle = (int) (current_time - (current_time % granularity));
        int earliest_cycle = cycle - MAX_APP_RECORDS * granularity;

        database.delete(YadupAppReportsSQLiteHelper.TABLE_NAME,
                YadupAppReportsSQLiteHelper.COLUMN_CYCLE + " < " + earliest_cycle, null);
    }

    /**
     * Empties the table without dropping it.
     */
    public void cleanAllReports() {
        database.delete(YadupAppReportsSQLiteHelper.TABLE_NAME, null, null);
    }

    /**
     * Reads columns by index in allColumns order. If any read throws, the exception is sent to
     * Crashlytics and null is returned; the list methods then skip the row, and getAppReport
     * returns null as if nothing matched.
     */
    private YadupAppReport cursorToModel(Cursor cursor) {
        YadupAppReport appRecord = null;
        try {
            appRecord = new YadupAppReport();
            appRecord.setPackageId(cursor.getString(0));
            appRecord.setCycle(cursor.getInt(1));
            appRecord.setAppRunning(cursor.getInt(2));
            appRecord.setDeltaDataUsed(cursor.getLong(3));
            appRecord.setDeltaWifiUsed(cursor.getLong(4));
            appRecord.setDeltaCellularUsed(cursor.getLong(5));
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
            appRecord = null;
        }

        return appRecord;
    }

    // Database fields
    private SQLiteDatabase database;
    /**
     * The helper owns the database file; open() takes the writable database from it, and the
     * database field stays null until then.
     */
    private YadupAppReportsSQLiteHelper dbHelper;
    private AlraRelApplication alraRelApplication;
    private YadupEventsManager eventManager;

    /**
     * This order must match the indexes read in cursorToModel.
     */
    private String [] allColumns = { YadupAppReportsSQLiteHelper.COLUMN_PACKAGE_ID,
            YadupAppReportsSQLiteHelper.COLUMN_CYCLE,
            YadupAppReportsSQLiteHelper.COLUMN_APP_RUNNING,
            YadupAppReportsSQLiteHelper.COLUMN_DELTA_DATA_USED,
            YadupAppReportsSQLiteHelper.COLUMN_DELTA_WIFI_USED,
            YadupAppReportsSQLiteHelper.COLUMN_DELTA_CELLULAR_USED };
}
