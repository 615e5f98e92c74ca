/*
 * Creates the user_balances table, which keeps at most one row per currency code, and drops it
 * with all its rows on downgrade.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class UserBalancesMigration implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // ON CONFLICT REPLACE means inserting an existing currency_code deletes the old row and
        // stores the new one instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_balances" +
                " (" +
                "_id INTEGER PRIMARY KEY, " +
                "currency_code TEXT," +
                "balance TEXT, " +
                "updated_at LONG, " +
                "CONSTRAINT currency_code_unique" +
                " UNIQUE (currency_code) ON CONFLICT REPLACE " +
                " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS user_balances");
    }
}
