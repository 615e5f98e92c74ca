package com.ralvonix.ewallet.sdk.database.transactions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;

import java.math.BigDecimal;

/**
 * Singleton access to the transaction history database. Each table keeps one row per id, so
 * storing a record again replaces it.
 */
public class TransactionDao {
    private static TransactionDao instance;

    private final TransactionDatabaseHelper helper;

    public static synchronized TransactionDao getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionDao(context.getApplicationContext());
        }
        return instance;
    }

    private TransactionDao(Context context) {
        helper = new TransactionDatabaseHelper(context);
    }

    public void insertTopupRecord(TopupRecord record) {
        ContentValues values = new ContentValues();
        values.put("airtime_id", record.getAirtimeId());
        values.put("user_id", record.getUserId());
        values.put("product_code", record.getProductCode());
        values.put("status", record.getStatus().name());
        values.put("created_at", record.getCreatedAt());
        values.put("topup_cost", record.getTopupCost() == null ? null : record.getTopupCost().toPlainString());
        values.put("currency", record.getCurrency());
        values.put("talktime_value", record.getTalktimeValue());
        values.put("byte_value", record.getByteValue());
        values.put("source_app", record.getSourceApp());
        helper.getWritableDatabase().insert("topup_records", null, values);
    }

    public void insertAirtimeGift(AirtimeGift gift) {
        ContentValues values = new ContentValues();
        values.put("accounting_id", gift.getAccountingId());
        values.put("sender_id", gift.getSenderId());
        values.put("sender_phone", gift.getSenderPhone());
        values.put("receiver_id", gift.getReceiverId());
        values.put("receiver_phone", gift.getReceiverPhone());
        values.put("created_at", gift.getCreatedAt());
        values.put("amount", gift.getAmount().toPlainString());
        values.put("currency_code", gift.getCurrencyCode());
        values.put("message", gift.getMessage());
        helper.getWritableDatabase().insert("airtime_gifts", null, values);
    }

    public void insertUserCredit(UserCredit credit) {
        ContentValues values = new ContentValues();
        values.put("accounting_id", credit.getAccountingId());
        values.put("created_at", credit.getCreatedAt());
        values.put("source_client", credit.getSourceClient());
        values.put("currency", credit.getCurrency());
        values.put("amount", credit.getAmount().toPlainString());
        helper.getWritableDatabase().insert("user_credits", null, values);
    }

    public TopupRecord[] getTopups() {
        Cursor c = query("topup_records");
        try {
            TopupRecord[] result = new TopupRecord[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                String cost = text(c, "topup_cost");
                result[i] = new TopupRecord(text(c, "airtime_id"), text(c, "user_id"), text(c, "product_code"),
                        TopupRecord.Status.fromName(text(c, "status")), number(c, "created_at"),
                        cost == null ? null : new BigDecimal(cost), text(c, "currency"), text(c, "talktime_value"),
                        number(c, "byte_value"), text(c, "source_app"));
            }
            return result;
        } finally {
            c.close();
        }
    }

    public AirtimeGift[] getGifts() {
        Cursor c = query("airtime_gifts");
        try {
            AirtimeGift[] result = new AirtimeGift[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                result[i] = new AirtimeGift(text(c, "accounting_id"), text(c, "sender_id"), text(c, "sender_phone"),
                        text(c, "receiver_id"), text(c, "receiver_phone"), number(c, "created_at"),
                        new BigDecimal(text(c, "amount")), text(c, "currency_code"), text(c, "message"));
            }
            return result;
        } finally {
            c.close();
        }
    }

    public UserCredit[] getCredits() {
        Cursor c = query("user_credits");
        try {
            UserCredit[] result = new UserCredit[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                result[i] = new UserCredit(text(c, "accounting_id"), number(c, "created_at"),
                        text(c, "source_client"), text(c, "currency"), new BigDecimal(text(c, "amount")));
            }
            return result;
        } finally {
            c.close();
        }
    }

    private Cursor query(String table) {
        return helper.getReadableDatabase().query(table, null, null, null, null, null, "created_at DESC");
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }
}
