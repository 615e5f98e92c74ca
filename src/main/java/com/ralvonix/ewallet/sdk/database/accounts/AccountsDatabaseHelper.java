/*
 * Opens the accounts database at schema version 8 and builds or changes its schema through
 * numbered migrations. MIGRATIONS maps each version to the DatabaseMigration that moves the schema
 * from the version before it. Upgrades run them in ascending order; downgrades undo them in
 * descending order. A new database is built by replaying every step from version 0, so fresh
 * installs and upgraded installs go through the same steps.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;
import com.ralvonix.ewallet.sdk.exception.MissingMigrationException;

import java.util.HashMap;
import java.util.Map;

public class AccountsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = AccountsDatabaseHelper.class.getSimpleName();

    /**
     * Keys must run without gaps from 1 to the version given in the constructor, because a missing
     * key makes onUpgrade or onDowngrade throw. Adding a schema step means adding the next key
     * here and raising the version both in the constructor and in onCreate.
     */
    static final Map<Integer, DatabaseMigration> MIGRATIONS = new HashMap<>();
    static {
        MIGRATIONS.put(1, new PhoneNumbersMigration());
        MIGRATIONS.put(2, new DatabaseVersion2Migration());
        MIGRATIONS.put(3, new MobileBrandsMigration());
        MIGRATIONS.put(4, new TopupProductsMigration());
        MIGRATIONS.put(5, new UserBalancesMigration());
        MIGRATIONS.put(6, new DatabaseVersion6Migration());
        MIGRATIONS.put(7, new PhoneNumbersMigration2());
        MIGRATIONS.put(8, new TopupProductsMigration2());
    }

    public AccountsDatabaseHelper(Context context) {
        super(context, "EWalletAccountsDatabase", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Initializing new database");
        // Replays migrations 1 through 8 on an empty database instead of keeping a separate create
        // script.
        onUpgrade(db, 0, 8);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
        // Example: going from 5 to 8 runs migrations 6, 7 and 8, in that order.
        for(int version = oldVersion + 1; version <= newVersion; version++) {
            // Steps before the missing one have already run in this call. SQLiteOpenHelper runs
            // version changes inside a transaction, so this exception rolls them back.
            if(!MIGRATIONS.containsKey(version))
                throw new MissingMigrationException("EWalletAccountsDatabase", version);

            Log.d(TAG, "Running migration #" + version);
            MIGRATIONS.get(version).upgrade(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
        // Example: going from 8 to 6 rolls back 8, then 7, and keeps version 6 itself.
        for(int version = oldVersion; version > newVersion; version--) {
            if(!MIGRATIONS.containsKey(version))
                throw new MissingMigrationException("EWalletAccountsDatabase", version);

            Log.d(TAG, "Rolling back migration #" + version);
            MIGRATIONS.get(version).downgrade(db);
        }
    }

}
