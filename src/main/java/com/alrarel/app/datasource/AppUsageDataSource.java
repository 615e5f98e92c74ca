/*
 * Stores app usage as one SQLite row per package per day and maps rows to and from AppUsageDatum
 * objects. open() must run before any read or write, because every data method uses the database
 * field that open() fills and close() clears; isReady() reports whether that holds. Writes go
 * through datumToContent and reads through cursorToAppUsageDatum, and rows are addressed by
 * package id plus day. The reported flag lets callers fetch rows not yet sent and mark them
 * afterwards.
 */
package com.alrarel.app.datasource;

import static com.alrarel.app.datasource.AppUsageSQLiteHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alrarel.app.utilities.appusage.AppUsageDatum;

import java.util.ArrayList;
import java.util.List;

public class AppUsageDataSource {
	// Database fields
	private SQLiteDatabase database;
	private AppUsageSQLiteHelper dbHelper;
	/**
	 * This order fixes the indexes cursorToAppUsageDatum reads, 0 for package id through 5 for
	 * data usage; the four extra columns are fetched but not read there.
	 */
	private String[] allColumns = { COLUMN_PACKAGE_ID, COLUMN_TIMESTAMP_DAY, COLUMN_IS_RUNNING_HOURLY, COLUMN_REPORTED, COLUMN_LAST_TIMESTAMP_UPDATED, COLUMN_DATA_USAGE, COLUMN_EXTRA_1, COLUMN_EXTRA_2, COLUMN_EXTRA_3, COLUMN_EXTRA_4 };
	
	private static final String TAG = "AppUsageDataSource";

	public AppUsageDataSource(Context context) {
		dbHelper = new AppUsageSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() throws SQLException {
		database.close();
		database = null;
	}
	
	public boolean isReady() {
	    return (database != null && database.isOpen());
	}
	
	/**
	 * Only the six tracked columns are written, so the extra columns stay null on insert and keep
	 * their stored values on update; reported is stored as 1 or 0.
	 */
	public ContentValues datumToContent(AppUsageDatum appUsageDatum) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGE_ID, appUsageDatum.getPackageId());
		values.put(COLUMN_TIMESTAMP_DAY, appUsageDatum.getTimestampDay());
		values.put(COLUMN_IS_RUNNING_HOURLY, appUsageDatum.getIsRunningHourly());
		values.put(COLUMN_REPORTED, appUsageDatum.getReported() ? 1 : 0);
		values.put(COLUMN_LAST_TIMESTAMP_UPDATED, appUsageDatum.getLastTimestampUpdated());
		values.put(COLUMN_DATA_USAGE, appUsageDatum.getDataUsage());
		
		return values;
	}

	// NOTE: The given AppUsageDatum object must have a non-null packageId and is_running_hourly value!!
	public AppUsageDatum saveAppUsageDatum(AppUsageDatum appUsageDatum) {
		// Returns the newest stored row for the package when its day equals the saved day, else
		// null. Insert gives -1 when the package already has a row for that day, since package and
		// day form the primary key, so an existing day has to go through updateAppUsageDatum.
		try {
			ContentValues values = datumToContent(appUsageDatum);
			long insertId = database.insert(APP_USAGE_TABLE, null, values);
			if (insertId == -1) {
				Log.e(TAG, "Couldn't insert app usage row into database!");
				return null;
			}
			
			Cursor cursor = database.query(APP_USAGE_TABLE, allColumns, COLUMN_PACKAGE_ID + " = ?", new String[] { String.valueOf(appUsageDatum.getPackageId()) }, null, null, COLUMN_TIMESTAMP_DAY + " DESC");
			try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				AppUsageDatum dbAppUsageDatum = cursorToAppUsageDatum(cursor);
				if (dbAppUsageDatum.getTimestampDay() == appUsageDatum.getTimestampDay()) {
					// with more than 14 days stored, drop the oldest row once it has been reported
					if (cursor.getCount() > 14) {
						// At most one row is deleted per save: with 15 days stored and the oldest
						// reported, that row is deleted and 14 remain, while an unreported oldest
						// row is kept and the count can grow past 15.
						cursor.moveToLast();
						AppUsageDatum oldestAppUsageDatum = cursorToAppUsageDatum(cursor);
						if (oldestAppUsageDatum.getReported()) {
							database.delete(APP_USAGE_TABLE, COLUMN_PACKAGE_ID + " = ? AND " + COLUMN_TIMESTAMP_DAY + " = " + oldestAppUsageDatum.getTimestampDay(), new String[] { String.valueOf(oldestAppUsageDatum.getPackageId()) });
						}
					}
					
					cursor.close();
					return dbAppUsageDatum;
				}
			}
			} finally {
				cursor.close();
			}

			Log.d(TAG, "Can't find app usage data that was just saved: " + appUsageDatum.getPackageId() + " on day: " + appUsageDatum.getTimestampDay());
		} catch (IllegalStateException e) {
			// An IllegalStateException, for example from a closed database, falls through to the
			// final return of null.
			Log.e(TAG, "AppUsage Database is in an illegal state");
		}
		
		return null;
	}

	public AppUsageDatum getAppUsageDatumByPackageIdTimestampDay(String packageId, long timestampDay) {
		AppUsageDatum appUsageDatum = null;
		Cursor cursor = database.query(APP_USAGE_TABLE, allColumns, COLUMN_PACKAGE_ID + " = ? AND " + COLUMN_TIMESTAMP_DAY + " = " + timestampDay, new String[] { String.valueOf(packageId) }, null, null, null);
		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				appUsageDatum = cursorToAppUsageDatum(cursor);
			}
		} finally {
			cursor.close();
		}

		return appUsageDatum;
	}
	
	/**
	 * Overwrites all tracked columns, reported included, on the row keyed by the datum's package
	 * and day, then rereads it; when no row matches, nothing is inserted and null is returned.
	 */
	public AppUsageDatum updateAppUsageDatum(AppUsageDatum appUsageDatum) {
	    ContentValues values = datumToContent(appUsageDatum);
		String packageId = appUsageDatum.getPackageId();
		long timestampDay = appUsageDatum.getTimestampDay();
		
		database.update(APP_USAGE_TABLE, values, COLUMN_PACKAGE_ID + " = ? AND " + COLUMN_TIMESTAMP_DAY + " = " + timestampDay, new String[] { String.valueOf(packageId) });
		
		return getAppUsageDatumByPackageIdTimestampDay(packageId, timestampDay);
	}

	public List<AppUsageDatum> getAllUnreportedAppUsageData() {
		List<AppUsageDatum> appUsageDataList = new ArrayList<AppUsageDatum>();

		Cursor cursor = database.query(APP_USAGE_TABLE, allColumns, COLUMN_REPORTED + " = 0", null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AppUsageDatum appUsageDatum = cursorToAppUsageDatum(cursor);
			appUsageDataList.add(appUsageDatum);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return appUsageDataList;
	}

	public void updateReportedAppUsageData(List<AppUsageDatum> appUsageData, boolean reported) {
		for (AppUsageDatum appUsageDatum : appUsageData) {
			updateReportedAppUsageDatum(appUsageDatum, reported);
		}
	}

	// Sets the reported flag of the row for this package and day
	public void updateReportedAppUsageDatum(AppUsageDatum appUsageDatum, boolean reported) {
		// Only the reported column changes; a datum with no stored row matches nothing and is
		// skipped without error.
		String packageId = appUsageDatum.getPackageId();
		long timestampDay = appUsageDatum.getTimestampDay();
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_REPORTED, reported ? 1 : 0);

		database.update(APP_USAGE_TABLE, values, COLUMN_PACKAGE_ID + "= ?" + " AND " + COLUMN_TIMESTAMP_DAY + " = " + timestampDay, new String[] { String.valueOf(packageId) });		
	}
	
	public void clearAllAppUsageData() {
		// A null where clause deletes every row.
		database.delete(APP_USAGE_TABLE, null, null);
	}

	/**
	 * Reads by position, relying on the order of allColumns; a stored reported value of 1 becomes
	 * true and any other value becomes false.
	 */
	private AppUsageDatum cursorToAppUsageDatum(Cursor cursor) {
	    AppUsageDatum appUsageDatum = new AppUsageDatum();
	    appUsageDatum.setPackageId(cursor.getString(0));
	    appUsageDatum.setTimestampDay(cursor.getLong(1));
	    appUsageDatum.setIsRunningHourly(cursor.getString(2));
	    appUsageDatum.setReported(cursor.getInt(3) == 1 ? true : false);
	    appUsageDatum.setLastTimestampUpdated(cursor.getInt(4));
	    appUsageDatum.setDataUsage(cursor.getLong(5));
		return appUsageDatum;
	}
}
