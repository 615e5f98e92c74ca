/*
 * Stores and reads wallet account data in a local SQLite database: saved phone numbers, mobile
 * brands with the time their product list was last refreshed, top-up products, and a balance for
 * each currency. One shared instance wraps a single AccountsDatabaseHelper, and each method asks
 * it for a database handle when it runs rather than keeping one open. Writes build ContentValues
 * keyed by column name. Reads run a query, turn each cursor row into a model object looked up by
 * column name, and close the cursor in a finally block. As created by their migrations,
 * phone_numbers, mobile_brands and topup_products have UNIQUE ... ON CONFLICT REPLACE keys, so
 * inserting an existing key replaces that row.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AccountsDao {

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static AccountsDao instance;
    private static final String TAG = AccountsDao.class.getSimpleName();

    private AccountsDatabaseHelper helper;

    /**
     * Reduces the context to the application context before anything else, so the shared instance
     * never keeps an Activity alive. The first call creates the DAO. Later calls return that same
     * object whatever context they pass.
     */
    public static AccountsDao getInstance(Context context) {
        context = context.getApplicationContext();
        if(instance == null)
            instance = new AccountsDao(context);

        return instance;
    }

    /**
     * Private so that getInstance is the only way to get a DAO, and every caller shares one
     * helper.
     */
    private AccountsDao(Context context) {
        helper = new AccountsDatabaseHelper(context);
    }

    /**
     * Writes all ten columns from the model. Under the phone_number UNIQUE ... ON CONFLICT REPLACE
     * key declared in PhoneNumbersMigration, inserting a number that is already saved replaces its
     * whole row. The replaced row takes every field from the passed object, including nickname,
     * enabled and last_topup.
     */
    public void insertPhoneNumber(PhoneNumber number) {
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("phone_number", number.getNumber());
        values.put("operator_id", number.getOperatorId());
        values.put("circle_id", number.getCircleId());
        values.put("operator_name", number.getOperatorName());
        values.put("circle_name", number.getCircleName());
        values.put("mobile_brand", number.getMobileBrand());
        values.put("nickname", number.getNickname());
        // The boolean is stored as an integer flag. toPhoneNumbers and getEnabledPhoneNumbers
        // treat any value above zero as enabled.
        values.put("enabled", number.isEnabled());
        values.put("time_added", number.getTimeAdded());
        values.put("last_topup", number.getLastTopup());

        database.insert("phone_numbers", null, values);
    }

    /**
     * Changes only last_topup on the row whose phone_number matches exactly. If no row matches,
     * update affects zero rows and nothing is inserted.
     */
    public void updateLastTopup(String phoneNumber, long lastTopup) {
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("last_topup", lastTopup);

        database.update(
                "phone_numbers",
                values,
                "phone_number = ?",
                new String[]{phoneNumber}
        );
    }

    /**
     * Same pattern as updateLastTopup, for the mobile_brand column. A number that is not saved is
     * left unsaved, not created.
     */
    public void updateMobileBrand(String phoneNumber, String mobileBrand) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mobile_brand", mobileBrand);

        database.update(
                "phone_numbers",
                values,
                "phone_number = ?",
                new String[]{phoneNumber});
    }


    /**
     * Under the product_id REPLACE key declared in TopupProductsMigration, inserting a product
     * whose id is already stored overwrites the earlier product row.
     */
    public void insertTopupProduct(TopupProduct product) {
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("mobile_brand", product.getMobileBrand());
        values.put("product_id", product.getProductId());
        values.put("value", product.getValue());
        values.put("currency", product.getCurrency());
        values.put("bytes", product.getBytes());
        values.put("validity_millis", product.getValidityMillis());
        values.put("plan_type", product.getPlanType());
        values.put("product_details", product.getProductDetails());

        database.insert("topup_products", null, values);
    }

    /**
     * Under the mobile_brand REPLACE key declared in MobileBrandsMigration, inserting a brand name
     * that already exists replaces its row and its products_last_updated time.
     */
    public void insertMobileBrand(MobileBrand brand) {
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("mobile_brand", brand.getName());
        values.put("products_last_updated", brand.getProductsLastUpdated());

        database.insert("mobile_brands", null, values);
    }

    /**
     * Touches only an existing brand row. A brand never inserted through insertMobileBrand stays
     * absent, because update matches zero rows.
     */
    public void updateProductsLastUpdated(String mobileBrand, long productsLastUpdated) {
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("products_last_updated", productsLastUpdated);

        database.update(
            "mobile_brands",
            values,
            "mobile_brand = ?",
            new String[]{mobileBrand}
        );
    }

    /**
     * Insert-if-absent followed by a conditional overwrite, done in one transaction so that both
     * writes land together. The insert uses CONFLICT_IGNORE, so a constraint clash skips it
     * instead of failing. The update then rewrites rows for the currency whose updated_at is not
     * newer than the incoming one. Example: stored updated_at 1000 and incoming 900, so the update
     * matches nothing and the stored balance stays. With incoming 1000 or 1200, the row takes the
     * new amount.
     */
    public void upsertBalance(Balance balance) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("currency_code", balance.getCurrency());
        // Stored as a plain decimal string so the BigDecimal stays exact and getBalance can parse
        // it back. toPlainString avoids exponent form, so a value with unscaled value 1 and scale
        // -3 is written as 1000, not 1E+3.
        values.put("balance", balance.getBalance().toPlainString());
        values.put("updated_at", balance.getUpdatedAt());

        db.beginTransaction();

        db.insertWithOnConflict("user_balances", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // The <= test lets an equal timestamp win, so a row just inserted above matches and is
        // rewritten with the same values. Only an older message is kept from overwriting a newer
        // stored balance.
        db.update(
                "user_balances",
                values,
                "currency_code = ? AND updated_at <= ?",
                new String[]{balance.getCurrency(), String.valueOf(balance.getUpdatedAt())}
        );

        // Marks the transaction as committed. Without this call, endTransaction would roll back
        // both the insert and the update.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns null only for a null code. Otherwise it returns the newest row for that currency, or
     * a zero balance with updated_at 0 when there is none, so callers with a real code always get
     * an object.
     */
    public Balance getBalance(String currencyCode) {
        if(currencyCode == null)
            return null;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
                "user_balances",
                new String[]{
                        "currency_code",
                        "balance",
                        "updated_at"
                },
                "currency_code = ?",
                new String[]{currencyCode},
                null,
                null,
                "updated_at DESC",
                "1"
        );

        Balance balance = null;
        try {
            cursor.moveToFirst();
            // Because of the limit of 1, this loop body runs at most once.
            while (!cursor.isAfterLast()) {
                String balanceStr = cursor.getString(cursor.getColumnIndex("balance"));
                BigDecimal balanceVal = new BigDecimal(balanceStr);

                balance = new Balance(
                        cursor.getString(cursor.getColumnIndex("currency_code")),
                        balanceVal,
                        cursor.getLong(cursor.getColumnIndex("updated_at"))
                );
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }

        // Fallback when no rows match. Example: getBalance("USD") on an empty table gives
        // Balance("USD", 0, 0L).
        if(balance == null)
            balance = new Balance(currencyCode, new BigDecimal(0), 0L);

        return balance;
    }

    /**
     * Every saved number, most recently topped up first. Numbers with the same last_topup are
     * ordered newest added first.
     */
    public PhoneNumber[] getAllPhoneNumbers() {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(
            "phone_numbers",
            new String[]{
                "phone_number",
                "operator_id",
                "operator_name",
                "circle_id",
                "circle_name",
                "mobile_brand",
                "nickname",
                "enabled",
                "time_added",
                "last_topup"
            },
            null,
            null,
            null,
            null,
            "last_topup DESC, time_added DESC"
        );

        return toPhoneNumbers(cursor);
    }

    /**
     * Same columns and ordering as getAllPhoneNumbers, but keeps only rows whose enabled flag is
     * above zero, matching how toPhoneNumbers reads the flag.
     */
    public PhoneNumber[] getEnabledPhoneNumbers() {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(
                "phone_numbers",
                new String[]{
                        "phone_number",
                        "operator_id",
                        "operator_name",
                        "circle_id",
                        "circle_name",
                        "mobile_brand",
                        "nickname",
                        "enabled",
                        "time_added",
                        "last_topup"
                },
                "enabled > 0",
                null,
                null,
                null,
                "last_topup DESC, time_added DESC"
        );

        return toPhoneNumbers(cursor);
    }

    /**
     * Reads the cursor to the end and closes it, so callers must not touch the cursor afterwards.
     * Columns are looked up by name, so the query's column order need not follow the constructor's
     * argument order. An empty result gives an empty array, never null.
     */
    private PhoneNumber[] toPhoneNumbers(Cursor cursor) {
        ArrayList<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PhoneNumber phoneNumber = new PhoneNumber(
                    cursor.getString(cursor.getColumnIndex("phone_number")),
                    cursor.getString(cursor.getColumnIndex("mobile_brand")),
                    cursor.getString(cursor.getColumnIndex("operator_id")),
                    cursor.getString(cursor.getColumnIndex("circle_id")),
                    cursor.getString(cursor.getColumnIndex("operator_name")),
                    cursor.getString(cursor.getColumnIndex("circle_name")),
                    cursor.getString(cursor.getColumnIndex("nickname")),
                    cursor.getInt(cursor.getColumnIndex("enabled")) > 0,
                    cursor.getLong(cursor.getColumnIndex("time_added")),
                    cursor.getLong(cursor.getColumnIndex("last_topup"))
                );
                phoneNumbers.add(phoneNumber);
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }

        // The array is sized exactly, so toArray fills it in place instead of allocating another.
        PhoneNumber[] numbers = new PhoneNumber[phoneNumbers.size()];
        phoneNumbers.toArray(numbers);
        return numbers;
    }

    /**
     * Returns null for a null, empty or blank number and when no row matches. Otherwise it returns
     * the first matching row.
     */
    public PhoneNumber getPhoneNumber(String number) {
        if(FormatUtils.isBlank(number))
            return null;

        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(
            "phone_numbers",
            new String[]{
                "phone_number",
                "operator_id",
                "operator_name",
                "circle_id",
                "circle_name",
                "mobile_brand",
                "nickname",
                "enabled",
                "time_added",
                "last_topup"
            },
            "phone_number = ?",
            new String[]{number},
            null,
            null,
            null
        );

        PhoneNumber phoneNumber = null;
        try {
            cursor.moveToFirst();

            // The null check stops after the first row is built, even if more rows matched.
            while(phoneNumber == null && !cursor.isAfterLast()) {
                phoneNumber = new PhoneNumber(
                    cursor.getString(cursor.getColumnIndex("phone_number")),
                    cursor.getString(cursor.getColumnIndex("mobile_brand")),
                    cursor.getString(cursor.getColumnIndex("operator_id")),
                    cursor.getString(cursor.getColumnIndex("circle_id")),
                    cursor.getString(cursor.getColumnIndex("operator_name")),
                    cursor.getString(cursor.getColumnIndex("circle_name")),
                    cursor.getString(cursor.getColumnIndex("nickname")),
                    cursor.getInt(cursor.getColumnIndex("enabled")) > 0,
                    cursor.getLong(cursor.getColumnIndex("time_added")),
                    cursor.getLong(cursor.getColumnIndex("last_topup"))
                );

                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }

        return phoneNumber;
    }

    /**
     * Returns the first row for the brand name, or null when that brand has never been stored.
     */
    public MobileBrand getMobileBrand(String mobileBrand) {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(
            "mobile_brands",
            new String[]{
                "mobile_brand",
                "products_last_updated"
            },
            "mobile_brand = ?",
            new String[]{mobileBrand},
            null,
            null,
            null
        );

        MobileBrand brand = null;
        try {
            cursor.moveToFirst();

            // Stops after the first row, like getPhoneNumber.
            while(brand == null && !cursor.isAfterLast()) {
                brand = new MobileBrand(
                    cursor.getString(cursor.getColumnIndex("mobile_brand")),
                    cursor.getLong(cursor.getColumnIndex("products_last_updated"))
                );

                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }

        return brand;
    }

    /**
     * Returns the first product with this id, or null when none exists.
     */
    public TopupProduct getTopupProduct(String productId) {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(
            "topup_products",
            new String[]{
                "mobile_brand",
                "product_id",
                "value",
                "currency",
                "bytes",
                "validity_millis",
                "plan_type",
                "plan_type",
                "product_details"
            },
            "product_id = ?",
            new String[]{productId},
            null,
            null,
            null
        );

        try {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                // The return inside try still runs the finally block, so the cursor is closed on
                // both the found path and the null path.
                TopupProduct product = new TopupProduct(
                    cursor.getString(cursor.getColumnIndex("mobile_brand")),
                    cursor.getString(cursor.getColumnIndex("product_id")),
                    cursor.getDouble(cursor.getColumnIndex("value")),
                    cursor.getString(cursor.getColumnIndex("currency")),
                    cursor.getLong(cursor.getColumnIndex("bytes")),
                    cursor.getLong(cursor.getColumnIndex("validity_millis")),
                    cursor.getString(cursor.getColumnIndex("plan_type")),
                    cursor.getString(cursor.getColumnIndex("product_details"))
                );

                return product;
            }
            return null;

        }
        finally {
            cursor.close();
        }
    }

    /**
     * All products for a brand, cheapest first because the query sorts by value ascending. A brand
     * with no products gives an empty array.
     */
    public TopupProduct[] getTopupProductsForBrand(String mobileBrand) {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(
            "topup_products",
            new String[]{
                "mobile_brand",
                "product_id",
                "value",
                "currency",
                "bytes",
                "validity_millis",
                "plan_type",
                "product_details"
            },
            "mobile_brand = ?",
            new String[]{mobileBrand},
            null,
            null,
            "value"
        );

        ArrayList<TopupProduct> products = new ArrayList<TopupProduct>();
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                TopupProduct product = new TopupProduct(
                    cursor.getString(cursor.getColumnIndex("mobile_brand")),
                    cursor.getString(cursor.getColumnIndex("product_id")),
                    cursor.getDouble(cursor.getColumnIndex("value")),
                    cursor.getString(cursor.getColumnIndex("currency")),
                    cursor.getLong(cursor.getColumnIndex("bytes")),
                    cursor.getLong(cursor.getColumnIndex("validity_millis")),
                    cursor.getString(cursor.getColumnIndex("plan_type")),
                    cursor.getString(cursor.getColumnIndex("product_details"))
                );

                products.add(product);
                cursor.moveToNext();
            }

        }
        finally {
            cursor.close();
        }

        TopupProduct[] productArr = new TopupProduct[products.size()];
        products.toArray(productArr);
        return productArr;
    }
}
