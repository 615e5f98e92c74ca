/*
 * Stores per-app engagement records in one SQLite table and reads them back as APKEngagement
 * objects. Each row is keyed by an id made of a package id, a colon and a member id, so lookups
 * for one member use an exact match and lookups for a package use a prefix match. open() must be
 * called before any other method, because every read and write goes through the database field it
 * sets. Writes map each model field to a column, and all reads go through cursorToAPKEngagement,
 * which depends on allColumns keeping its order. Database failures are reported as counts through
 * the application's client when one is present.
 */
package com.alrarel.app.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.app.utilities.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APKEngagementDataSource {
    private static final String TAG = "APKEngagementDataSource";

    /**
     * Null until open() runs, and every query and update dereferences it.
     */
    private SQLiteDatabase database;
    private APKEngagementSQLiteHelper dbHelper;
    /**
     * Projection shared by every query. cursorToAPKEngagement reads indexes 0 to 10 in exactly
     * this order, so reordering or inserting a column here shifts every field it reads.
     */
    private String[] allColumns = { APKEngagementSQLiteHelper.COLUMN_ID, APKEngagementSQLiteHelper.COLUMN_OFFER_ID, APKEngagementSQLiteHelper.COLUMN_DATA_USAGE,
                                    APKEngagementSQLiteHelper.COLUMN_DATA_USAGE_OFFSET, APKEngagementSQLiteHelper.COLUMN_DATA_USAGE_DAILY,
                                    APKEngagementSQLiteHelper.COLUMN_STATUS, APKEngagementSQLiteHelper.COLUMN_UNINSTALL_TIMESTAMP,
                                    APKEngagementSQLiteHelper.COLUMN_EXTRA_0, APKEngagementSQLiteHelper.COLUMN_EXTRA_1, APKEngagementSQLiteHelper.COLUMN_EXTRA_2,
                                    APKEngagementSQLiteHelper.COLUMN_EXTRA_3 };
    /**
     * Supplies the string resources used in reports and gives access to the reporting client.
     */
    private AlraRelApplication alraRelApplication;

    public APKEngagementDataSource(Context context) {
        // Creating the helper does not open the database; that waits for open().
        dbHelper = new APKEngagementSQLiteHelper(context);
        // The context must be the AlraRelApplication itself, or this cast throws ClassCastException.
        alraRelApplication = (AlraRelApplication) context;
    }

    public void open() throws SQLException {
        // getWritableDatabase creates the file and runs onCreate or onUpgrade the first time it is
        // needed, so a schema upgrade can throw here.
        database = dbHelper.getWritableDatabase();
    }

    public APKEngagement saveAPKEngagement(APKEngagement apkEngagement){
        try {
            ContentValues values = new ContentValues();
            values.put(APKEngagementSQLiteHelper.COLUMN_ID, apkEngagement.getId());
            values.put(APKEngagementSQLiteHelper.COLUMN_OFFER_ID, apkEngagement.getOfferId());
            values.put(APKEngagementSQLiteHelper.COLUMN_DATA_USAGE, apkEngagement.getDataUsage());
            values.put(APKEngagementSQLiteHelper.COLUMN_DATA_USAGE_OFFSET, apkEngagement.getDataUsageOffset());
            values.put(APKEngagementSQLiteHelper.COLUMN_DATA_USAGE_DAILY, apkEngagement.getDataUsageDaily());
            values.put(APKEngagementSQLiteHelper.COLUMN_STATUS, apkEngagement.getStatus());
            values.put(APKEngagementSQLiteHelper.COLUMN_UNINSTALL_TIMESTAMP, apkEngagement.getUninstallTimestamp());
            // The extra columns carry named model fields: extra_0 holds the last data-use time,
            // extra_1 the campaign id and extra_2 the install time.
            values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_0, apkEngagement.getDataUsedLastTimestamp());
            values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_1, apkEngagement.getCampaignId());
            // extra_2 is a text column, so the install time is written as its decimal string
            // (12345 becomes "12345") and cursorToAPKEngagement parses it back.
            values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_2, Long.toString(apkEngagement.getInstallTimestamp()));
            values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_3, apkEngagement.getExtra3());

            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
            // inserted, for example when the id already exists as primary key. The read below then
            // returns the row already stored, not the values just passed.
            database.insert(APKEngagementSQLiteHelper.APK_ENGAGEMENT_TABLE, null, values);
            // Reading the row back gives the caller the stored form, as cursorToAPKEngagement
            // parses it.
            Cursor cursor = database.query(APKEngagementSQLiteHelper.APK_ENGAGEMENT_TABLE, allColumns, "id = ?", new String[] { apkEngagement.getId() }, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // cursorToAPKEngagement returns null on IllegalStateException, so finding a
                    // row does not guarantee a non-null result.
                    return cursorToAPKEngagement(cursor);
                } else {
                    Log.d(TAG, "Can't find APKEngagement that was just saved: " + apkEngagement.getId());
                }
            } finally {
                cursor.close();
            }
        }
        catch (IllegalStateException e) {
            Log.e(TAG, "APKEngagement Database is in an illegal state");
        }
        // Null means either the row was not found after the insert or the database threw
        // IllegalStateException.
        return null;
    }

    public void updateAPKEngagement(APKEngagement apkEngagement){
        // The id is written as a column and also used as the match key. If an object's id was
        // changed, no row matches the new id and nothing is updated.
        String id = apkEngagement.getId();
        ContentValues values = new ContentValues();
        values.put(APKEngagementSQLiteHelper.COLUMN_ID, apkEngagement.getId());
        values.put(APKEngagementSQLiteHelper.COLUMN_OFFER_ID, apkEngagement.getOfferId());
        values.put(APKEngagementSQLiteHelper.COLUMN_DATA_USAGE, apkEngagement.getDataUsage());
        values.put(APKEngagementSQLiteHelper.COLUMN_DATA_USAGE_OFFSET, apkEngagement.getDataUsageOffset());
        values.put(APKEngagementSQLiteHelper.COLUMN_DATA_USAGE_DAILY, apkEngagement.getDataUsageDaily());
        values.put(APKEngagementSQLiteHelper.COLUMN_STATUS, apkEngagement.getStatus());
        values.put(APKEngagementSQLiteHelper.COLUMN_UNINSTALL_TIMESTAMP, apkEngagement.getUninstallTimestamp());
        values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_0, apkEngagement.getDataUsedLastTimestamp());
        values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_1, apkEngagement.getCampaignId());
        values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_2, Long.toString(apkEngagement.getInstallTimestamp()));
        values.put(APKEngagementSQLiteHelper.COLUMN_EXTRA_3, apkEngagement.getExtra3());

        // An update that matches no row leaves the table unchanged and inserts nothing, so new
        // records must go through saveAPKEngagement.
        updateById(id, values);
    }

    private void updateById(String id, ContentValues values) {
        // Starts the retry count at zero attempts made.
        updateByIdWithRetry(id, values, 0);
    }

    /**
     * attemptsMade counts attempts already made. On SQLiteDiskIOException it retries while it is
     * below 3, so there are at most 4 attempts. Each failed attempt reports a count, so four
     * straight failures give four reports. SQLiteFullException is reported once and not retried.
     * Any other exception reaches the caller.
     */
    private void updateByIdWithRetry(String id, ContentValues values, int attemptsMade) {
        try {
            // The where clause matches the primary key, so at most one row changes.
            database.update(APKEngagementSQLiteHelper.APK_ENGAGEMENT_TABLE, values, "id= ?", new String[] { id });
        } catch (SQLiteDiskIOException e) {
            if (attemptsMade < Constants.MAX_DATABASE_RETRIES) {
                // The retry runs recursively before the count below, so this attempt's report is
                // sent only after all later attempts finish.
                updateByIdWithRetry(id, values, attemptsMade + 1);
            }

            // With no client, the failure is not reported anywhere.
            if (alraRelApplication.getAlraRelClient() != null) {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_apk_engagement_data_source),
                    alraRelApplication.getString(R.string.k3_sqlite_disk_io_exception),
                    String.valueOf(Constants.MAX_DATABASE_RETRIES),
                    String.valueOf(AlraRelApplication.getAppVersion(alraRelApplication.getBaseContext())));
            }
        } catch (SQLiteFullException e) {
            if (alraRelApplication.getAlraRelClient() != null) {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_apk_engagement_data_source),
                    alraRelApplication.getString(R.string.k3_sqlite_full_exception),
                    String.valueOf(AlraRelApplication.getAppVersion(alraRelApplication.getBaseContext())));
            }
        }
    }

    public APKEngagement getMemberAPKEngagementByPackageId(String packageId, String memberId) {
        APKEngagement memberAPKEngagement = null;
        // Builds the composite key: package "pkg" and member "42" give the id "pkg:42". Because id
        // is the primary key, the exact match returns at most one row.
        Cursor cursor = database.query(APKEngagementSQLiteHelper.APK_ENGAGEMENT_TABLE, allColumns, "id = ?", new String[] { packageId + ":" + memberId }, null, null, null);
        try {
            cursor.moveToFirst();
            // On an empty cursor, isAfterLast is true after moveToFirst, so when no row matches
            // the result stays null.
            if (!cursor.isAfterLast()) {
                memberAPKEngagement = cursorToAPKEngagement(cursor);
            }
        } finally {
            cursor.close();
        }
        return memberAPKEngagement;
    }

    public List<APKEngagement> getAPKEngagementsByPackageId(String packageId){
        List<APKEngagement> apkEngagements = new ArrayList<APKEngagement>();
        // Prefix match on the composite key: "pkg" becomes the pattern "pkg:%", which returns the
        // row of every member for that package.
        Cursor cursor = database.query(APKEngagementSQLiteHelper.APK_ENGAGEMENT_TABLE, allColumns, "id LIKE ?", new String[] { packageId + ":%" }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            APKEngagement apkEngagement = cursorToAPKEngagement(cursor);
            // Rows that fail conversion come back as null and are skipped, so the list can be
            // shorter than the cursor.
            if (apkEngagement != null) {
                apkEngagements.add(apkEngagement);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return apkEngagements;
    }

    public Map<String, APKEngagement> getAPKEngagementsMap(){
        Map<String, APKEngagement> apkEngagements = new HashMap<String, APKEngagement>();
        Cursor cursor = database.query(APKEngagementSQLiteHelper.APK_ENGAGEMENT_TABLE, allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            APKEngagement apkEngagement = cursorToAPKEngagement(cursor);
            if (apkEngagement != null) {
                // Keyed by package id. When several rows share a package, the row the cursor
                // yields later replaces the earlier one and only one remains.
                apkEngagements.put(apkEngagement.getPackageId(), apkEngagement);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return apkEngagements;
    }

    public List<APKEngagement> getAllAPKEngagements() {
        List<APKEngagement> apkEngagements = new ArrayList<APKEngagement>();
        // No selection is given, so every row in the table is returned, in no stated order.
        Cursor cursor = database.query(APKEngagementSQLiteHelper.APK_ENGAGEMENT_TABLE, allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            APKEngagement apkEngagement = cursorToAPKEngagement(cursor);
            if(apkEngagement != null) {
                apkEngagements.add(apkEngagement);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return apkEngagements;
    }

    /**
     * Reads by column position, so it depends on the order of allColumns. On IllegalStateException
     * it returns null.
     */
    private APKEngagement cursorToAPKEngagement(Cursor cursor) {
        APKEngagement apkEngagement = null;
        try {
            apkEngagement = new APKEngagement();
            // Indexes 0 to 10 follow allColumns: id, offer id, the three usage values, status,
            // uninstall time, then extra_0 to extra_3.
            apkEngagement.setId(cursor.getString(0));
            apkEngagement.setOfferId(cursor.getString(1));
            apkEngagement.setDataUsage(cursor.getLong(2));
            apkEngagement.setDataUsageOffset(cursor.getLong(3));
            apkEngagement.setDataUsageDaily(cursor.getLong(4));
            apkEngagement.setStatus(cursor.getString(5));
            apkEngagement.setUninstallTimestamp(cursor.getLong(6));
            apkEngagement.setDataUsedLastTimestamp(cursor.getLong(7));
            apkEngagement.setCampaignId(cursor.getString(8));

            // A blank install timestamp is read as 0
            String installTimestamp = cursor.getString(9);
            if (Strings.isBlank(installTimestamp)) {
                installTimestamp = "0";
            }
            // A stored value that is not a number, such as "abc", throws NumberFormatException,
            // which the IllegalStateException catch below does not handle.
            apkEngagement.setInstallTimestamp(Long.valueOf(installTimestamp));

            apkEngagement.setExtra3(cursor.getString(10));
        } catch (IllegalStateException e) {
            // Discards the partly filled object, so callers get null rather than an engagement
            // with missing fields.
            apkEngagement = null;
            if (alraRelApplication.getAlraRelClient() != null) {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_apk_engagement_data_source), alraRelApplication.getString(R.string.k3_error),
                        alraRelApplication.getString(R.string.k4_cursor_to_apk_engagement));
            }
        }

        return apkEngagement;
    }
}
