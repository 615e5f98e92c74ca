/*
 * Opens a SQLite database of per-package app records through SQLiteOpenHelper. The helper calls
 * onCreate to build the single apps table the first time the file is created. It calls onUpgrade
 * when the stored version is older than DATABASE_VERSION.
 */
package com.alrarel.app.datasource.yadup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class YadupAppsSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "apps";
    /**
     * The primary key on this text column allows at most one row per package id.
     */
    public static final String COLUMN_PACKAGE_ID = "package_id";
    public static final String COLUMN_LAST_INSTALL = "last_install_timestamp";
    public static final String COLUMN_LAST_UNINSTALL = "last_uninstall_timestamp";
    public static final String COLUMN_LAST_DATA_USAGE = "last_data_usage";
    public static final String COLUMN_ACCUMULATED_DATA_USAGE = "accumulated_data_usage";

    private static final String DATABASE_NAME = "yadup_apps.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. onCreate only
     * runs for a database that does not exist yet, so schema changes to an existing file need an
     * onUpgrade case.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + COLUMN_PACKAGE_ID + " text not null primary key, "
            + COLUMN_LAST_INSTALL + " integer not null, "
            + COLUMN_LAST_UNINSTALL + " integer, "
            + COLUMN_LAST_DATA_USAGE + " integer, "
            + COLUMN_ACCUMULATED_DATA_USAGE + " integer)";

    public int getDatabaseVersion(){
      return DATABASE_VERSION;
    }

    public YadupAppsSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
      database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.w(YadupAppsSQLiteHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to " + newVersion);

        // A database stored at version 1 is left unchanged. Any other stored version stops the
        // open with an IllegalStateException instead of attempting a migration.
        switch(oldVersion){
            case 1:
                return;
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown oldVersion " + oldVersion);
        }
    }
}
