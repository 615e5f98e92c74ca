/*
 * Defines the engagement table's schema and lets SQLiteOpenHelper create it on first open or
 * rebuild it on upgrade. The column constants are shared with APKEngagementDataSource, whose
 * projection and reads depend on them.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class APKEngagementSQLiteHelper extends SQLiteOpenHelper {
    public static final String TAG = "APKEngagementLegacySQLiteHelper";

    /**
     * SQLiteOpenHelper compares this number with the stored version. Raising it triggers
     * onUpgrade, whose branches must then handle the old value.
     */
    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "apk_engagement.db";

    public static final String APK_ENGAGEMENT_TABLE = "apk_engagement";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_OFFER_ID = "offer_id";
    public static final String COLUMN_DATA_USAGE = "data_usage";
    public static final String COLUMN_DATA_USAGE_OFFSET = "data_usage_offset";
    public static final String COLUMN_DATA_USAGE_DAILY = "data_usage_daily";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_UNINSTALL_TIMESTAMP = "uninstall_timestamp";
    public static final String COLUMN_EXTRA_0 = "extra_0"; // data_used_last_timestamp
    public static final String COLUMN_EXTRA_1 = "extra_1"; // campaign id
    public static final String COLUMN_EXTRA_2 = "extra_2"; // install_timestamp
    public static final String COLUMN_EXTRA_3 = "extra_3";


    /**
     * The three usage columns are not null, so an insert without them fails. extra_2 is text even
     * though it holds a number.
     */
    public static final String APK_ENGAGEMENT_DATABASE_CREATE =
            "create table " + APK_ENGAGEMENT_TABLE + "(" +
                COLUMN_ID + " text not null primary key, " +
                COLUMN_OFFER_ID + " text, " +
                COLUMN_DATA_USAGE + " integer not null, " +
                COLUMN_DATA_USAGE_OFFSET + " integer not null, " +
                COLUMN_DATA_USAGE_DAILY + " integer not null, " +
                COLUMN_STATUS + " text, " +
                COLUMN_UNINSTALL_TIMESTAMP + " integer, " +
                COLUMN_EXTRA_0 + " integer, " +
                COLUMN_EXTRA_1 + " text, " +
                COLUMN_EXTRA_2 + " text, " +
                COLUMN_EXTRA_3 + " text" +
            ")";

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public APKEngagementSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(APK_ENGAGEMENT_DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(APKEngagementSQLiteHelper.class.getName(),
            "Upgrading database from version " + oldVersion + " to "
            + newVersion);

        // Any stored version below 7 drops the table and recreates it, so every existing
        // engagement row is lost. Columns are not migrated.
        if (oldVersion < 7) {
            // clears all data
            Log.w(APKEngagementSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
            db.execSQL("DROP TABLE IF EXISTS " + APK_ENGAGEMENT_TABLE);
            onCreate(db);
        } else {
            switch (oldVersion) {
                case 7:
                    break;
                default:
                    // A stored version above 7 has no upgrade path and throws, which makes opening
                    // the database fail.
                    throw new IllegalStateException(
                            "onUpgrade() with unknown oldVersion " + oldVersion);
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Delegates unchanged to SQLiteOpenHelper.
        return super.getWritableDatabase();
    }

}
