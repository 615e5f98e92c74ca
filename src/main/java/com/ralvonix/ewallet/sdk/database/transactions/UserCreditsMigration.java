/*
 * Creates the user_credits table and drops it with its rows on downgrade.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class UserCreditsMigration implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // Inserting a credit whose accounting_id is already stored replaces that row instead of
        // failing; NULL accounting ids never conflict, since SQLite treats NULLs as distinct in a
        // UNIQUE constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_credits" +
                " (" +
                "_id INTEGER PRIMARY KEY, " +
                "created_at INTEGER, " +
                "accounting_id TEXT, " +
                "source_client TEXT, " +
                "currency TEXT, " +
                "amount TEXT, " +
                "CONSTRAINT accounting_id_unique" +
                " UNIQUE (accounting_id) ON CONFLICT REPLACE" +
                " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS user_credits");
    }
}
