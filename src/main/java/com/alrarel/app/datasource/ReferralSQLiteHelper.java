/*
 * Defines the single referrals table in referrals.db and lets SQLiteOpenHelper create or upgrade
 * it when ReferralDataSource opens the database. The column name constants are the ones
 * ReferralDataSource imports for its queries and inserts. Any upgrade from a version below 2 drops
 * the table and recreates it empty.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ReferralSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Maps each constant to its lowercase string form, returned by getValue; for example
     * IN_PROGRESS gives "in_progress".
     */
    public enum ReferralStatus {
        ALL("all"),
        IN_PROGRESS("in_progress"),
        COMPLETED("completed");

        private final String status;
        ReferralStatus(String status) {
            this.status = status;
        }

        public String getValue() {
            return this.status;
        }
    }

    private static final String DATABASE_NAME = "referrals.db";

    // update public getDatabaseVersion() when the creation SQL below changes ...
    private static final int DATABASE_VERSION = 2;

    // Referral table
    public static final String REFERRAL = "referrals";
    public static final String COLUMN_MEMBER_ID = "member_id";
    public static final String COLUMN_REFERRED_MEMBER_ID = "referred_member_id";
    public static final String COLUMN_PHONE_NUMBER = "referred_phone_number";
    public static final String COLUMN_PAYOUT_AMOUNT = "payout_amount";
    public static final String COLUMN_OFFERS_COMPLETED = "offers_completed";
    public static final String COLUMN_CURRENCY_CODE = "currency_code";
    public static final String COLUMN_JOINED_ON_DAY = "joined_at";

    /**
     * The composite primary key makes each (member_id, referred_member_id) pair unique, which the
     * replace-on-conflict insert in ReferralDataSource depends on. Column order here differs from
     * the data source's column array, but its queries name their columns, so the table order does
     * not matter.
     */
    private static final String REFERRAL_CREATE = "create table "
            + REFERRAL + "("
            + COLUMN_MEMBER_ID + " text not null, "
            + COLUMN_REFERRED_MEMBER_ID + " text not null, "
            + COLUMN_PHONE_NUMBER + " text not null, "
            + COLUMN_PAYOUT_AMOUNT + " real, "
            + COLUMN_OFFERS_COMPLETED + " integer, "
            + COLUMN_JOINED_ON_DAY + " text, "
            + COLUMN_CURRENCY_CODE + " text, "
            + "primary key(" + COLUMN_MEMBER_ID + ", " + COLUMN_REFERRED_MEMBER_ID + "))";

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public ReferralSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(REFERRAL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ReferralSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);

        // just wipe the thing out and recreate the referrals table, no upgrade path
        if (oldVersion < 2) {
            Log.w(ReferralSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
            db.execSQL("DROP TABLE IF EXISTS " + REFERRAL);
            onCreate(db);
        } else {
            // onUpgrade only runs when the stored version is below DATABASE_VERSION, so raising
            // the version means putting each older version's migration in its case. Case 2
            // currently does nothing, and any other stored version of 2 or more throws.
            switch (oldVersion) {
                case 2:
                    // current version
                    break;
                default:
                    throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
            }
        }
    }
}
