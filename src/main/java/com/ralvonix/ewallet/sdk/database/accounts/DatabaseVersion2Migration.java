package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

/**
 * Version 2 adds the operator details of each phone number.
 */
final class DatabaseVersion2Migration implements DatabaseMigration {
    private static final String[] COLUMNS = {"mobile_brand", "operator_id", "operator_name", "circle_id", "circle_name"};

    @Override
    public void upgrade(SQLiteDatabase db) {
        for (String column : COLUMNS) {
            db.execSQL("ALTER TABLE phone_numbers ADD COLUMN " + column + " TEXT");
        }
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // The columns go away with the table; migration 1 rebuilds it with the number only.
        db.execSQL("CREATE TEMPORARY TABLE phone_numbers_v1 AS SELECT phone_number FROM phone_numbers");
        db.execSQL("DROP TABLE phone_numbers");
        AccountsDatabaseHelper.MIGRATIONS.get(1).upgrade(db);
        db.execSQL("INSERT INTO phone_numbers (phone_number) SELECT phone_number FROM phone_numbers_v1");
        db.execSQL("DROP TABLE phone_numbers_v1");
    }
}
