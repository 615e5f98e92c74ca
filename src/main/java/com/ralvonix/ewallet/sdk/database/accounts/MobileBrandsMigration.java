/*
 * Schema step 3: creates mobile_brands with a unique, replace-on-conflict key on the brand name,
 * so each brand has one row. IF NOT EXISTS makes running it again harmless. Downgrade drops the
 * table and its data.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

final class MobileBrandsMigration implements DatabaseMigration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        String versionUpgradeQuery = "CREATE TABLE IF NOT EXISTS mobile_brands" +
                " (_id INTEGER PRIMARY KEY, " +
                "mobile_brand TEXT," +
                "products_last_updated LONG," +
                "CONSTRAINT mobile_brand_unique UNIQUE (mobile_brand) ON CONFLICT REPLACE " +
                ")";

        db.execSQL(versionUpgradeQuery);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS mobile_brands");
    }

}
