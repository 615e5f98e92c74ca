/*
 * Defines the schema of one SQLite table that holds one row per package ID with data-usage fields.
 * The Android framework builds the table through onCreate on first open, and calls onUpgrade when
 * the stored version is lower than DATABASE_VERSION. onUpgrade then either rebuilds the table from
 * scratch or leaves it as it is, depending on the stored version.
 */
package com.alrarel.app.datasource.dailydatausage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DailyDataUsageSQLiteHelper extends SQLiteOpenHelper {

	// String constants
	public static final String DAILY_DATA_USAGE_TABLE = "daily_data_usage";
	
	public static final String COLUMN_PACKAGE_ID =  "package_id";
	public static final String COLUMN_DATA_USAGE_RECORD =  "data_usage_record";
	public static final String COLUMN_DATE_RECORDED = "date_recorded";
	public static final String COLUMN_LAST_DATA_USAGE = "last_data_usage";
	public static final String COLUMN_EXTRA_0 = "extra_0";
	public static final String COLUMN_EXTRA_1 = "extra_1";
	/**
	 * The SQL column behind this constant is named "extra_2" and is declared as text, so raw SQL
	 * has to use that name.
	 */
	public static final String COLUMN_MOBILE_DATA_USAGE_RECORD = "extra_2";
	public static final String COLUMN_EXTRA_3 = "extra_3";

	private static final String DATABASE_NAME = "daily_data_usage.db";
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version on the next
	 * open, and the switch there needs a matching case for each version it may receive.
	 */
	private static final int DATABASE_VERSION = 2;
	
	// Database creation SQL statement
	private static final String DAILY_DATA_USAGE_DATABASE_CREATE = "create table "
	      + DAILY_DATA_USAGE_TABLE + "(" 
	      + COLUMN_PACKAGE_ID + " text not null primary key, "
	      + COLUMN_DATA_USAGE_RECORD + " text, "
	      + COLUMN_DATE_RECORDED + " text, "
	      + COLUMN_LAST_DATA_USAGE + " integer, "
	      + COLUMN_EXTRA_0 + " integer, "
	      + COLUMN_EXTRA_1 + " integer, "
	      + COLUMN_MOBILE_DATA_USAGE_RECORD + " text, "
	      + COLUMN_EXTRA_3 + " text"
	      + ")";
	
	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}
	
	public DailyDataUsageSQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DAILY_DATA_USAGE_DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DailyDataUsageSQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion);
		
		// Databases stored at version 1 or lower are dropped and recreated, so their rows are
		// lost. A version-2 database is kept as is. Any other old version throws, and the
		// exception leaves the database unopened.
		if (oldVersion < 2) {
		    // Clear all data.
		    Log.w(DailyDataUsageSQLiteHelper.class.getName(),
		        "Database upgrade path will clear all data");
		    db.execSQL("DROP TABLE IF EXISTS " + DAILY_DATA_USAGE_TABLE);
		    onCreate(db);
		} else {
		    switch (oldVersion) {
		    case 2:
		        // do nothing
		        break;
		    default:
		        throw new IllegalStateException(
		            "onUpgrade() with unknown oldVersion " + oldVersion);
		    }
		}
	}
}
