/*
 * Stores ReferralMember objects in the referrals table managed by ReferralSQLiteHelper and reads
 * them back. getAllReferralMembers and save open the database on demand when it is not open.
 * clearAllReferralDetails uses the handle directly, so open must have succeeded before it is
 * called. A failed open is reported as a count event on the application's client; after that,
 * reads return an empty list and saves do nothing.
 */
package com.alrarel.app.datasource;

import static com.alrarel.app.datasource.ReferralSQLiteHelper.COLUMN_CURRENCY_CODE;
import static com.alrarel.app.datasource.ReferralSQLiteHelper.COLUMN_JOINED_ON_DAY;
import static com.alrarel.app.datasource.ReferralSQLiteHelper.COLUMN_MEMBER_ID;
import static com.alrarel.app.datasource.ReferralSQLiteHelper.COLUMN_OFFERS_COMPLETED;
import static com.alrarel.app.datasource.ReferralSQLiteHelper.COLUMN_PAYOUT_AMOUNT;
import static com.alrarel.app.datasource.ReferralSQLiteHelper.COLUMN_PHONE_NUMBER;
import static com.alrarel.app.datasource.ReferralSQLiteHelper.COLUMN_REFERRED_MEMBER_ID;
import static com.alrarel.app.datasource.ReferralSQLiteHelper.REFERRAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.model.referral.ReferralMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReferralDataSource {

    private static final String TAG = ReferralDataSource.class.getSimpleName();

    private SQLiteDatabase database;
    private ReferralSQLiteHelper dbHelper;
    private AlraRelApplication alraRelApplication;

    /**
     * Order matters: convertRowToReferralMember reads columns by position 0 to 6 in exactly this
     * order, so any entry added or moved here must be mirrored there.
     */
    private static String[] allReferralColumns = {
            COLUMN_MEMBER_ID,
            COLUMN_REFERRED_MEMBER_ID,
            COLUMN_PHONE_NUMBER,
            COLUMN_PAYOUT_AMOUNT,
            COLUMN_OFFERS_COMPLETED,
            COLUMN_CURRENCY_CODE,
            COLUMN_JOINED_ON_DAY
    };

    public ReferralDataSource(Context context) {
        dbHelper = new ReferralSQLiteHelper(context);
        alraRelApplication = (AlraRelApplication) context.getApplicationContext();
    }

    /**
     * Returns false instead of throwing when getWritableDatabase fails, sending the exception's
     * class name as the event detail; database then keeps its previous value.
     */
    public boolean open()  {
        boolean result = true;
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLException exception) {
            result = false;
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_sqlite_error), exception.getClass().toString());
        }
        return result;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Check the readiness of the data source. Can be used before every getAll* method call
     */
    public boolean isReady() {
        return database != null && database.isOpen();
    }

    public List<ReferralMember> getAllReferralMembers() {
        List<ReferralMember> referralMembers = new ArrayList<ReferralMember>();

        // Opening is tried only when the handle is not already open; if that fails, the caller
        // gets an empty list, the same result as an empty table.
        if (!isReady() && !open()) {
            return referralMembers;
        }
        Cursor cursor = database.query(REFERRAL,
                allReferralColumns, null, null, null, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReferralMember referralMember = convertRowToReferralMember(cursor);
            referralMembers.add(referralMember);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return referralMembers;
    }

    public void clearAllReferralDetails() {
        database.delete(REFERRAL, null, null);
    }

    /**
     * Each member goes through save on its own, with no enclosing transaction, so each row is a
     * separate statement.
     */
    public void saveReferralMembers(List<ReferralMember> referrals) {
        for (ReferralMember referral : referrals) {
            save(referral);
        }
    }

    public void save(ReferralMember referral) {
        // Preparing the Insert and Update statements...
        ContentValues values = new ContentValues();
        values.put(COLUMN_MEMBER_ID, referral.getMemberId());
        values.put(COLUMN_REFERRED_MEMBER_ID, referral.getReferredMemberId());
        values.put(COLUMN_PHONE_NUMBER, referral.getPhoneNumber());
        values.put(COLUMN_PAYOUT_AMOUNT, referral.getPayoutAmount());
        values.put(COLUMN_OFFERS_COMPLETED, referral.getOffersCompleted());
        values.put(COLUMN_CURRENCY_CODE, referral.getCurrencyCode());
        values.put(COLUMN_JOINED_ON_DAY, referral.getJoinedAt());
        // && binds tighter than ||, so this equals isReady() || open(): open runs only when the
        // handle is missing or closed, and if it fails the member is silently dropped.
        boolean opened = (database != null && database.isOpen() || open());

        if (opened) {
            // The primary key is (member_id, referred_member_id), so CONFLICT_REPLACE overwrites a
            // row with the same pair instead of adding a duplicate; saving the same list twice
            // leaves one row per pair.
            database.insertWithOnConflict(REFERRAL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private ReferralMember convertRowToReferralMember(Cursor cursor) {
        // The member starts from an empty JSON object and each field is then set from the row by
        // position.
        ReferralMember referral = new ReferralMember(new JSONObject());
        referral.setMemberId(cursor.getString(0));
        referral.setReferredMemberId(cursor.getString(1));
        referral.setPhoneNumber(cursor.getString(2));
        referral.setPayoutAmount(cursor.getFloat(3));
        referral.setOffersCompleted(cursor.getInt(4));
        referral.setCurrencyCode(cursor.getString(5));
        referral.setJoinedAt(cursor.getString(6));
        return referral;
    }

}
