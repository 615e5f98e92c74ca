/*
 * Creates the airtime_gifts table, whose columns match AirtimeGift's fields, and drops it with all
 * its rows on downgrade.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class AirtimeGiftsMigration implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // Saving a gift whose accounting_id already exists replaces the old row rather than
        // failing, so each accounting id keeps one row; amount is TEXT so the BigDecimal digits
        // survive.
        db.execSQL("CREATE TABLE IF NOT EXISTS airtime_gifts" +
            " (" +
            "_id INTEGER PRIMARY KEY, " +
            "accounting_id TEXT, " +
            "sender_id TEXT, " +
            "sender_phone TEXT, " +
            "receiver_id TEXT, " +
            "receiver_phone TEXT, " +
            "created_at LONG, " +
            "amount TEXT, " +
            "currency_code TEXT, " +
            "message TEXT, " +
            "CONSTRAINT accounting_id_unique" +
            " UNIQUE (accounting_id) ON CONFLICT REPLACE" +
            " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS airtime_gifts");
    }
}
