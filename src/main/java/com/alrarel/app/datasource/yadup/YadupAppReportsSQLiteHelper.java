/*
 * Declares the SQLite table of per-app usage reports, keyed by package ID and cycle so each
 * package has at most one row per cycle. The framework creates the table on first open. The usage
 * counters are integer columns, which SQLite stores as up to 64-bit values, matching the long
 * fields they are read into.
 */
package com.alrarel.app.datasource.yadup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class YadupAppReportsSQLiteHelper extends SQLiteOpenHelper {

	// String constants
	public static final String TABLE_NAME = "app_reports";
	public static final String COLUMN_PACKAGE_ID =  "package_id";
    public static final String COLUMN_CYCLE = "report_cycle";
    public static final String COLUMN_APP_RUNNING = "app_running";
    public static final String COLUMN_DELTA_DATA_USED = "delta_data_used";
    public static final String COLUMN_DELTA_WIFI_USED = "delta_wifi_used";
    public static final String COLUMN_DELTA_CELLULAR_USED = "delta_cellular_used";

	private static final String DATABASE_NAME = "yadup_app_reports.db";
	/**
	 * At version 1 the framework only calls onCreate; onUpgrade runs only after this number is
	 * raised.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Database creation SQL statement
	private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME + "(" +
            COLUMN_PACKAGE_ID + " text not null, " +
            COLUMN_CYCLE + " integer not null, " +
            COLUMN_APP_RUNNING + " integer, " +
            COLUMN_DELTA_DATA_USED + " integer, " +
            COLUMN_DELTA_WIFI_USED + " integer, " +
            COLUMN_DELTA_CELLULAR_USED + " integer, " +
            "primary key (" + COLUMN_PACKAGE_ID + ", " + COLUMN_CYCLE + "))";
	
	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}
	
	public YadupAppReportsSQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(YadupAppReportsSQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion);
	
		// A stored version 1 needs no schema change. Any other old version throws, so a later
		// version bump needs a case for each earlier version that devices may still have stored.
		switch (oldVersion) {
		case 1:
		    // Do nothing
		    break;
		default:
		    throw new IllegalStateException(
		        "onUpgrade() with unknown oldVersion " + oldVersion);
		}
	}
}
