package com.ralvonix.ewallet.sdk.database.transactions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvonix.ewallet.sdk.database.DatabaseMigration;

/**
 * Opens the transaction history database: top-ups, airtime gifts and user credits.
 */
class TransactionDatabaseHelper extends SQLiteOpenHelper {
    private static final DatabaseMigration[] MIGRATIONS = {
            new TopupRecordsMigration(), new AirtimeGiftsMigration(), new UserCreditsMigration()};

    TransactionDatabaseHelper(Context context) {
        super(context, "EWalletTransactionDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DatabaseMigration migration : MIGRATIONS) {
            migration.upgrade(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DatabaseMigration migration : MIGRATIONS) {
            migration.downgrade(db);
        }
        onCreate(db);
    }
}
