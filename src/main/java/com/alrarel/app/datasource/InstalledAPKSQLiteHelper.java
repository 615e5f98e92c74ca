/*
 * Defines the installed_apks schema and the SQLiteOpenHelper that creates it in installed_apks.db
 * at version 11. InstalledAPKDataSource builds its queries from the column constants, and the
 * framework calls onCreate on a new file or onUpgrade when the stored version is lower.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class InstalledAPKSQLiteHelper extends SQLiteOpenHelper {
	public static final String INSTALLED_APKS_TABLE = "installed_apks";
	public static final String COLUMN_PACKAGE_ID = "package_id";
	public static final String COLUMN_INSTALLED = "installed";
	public static final String COLUMN_INSTALLED_WITH_KRAKEN = "installed_with_kraken";
	public static final String COLUMN_RECENTLY_OPENED = "recently_opened";
	public static final String COLUMN_LAST_RUNNING = "last_running";
	public static final String COLUMN_REPORTED = "reported";

	private static final String DATABASE_NAME = "installed_apks.db";
	private static final int DATABASE_VERSION = 11;

	/**
	 * package_id is the primary key, so each package has at most one row. None of the six columns
	 * accept null.
	 */
	private static final String INSTALLED_APKS_DATABASE_CREATE = "create table " + INSTALLED_APKS_TABLE + "(" + COLUMN_PACKAGE_ID +
			" text not null primary key, " + COLUMN_INSTALLED + " integer not null, " + COLUMN_INSTALLED_WITH_KRAKEN + " integer not null, " + COLUMN_RECENTLY_OPENED + " integer not null, " +
			COLUMN_LAST_RUNNING + " integer not null, " + COLUMN_REPORTED + " integer not null" + ")";

	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	public InstalledAPKSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(INSTALLED_APKS_DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(InstalledAPKSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

		// Version 11 is left alone. Any lower version loses its table, which is rebuilt empty with
		// the current schema, and a higher value throws IllegalStateException. For example,
		// oldVersion 9 drops and recreates the table, while 12 stops the upgrade.
		switch (oldVersion) {
			default:
				if (oldVersion < DATABASE_VERSION) {
					Log.w(InstalledAPKSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
					db.execSQL("DROP TABLE IF EXISTS " + INSTALLED_APKS_TABLE);
					onCreate(db);
					break;
				} else {
					throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
				}
			case 11:
		}

	}
}
