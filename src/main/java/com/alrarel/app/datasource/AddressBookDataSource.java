/*
 * Keeps a local copy of address-book contacts in SQLite and tracks which have been synced by
 * stamping a synced_at time. Callers call open() first, then save contacts, read all of them or
 * only the unsynced ones, and mark each one synced with setContactSyncedAt, after which
 * getUnsyncedContacts no longer returns it. Saving replaces a contact's row by contact id while
 * keeping any member id already stored. Storage-full and row-conversion errors are counted through
 * the application's client when the context is the application.
 */
package com.alrarel.app.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.model.Contact;
import com.alrarel.client.Client;

import java.util.ArrayList;
import java.util.List;

public class AddressBookDataSource {

    private static final String TAG = "AddressBookDataSource";
    /**
     * These are positions in allContactColumns and must follow its order.
     */
    private static final int CONTACT_ID = 0;
    private static final int DISPLAY_NAME = 1;
    private static final int PHONE_NUMBER = 2;
    private static final int SYNCED_AT = 3;
    private static final int MEMBER_ID = 4;

    private AlraRelApplication alraRelApplication;

    private AddressBookSyncSQLiteHelper dbHelper;
    /**
     * Null until open(); isReady reports whether it is set and still open.
     */
    private SQLiteDatabase database;

    private static String[] allContactColumns =  { AddressBookSyncSQLiteHelper.COLUMN_CONTACT_ID, AddressBookSyncSQLiteHelper.COLUMN_DISPLAY_NAME
                                            , AddressBookSyncSQLiteHelper.COLUMN_PHONE_NUMBER
                                            , AddressBookSyncSQLiteHelper.COLUMN_SYNCED_AT
                                            , AddressBookSyncSQLiteHelper.COLUMN_MEMBER_ID };

    private static String[] allAlraRelContactsColumns =  { AddressBookSyncSQLiteHelper.COLUMN_MEMBER_ID
                                            , AddressBookSyncSQLiteHelper.COLUMN_PHONE_NUMBER };

    /**
     * A context that is not AlraRelApplication leaves alraRelApplication null.
     * convertRowToContact then skips its error report.
     */
    public AddressBookDataSource(Context context) {
        try {
            alraRelApplication = (AlraRelApplication) context;
        } catch (ClassCastException e) {
            alraRelApplication = null;
        }
        dbHelper = new AddressBookSyncSQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isReady() {
        return (database != null && database.isOpen());
    }

    public List<Contact> getAllContacts() {
        // A null selection with null arguments returns every row.
        return getContacts(null, null);
    }

    public List<Contact> getUnsyncedContacts() {
        // Contacts never stamped by setContactSyncedAt have a null synced_at and match here.
        return getContacts(AddressBookSyncSQLiteHelper.COLUMN_SYNCED_AT + " is null", null);
    }

    public List<Contact> getContacts(String selection, String selectionArgs[]){
        List<Contact> contacts = new ArrayList<Contact>();
        // selection and selectionArgs go straight to the query, and each ? in selection needs one
        // argument.
        Cursor cursor = database.query(AddressBookSyncSQLiteHelper.SYNCED_CONTACTS_TABLE, allContactColumns, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Contact contact = convertRowToContact(cursor);
            // Avoid adding contacts without a display name
            if (contact != null && contact.getDisplayName() != null) {
                contacts.add(contact);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return contacts;
    }

    public void saveNewContacts(List<Contact> contacts) {

        // Each contact is written with its own statement. A storage-full failure on one is
        // counted, and the loop goes on with the next contact.
        for (Contact contact : contacts) {
            save(contact);
        }
    }

    public void setContactSyncedAt(Contact contact) {
        ContentValues values = new ContentValues();
        // Wall-clock milliseconds. Any non-null value removes the contact from
        // getUnsyncedContacts.
        values.put(AddressBookSyncSQLiteHelper.COLUMN_SYNCED_AT, System.currentTimeMillis());
        database.update(AddressBookSyncSQLiteHelper.SYNCED_CONTACTS_TABLE,
                values,
                AddressBookSyncSQLiteHelper.COLUMN_CONTACT_ID + " = ?",
                new String[] { contact.getContactId() });
    }

    /**
     * Builds six values for six placeholders. The contact id appears twice: once as the inserted
     * key and once for the subquery that looks up the stored member id.
     */
    public void save(Contact contact) {
        //Convert all data to be saved to a object array
        Object[] values = {contact.getContactId(),
                            contact.getDisplayName(),
                            stripNonDigitChars(contact.getPhoneNumber()),
                            contact.getSyncedAt(),
                            contact.getContactId(),
                            contact.getMemberId()};
        // INSERT OR REPLACE deletes the old row and writes a new one, so display name, phone and
        // synced_at all take the new contact's values, and a null syncedAt marks the contact
        // unsynced again. COALESCE keeps a stored non-null member id: with stored "m5", a new null
        // or "m9" both give "m5". With no stored row, or a null member id, the contact's own
        // member id is used.
        try {
        // "INSERT OR REPLACE" prevents duplicate key errors; an existing member id is kept
        database.execSQL("INSERT OR REPLACE INTO " + AddressBookSyncSQLiteHelper.SYNCED_CONTACTS_TABLE +
                         "(" + AddressBookSyncSQLiteHelper.COLUMN_CONTACT_ID + ", " +
                               AddressBookSyncSQLiteHelper.COLUMN_DISPLAY_NAME + ", " +
                               AddressBookSyncSQLiteHelper.COLUMN_PHONE_NUMBER + ", " +
                               AddressBookSyncSQLiteHelper.COLUMN_SYNCED_AT + ", " +
                               AddressBookSyncSQLiteHelper.COLUMN_MEMBER_ID +
                        ") VALUES (?, ?, ?, ?, " +
                            "COALESCE((SELECT " + AddressBookSyncSQLiteHelper.COLUMN_MEMBER_ID + " FROM " +
                                AddressBookSyncSQLiteHelper.SYNCED_CONTACTS_TABLE + " WHERE " +
                                AddressBookSyncSQLiteHelper.COLUMN_CONTACT_ID + " = ?), ?)" +
                        ")", values);
        } catch (SQLiteFullException e) {
            // Only this exception is caught; other SQL errors from execSQL reach the caller.
            if (alraRelApplication != null) {
            Client alraRelClient = alraRelApplication.getAlraRelClient();
            alraRelClient.count(alraRelApplication.getString(R.string.k2_address_book_data_source),
                    alraRelApplication.getString(R.string.k3_sqlite_full_exception),
                    Integer.valueOf(AlraRelApplication.getAppVersion(alraRelApplication.getBaseContext())));
            }
        }
    }

    private String stripNonDigitChars(String phoneNumber) {
        // Removes every non-digit, so "(12) 345-67" becomes "1234567". phoneNumber must not be
        // null, since replaceAll is called on it.
        return phoneNumber.replaceAll("[\\D]","");
    }
    
    private Contact convertRowToContact(Cursor cursor) {
        Contact contact = null;
        try {
            // Reads by the position constants, so the query's projection must be
            // allContactColumns, not allAlraRelContactsColumns.
            contact = new Contact.ContactBuilder(cursor.getString(CONTACT_ID))
                            .syncedAt(cursor.getLong(SYNCED_AT))
                            .phoneNumber(cursor.getString(PHONE_NUMBER))
                            .displayName(cursor.getString(DISPLAY_NAME))
                            .memberId(cursor.getString(MEMBER_ID)).build();
        }
        catch(Exception e) {
            // Any exception while reading a row is caught. The row is reported and returned as
            // null, which getContacts skips.
            if(alraRelApplication != null) {
                alraRelApplication.getAlraRelClient().count(
                    alraRelApplication.getString(R.string.k2_address_book_data_source),
                    alraRelApplication.getString(R.string.k3_error),
                    "convertRowToReferralMember",
                    e.getClass().getSimpleName()
                );
            }
            contact = null;
        }

        return contact;
    }
}
