/*
 * Adds two integer columns, time_added and last_topup, to phone_numbers on upgrade. Downgrade
 * removes them by copying the rows to a temporary table, dropping phone_numbers, rebuilding it
 * through earlier entries of AccountsDatabaseHelper.MIGRATIONS, and copying back only the older
 * columns.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class PhoneNumbersMigration2 implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {

        // DEFAULT 0 gives rows that already exist a 0 in the new column instead of NULL.
        db.execSQL("ALTER TABLE phone_numbers" +
                " ADD COLUMN time_added INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE phone_numbers" +
                " ADD COLUMN last_topup INTEGER DEFAULT 0");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {

        // The copy must come before the DROP, which would otherwise discard every stored number.
        db.execSQL("CREATE TEMPORARY TABLE phone_numbers_backup AS " +
                "SELECT * FROM phone_numbers");

        db.execSQL("DROP TABLE phone_numbers");

        // Recreate the table without the added columns
        AccountsDatabaseHelper.MIGRATIONS.get(1).upgrade(db);
        AccountsDatabaseHelper.MIGRATIONS.get(2).upgrade(db);
        AccountsDatabaseHelper.MIGRATIONS.get(6).upgrade(db);


        // Only the listed columns are copied back, so time_added and last_topup values are lost;
        // the rebuilt table must contain each listed column or this statement fails.
        db.execSQL("INSERT INTO phone_numbers" +
                " (" +
                "phone_number, " +
                "mobile_brand, " +
                "operator_id, " +
                "operator_name, " +
                "circle_id, " +
                "circle_name, " +
                "enabled, " +
                "nickname" +
                ") " +
                "SELECT " +
                "phone_number, " +
                "mobile_brand, " +
                "operator_id, " +
                "operator_name, " +
                "circle_id, " +
                "circle_name, " +
                "enabled, " +
                "nickname" +
                " FROM phone_numbers_backup");

        db.execSQL("DROP TABLE phone_numbers_backup");
    }
}
