/*
 * Stores one row per app package in the installed_apks table and turns rows back into InstalledAPK
 * objects. The constructor only builds the helper, and open() must run before any other method
 * because every read and write goes through the database field it sets. Saves and full updates
 * write the row and then read it back by package id, so callers get what the table really holds.
 * Every read converts rows through cursorToInstalledAPK, which depends on the column order in
 * allColumns.
 */
package com.alrarel.app.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alrarel.app.model.InstalledAPK;
import com.alrarel.app.utilities.FabricService;

import java.util.ArrayList;
import java.util.List;

public class InstalledAPKDataSource {
	private static final String TAG = "InstalledAPKDataSource";
	/**
	 * Stays null until open() runs, and no method checks it, so any query or update made before
	 * open() throws a NullPointerException.
	 */
	private SQLiteDatabase database;
	private InstalledAPKSQLiteHelper dbHelper;
	/**
	 * cursorToInstalledAPK reads positions 0 to 5 by index, so reordering this array shifts every
	 * field it fills.
	 */
	private String[] allColumns = { InstalledAPKSQLiteHelper.COLUMN_PACKAGE_ID, InstalledAPKSQLiteHelper.COLUMN_INSTALLED, InstalledAPKSQLiteHelper.COLUMN_INSTALLED_WITH_KRAKEN, InstalledAPKSQLiteHelper.COLUMN_RECENTLY_OPENED, InstalledAPKSQLiteHelper.COLUMN_LAST_RUNNING, InstalledAPKSQLiteHelper.COLUMN_REPORTED };

	public InstalledAPKDataSource(Context context) {
		dbHelper = new InstalledAPKSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public boolean isReady() {
		return (database != null && database.isOpen());
	}

	/**
	 * Booleans are stored as 1 or 0 to match the integer columns. Because package_id is the
	 * primary key, inserting an id that already exists is refused by SQLiteDatabase.insert, which
	 * returns -1 instead of throwing. The follow-up query then returns the earlier row with its
	 * old values. The method returns null when nothing is found or an IllegalStateException is
	 * caught.
	 */
	public InstalledAPK saveInstalledAPK(InstalledAPK installedAPK) {
		try {
			ContentValues values = new ContentValues();
			values.put(InstalledAPKSQLiteHelper.COLUMN_PACKAGE_ID, installedAPK.getPackageId());
			values.put(InstalledAPKSQLiteHelper.COLUMN_INSTALLED, installedAPK.isInstalled() ? 1 : 0);
			values.put(InstalledAPKSQLiteHelper.COLUMN_INSTALLED_WITH_KRAKEN, installedAPK.isInstalledWithKraken() ? 1 : 0);
			values.put(InstalledAPKSQLiteHelper.COLUMN_RECENTLY_OPENED, installedAPK.isRecentlyOpened() ? 1 : 0);
			values.put(InstalledAPKSQLiteHelper.COLUMN_LAST_RUNNING, installedAPK.getLastRunning());
			values.put(InstalledAPKSQLiteHelper.COLUMN_REPORTED, installedAPK.isReported() ? 1 : 0);
			database.insert(InstalledAPKSQLiteHelper.INSTALLED_APKS_TABLE, null, values);

			Cursor cursor = database.query(InstalledAPKSQLiteHelper.INSTALLED_APKS_TABLE, allColumns, InstalledAPKSQLiteHelper.COLUMN_PACKAGE_ID + " = ?", new String[] { String.valueOf(installedAPK.getPackageId()) }, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				InstalledAPK returnInstalledAPKs = cursorToInstalledAPK(cursor);
				cursor.close();

				return returnInstalledAPKs;
			} else {
				cursor.close();
				Log.d(TAG, "Can't find installed apk that was just saved: " + installedAPK.getPackageId());
			}
		} catch (IllegalStateException ie) {
			Log.e(TAG, "InstalledAPKS Database is in an illegal state");
		}

		return null;
	}

	/**
	 * Keeps the input size and order, so a failed save leaves a null in that slot; for example,
	 * three inputs with the second failing give [a, null, c].
	 */
	public List<InstalledAPK> saveInstalledAPKs(List<InstalledAPK> installedAPKs) {
		List<InstalledAPK> savedInstalledAPKs = new ArrayList<>();

		for (InstalledAPK installedAPK : installedAPKs) {
			InstalledAPK installedAPKInstance = saveInstalledAPK(installedAPK);
			savedInstalledAPKs.add(installedAPKInstance);
		}

		return savedInstalledAPKs;
	}

	/**
	 * If no row has this id, the update changes nothing and the method returns null, so it never
	 * creates a row.
	 */
	public InstalledAPK updateInstalledAPK(InstalledAPK installedAPK) {
		String packageId = installedAPK.getPackageId();

		ContentValues values = new ContentValues();
		values.put(InstalledAPKSQLiteHelper.COLUMN_INSTALLED, installedAPK.isInstalled() ? 1 : 0);
		values.put(InstalledAPKSQLiteHelper.COLUMN_INSTALLED_WITH_KRAKEN, installedAPK.isInstalledWithKraken() ? 1 : 0);
		values.put(InstalledAPKSQLiteHelper.COLUMN_RECENTLY_OPENED, installedAPK.isRecentlyOpened() ? 1 : 0);
		values.put(InstalledAPKSQLiteHelper.COLUMN_LAST_RUNNING, installedAPK.getLastRunning());
		values.put(InstalledAPKSQLiteHelper.COLUMN_REPORTED, installedAPK.isReported() ? 1 : 0);

		database.update(InstalledAPKSQLiteHelper.INSTALLED_APKS_TABLE, values, InstalledAPKSQLiteHelper.COLUMN_PACKAGE_ID + "= ?", new String[] { String.valueOf(packageId) });

		return getInstalledAPKByPackageId(packageId);
	}

	/**
	 * Touches only the reported column, and a package id with no row is ignored because update
	 * just reports zero rows changed.
	 */
	public void updateReportedInstalledAPK(InstalledAPK installedAPK, boolean isReported) {
		String packageId = installedAPK.getPackageId();

		ContentValues values = new ContentValues();
		values.put(InstalledAPKSQLiteHelper.COLUMN_REPORTED, isReported ? 1 : 0);

		database.update(InstalledAPKSQLiteHelper.INSTALLED_APKS_TABLE, values, InstalledAPKSQLiteHelper.COLUMN_PACKAGE_ID + "= ?", new String[] { String.valueOf(packageId) });
	}

	public void updateReportedInstalledAPKs(List<InstalledAPK> installedAPKs, boolean isReported) {
		for (InstalledAPK installedAPK : installedAPKs) {
			updateReportedInstalledAPK(installedAPK, isReported);
		}
	}

	/**
	 * The finally block closes the cursor on both paths, including when the row could not be
	 * converted and null comes back.
	 */
	public InstalledAPK getInstalledAPKByPackageId(String packageId) {
		Cursor cursor = database.query(InstalledAPKSQLiteHelper.INSTALLED_APKS_TABLE, allColumns, InstalledAPKSQLiteHelper.COLUMN_PACKAGE_ID + " = ?", new String[] { String.valueOf(packageId) }, null, null, null);

		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursorToInstalledAPK(cursor);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Matches reported = 0, which is how false is written. Rows that fail conversion are left out,
	 * and an empty result leaves moveToFirst after the last row, so the loop returns an empty
	 * list.
	 */
	public List<InstalledAPK> getAllUnReportedInstalledAPKs() {
		List<InstalledAPK> installedAPKs = new ArrayList<>();

		Cursor cursor = database.query(InstalledAPKSQLiteHelper.INSTALLED_APKS_TABLE, allColumns, InstalledAPKSQLiteHelper.COLUMN_REPORTED + " = 0", null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			InstalledAPK installedAPK = cursorToInstalledAPK(cursor);

			if (installedAPK != null) {
				installedAPKs.add(installedAPK);
			}

			cursor.moveToNext();
		}

		cursor.close();

		return installedAPKs;
	}

	public List<InstalledAPK> getAllInstalledAPKs() {
		List<InstalledAPK> installedAPKs = new ArrayList<>();

		Cursor cursor = database.query(InstalledAPKSQLiteHelper.INSTALLED_APKS_TABLE, allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			InstalledAPK installedAPK = cursorToInstalledAPK(cursor);

			if (installedAPK != null) {
				installedAPKs.add(installedAPK);
			}

			cursor.moveToNext();
		}

		cursor.close();

		return installedAPKs;
	}

	/**
	 * A flag reads as true only when its stored value is exactly 1. Any RuntimeException while
	 * reading is sent to Crashlytics and turns into a null result instead of propagating.
	 */
	private InstalledAPK cursorToInstalledAPK(Cursor cursor) {
		InstalledAPK installedAPK = null;

		try {
			installedAPK = new InstalledAPK();
			installedAPK.setPackageId(cursor.getString(0));
			installedAPK.setInstalled(cursor.getInt(1) == 1);
			installedAPK.setInstalledWithKraken(cursor.getInt(2) == 1);
			installedAPK.setRecentlyOpened(cursor.getInt(3) == 1);
			installedAPK.setLastRunning(cursor.getLong(4));
			installedAPK.setReported(cursor.getInt(5) == 1);
		} catch (RuntimeException re) {
			FabricService.logExceptionToCrashlytics(re);
			installedAPK = null;
		}

		return installedAPK;
	}
}
