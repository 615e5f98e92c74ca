/*
 * Creates and upgrades the SQLite file that holds offer bundles: one table of bundles keyed by
 * bundle id and one table of offers keyed by bundle id plus offer id. The table and column names
 * are public constants so the data source can build its queries from them. Upgrades either rebuild
 * both tables or add the end-timestamp column.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OfferBundleSQLiteHelper extends SQLiteOpenHelper {

    public static final String OFFERS_TABLE_NAME = "bundled_offers";
    /**
     * The composite key allows the same offer_id in different bundles but not twice in one bundle.
     */
    private static final String OFFERS_TABLE_CREATE = "create table "
            + OFFERS_TABLE_NAME +
            "(offer_id text not null, " +
            "title text not null, " +
            "package_id text, " +
            "logo_url text, " +
            "campaign_id text, " +
            "bundle_id text not null, " +
            "primary key(bundle_id, offer_id))";
    public static final String COLUMN_BUNDLE_ID = "bundle_id";


    public static final String BUNDLE_TABLE_NAME = "bundles";
    /**
     * Holds at most one row per bundle_id. Booleans are kept as int columns holding 1 or 0.
     */
    private static final String BUNDLE_TABLE_CREATE = "create table "
            + BUNDLE_TABLE_NAME +
            "(bundle_id text not null, " +
            "compensation_amount real, " +
            "timestamp_start_epoch_millis long, " +
            "timestamp_end_epoch_millis long, " +
            "is_active int, " +
            "num_apps_in_bundle int, " +
            "package_ids_completed_in_this_period text, " +
            "current_server_time long, " +
            "payment_processed int, " +
            "updated_time long, " +
            "primary key(bundle_id))";

    public static final String COLUMN_TIMESTAMP_START_EPOCH_MILLIS = "timestamp_start_epoch_millis";
    public static final String COLUMN_TIMESTAMP_END_EPOCH_MILLIS = "timestamp_end_epoch_millis";
    public static final String COLUMN_IS_ACTIVE = "is_active";
    public static final String COLUMN_NUM_APPS_IN_BUNDLE = "num_apps_in_bundle";
    public static final String COLUMN_PACKAGE_IDS_COMPLETED_IN_THIS_PERIOD = "package_ids_completed_in_this_period";
    public static final String COLUMN_CURRENT_SERVER_TIME = "current_server_time";
    public static final String COLUMN_PAYMENT_PROCESSED = "payment_processed";

    private static final String BUNDLE_DATABASE_NAME = "bundles.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number, so each new version
     * needs its own case there.
     */
    private static final int DATABASE_VERSION = 2;


    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public OfferBundleSQLiteHelper(Context context) {
        super(context, BUNDLE_DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(OFFERS_TABLE_CREATE);
        database.execSQL(BUNDLE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(OfferBundleSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);

        // Below version 1 the data is discarded and both tables are recreated from scratch.
        if (oldVersion < 1) {
            Log.w(OfferBundleSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
            db.execSQL("DROP TABLE IF EXISTS " + OFFERS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + BUNDLE_TABLE_NAME);
            onCreate(db);
        } else {

            switch (oldVersion) {
                case 1:
                    // On databases upgraded this way, the new column is appended last rather than
                    // in its create-statement position. Queries name their columns, so that order
                    // does not matter.
                    db.execSQL("ALTER TABLE " + BUNDLE_TABLE_NAME + " ADD COLUMN " + COLUMN_TIMESTAMP_END_EPOCH_MILLIS + " long");
                    break;
                // Any other old version stops the open with an exception instead of leaving the
                // schema unknown.
                default:
                    throw new IllegalStateException(
                            "onUpgrade() with unknown oldVersion " + oldVersion);
            }
        }
    }
}
