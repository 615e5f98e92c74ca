package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

/**
 * Version 6 adds the nickname and the enabled flag of each phone number. Numbers start enabled.
 */
final class DatabaseVersion6Migration implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN nickname TEXT");
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN enabled INTEGER DEFAULT 1");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        String columns = "phone_number, mobile_brand, operator_id, operator_name, circle_id, circle_name";
        db.execSQL("CREATE TEMPORARY TABLE phone_numbers_v5 AS SELECT " + columns + " FROM phone_numbers");
        db.execSQL("DROP TABLE phone_numbers");
        AccountsDatabaseHelper.MIGRATIONS.get(1).upgrade(db);
        AccountsDatabaseHelper.MIGRATIONS.get(2).upgrade(db);
        db.execSQL("INSERT INTO phone_numbers (" + columns + ") SELECT " + columns + " FROM phone_numbers_v5");
        db.execSQL("DROP TABLE phone_numbers_v5");
    }
}
