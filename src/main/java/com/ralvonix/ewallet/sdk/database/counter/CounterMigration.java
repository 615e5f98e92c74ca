/*
 * Creates the counter table with an integer _id and six text columns, key1 to key6, which
 * CounterStore fills from an ActivityTracker's keys 0 to 5 and reads back; downgrade drops the
 * table and its rows.
 */
package com.ralvonix.ewallet.sdk.database.counter;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class CounterMigration implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS counter" +
                        " (" +
                        "_id INTEGER PRIMARY KEY, " +
                        "key1 TEXT, " +
                        "key2 TEXT, " +
                        "key3 TEXT, " +
                        "key4 TEXT, " +
                        "key5 TEXT, " +
                        "key6 TEXT " +
                        " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS counter");
    }
}
