/*
 * Adds a nullable product_details text column to topup_products. Downgrade removes it by backing
 * the rows up to a temporary table, dropping the table, rebuilding it through entry 4 of
 * AccountsDatabaseHelper.MIGRATIONS and copying the other seven columns back.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class TopupProductsMigration2 implements DatabaseMigration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // No default is given, so existing products get NULL details.
        db.execSQL("ALTER TABLE topup_products" +
                " ADD COLUMN product_details TEXT");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("CREATE TEMPORARY TABLE topup_products_backup AS " +
                "SELECT * FROM topup_products");

        db.execSQL("DROP TABLE topup_products");

        // Recreate the table without the added column
        AccountsDatabaseHelper.MIGRATIONS.get(4).upgrade(db);

        db.execSQL("INSERT INTO topup_products" +
                " (" +
                "mobile_brand, " +
                "product_id, " +
                "value, " +
                "currency, " +
                "bytes, " +
                "validity_millis, " +
                "plan_type" +
                ") " +
                "SELECT " +
                "mobile_brand, " +
                "product_id, " +
                "value, " +
                "currency, " +
                "bytes, " +
                "validity_millis, " +
                "plan_type" +
                " FROM topup_products_backup");

        // The backup is dropped only if the copy above did not throw; any product_details text is
        // not carried over.
        db.execSQL("DROP TABLE topup_products_backup");

    }
}
