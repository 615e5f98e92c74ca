package com.ralvonix.ewallet.sdk.database.counter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that keeps the tracked counters until they are sent.
 */
class CounterDatabaseHelper extends SQLiteOpenHelper {
    private final CounterMigration migration = new CounterMigration();

    CounterDatabaseHelper(Context context) {
        super(context, "EWalletBatchableDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        migration.upgrade(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migration.downgrade(db);
        migration.upgrade(db);
    }
}
