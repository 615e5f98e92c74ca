/*
 * Defines the schema of the app usage table and creates or upgrades it when SQLiteOpenHelper asks.
 * A stored version below 11 is upgraded by dropping and recreating the table, which loses all
 * stored rows. A stored version that no case handles stops the upgrade with an exception.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppUsageSQLiteHelper extends SQLiteOpenHelper {
	public static final String APP_USAGE_TABLE = "app_usage";
	public static final String COLUMN_PACKAGE_ID = "package_id";
	public static final String COLUMN_TIMESTAMP_DAY = "timestamp_day";
	public static final String COLUMN_IS_RUNNING_HOURLY = "is_running_hourly";
	public static final String COLUMN_REPORTED = "reported";
	public static final String COLUMN_LAST_TIMESTAMP_UPDATED = "last_timestamp_updated";
	public static final String COLUMN_DATA_USAGE = "data_usage";
	public static final String COLUMN_EXTRA_1 = "extra_1";
	public static final String COLUMN_EXTRA_2 = "extra_2";
	public static final String COLUMN_EXTRA_3 = "extra_3";
	public static final String COLUMN_EXTRA_4 = "extra_4";
	
	private static final String DATABASE_NAME = "app_usage.db";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, passing the stored version as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 11;

	public int getDatabaseVersion() { return DATABASE_VERSION; }
	
	// Database creation sql statements
	private static final String APP_USAGE_DATABASE_CREATE = "create table " 
		      + APP_USAGE_TABLE + "(" +
		      COLUMN_PACKAGE_ID + " text not null" +
		      ", " + COLUMN_TIMESTAMP_DAY + " integer not null" +
		      ", " + COLUMN_IS_RUNNING_HOURLY + " text not null" +
		      ", " + COLUMN_REPORTED + " integer not null" +
		      ", " + COLUMN_LAST_TIMESTAMP_UPDATED + " integer not null" +
		      ", " + COLUMN_DATA_USAGE + " integer" +
		      ", " + COLUMN_EXTRA_1 + " text" +
		      ", " + COLUMN_EXTRA_2 + " text" +
		      ", " + COLUMN_EXTRA_3 + " text" +
		      ", " + COLUMN_EXTRA_4 + " text" +
		      ", " + "primary key(" + 
		      COLUMN_PACKAGE_ID + ", " +
		      COLUMN_TIMESTAMP_DAY + ")" +
		      ")";

	public AppUsageSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file has no schema yet; the composite primary key on package
		// id and day allows one row per package per day.
		database.execSQL(APP_USAGE_DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppUsageSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
		
		// While DATABASE_VERSION is 11, the platform calls onUpgrade only for stored versions
		// below 11, so this branch is the one taken; the switch only matters once the version is
		// raised.
		if (oldVersion < 11) {
			// Older schemas are simply dropped and recreated
			Log.w(AppUsageSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
			
			db.execSQL("DROP TABLE IF EXISTS " + APP_USAGE_TABLE);
			onCreate(db);
		} else {
			switch (oldVersion) {
				case (11):
					// nothing to do here yet
					break;
					
				default:
					// For example, after the version is raised to 13, a device still on 12 reaches
					// this line and the exception propagates out of opening the database.
					throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
			}
		}
	}
}
