package com.ralvonix.ewallet.sdk.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One numbered schema step of an SDK database: upgrade applies it, downgrade undoes it.
 */
public interface DatabaseMigration {
    void upgrade(SQLiteDatabase db);

    void downgrade(SQLiteDatabase db);
}
