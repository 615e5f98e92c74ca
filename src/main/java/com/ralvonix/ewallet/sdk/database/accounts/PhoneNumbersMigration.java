/*
 * Schema step 1: creates phone_numbers with a unique, replace-on-conflict key on phone_number, so
 * saving a number again replaces its row. IF NOT EXISTS makes a rerun harmless. Downgrade drops
 * the table and every saved number.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class PhoneNumbersMigration implements DatabaseMigration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        String versionUpgradeQuery = "CREATE TABLE IF NOT EXISTS phone_numbers" +
                " (_id INTEGER PRIMARY KEY, " +
                "phone_number TEXT, " +
                "CONSTRAINT phone_number_unique UNIQUE (phone_number) ON CONFLICT REPLACE " +
                ")";

        db.execSQL(versionUpgradeQuery);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS phone_numbers");
    }
}
