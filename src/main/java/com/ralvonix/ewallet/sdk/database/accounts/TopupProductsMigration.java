/*
 * Schema step 4: creates topup_products with a unique, replace-on-conflict key on product_id, so
 * storing a product again replaces it. Under SQLite's affinity rules, DOUBLE columns get REAL
 * affinity and LONG columns get NUMERIC. Downgrade drops the table and all stored products.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class TopupProductsMigration implements DatabaseMigration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        String versionUpgradeQuery = "CREATE TABLE IF NOT EXISTS topup_products" +
                " (_id INTEGER PRIMARY KEY, " +
                "mobile_brand TEXT," +
                "product_id TEXT, " +
                "value DOUBLE, " +
                "currency TEXT, " +
                "bytes LONG, " +
                "validity_millis LONG, " +
                "plan_type TEXT, " +
                "CONSTRAINT product_id_unique UNIQUE (product_id) ON CONFLICT REPLACE " +
                " )";

        db.execSQL(versionUpgradeQuery);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS topup_products");
    }

}
