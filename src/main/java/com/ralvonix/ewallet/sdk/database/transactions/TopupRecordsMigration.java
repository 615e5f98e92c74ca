/*
 * Creates the topup_records table and drops it with its rows on downgrade.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class TopupRecordsMigration implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // A row whose airtime_id already exists replaces the stored one, so each airtime_id keeps
        // one row; cost and talktime value are TEXT, while byte_value and created_at use LONG,
        // which SQLite gives numeric affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS topup_records" +
                " (" +
                "_id INTEGER PRIMARY KEY, " +
                "airtime_id TEXT, " +
                "user_id TEXT, " +
                "product_code TEXT, " +
                "status TEXT, " +
                "created_at LONG, " +
                "topup_cost TEXT, " +
                "currency TEXT, " +
                "talktime_value TEXT, " +
                "byte_value LONG, " +
                "source_app TEXT, " +
                "CONSTRAINT airtime_id_unique" +
                " UNIQUE (airtime_id) ON CONFLICT REPLACE" +
                " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS topup_records");
    }
}
