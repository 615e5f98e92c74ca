/*
 * Stores member-to-phone-number pairs in an SQLite table, one row per pair, and rebuilds contacts
 * from them. A caller constructs the data source and then calls open() to get the writable
 * database; isReady reports whether that happened and the database is still open. save writes each
 * phone number of a contact as its own row. getAllAlraRelContacts reads every row back and groups
 * the rows by member ID.
 */
package com.alrarel.app.datasource.mcentcontacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.client.model.contacts.AlraRelContact;

import java.util.HashMap;
import java.util.List;

public class AlraRelContactsDataSource {
    
    private static final String TAG = "MessengerContactsDataSource";
    
    // Database fields
    private SQLiteDatabase database;
    private AlraRelContactsSQLiteHelper dbHelper;
        
    /**
     * This order fixes the cursor indexes read by cursorToContact: index 0 is the member ID and
     * index 1 the phone number.
     */
    private static String[] allColumns = { AlraRelContactsSQLiteHelper.COLUMN_MEMBER_ID, 
                                           AlraRelContactsSQLiteHelper.COLUMN_PHONE_NUMBER};

    public AlraRelContactsDataSource(Context context) {
        dbHelper = new AlraRelContactsSQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }
    
    public boolean isReady() {
        return (database != null && database.isOpen());
    }
    
    /**
     * Contacts without a member ID are ignored. Otherwise one row is written per phone number, and
     * because the table key is the (member ID, phone) pair, CONFLICT_REPLACE makes re-saving an
     * existing pair replace that row instead of failing.
     */
    public void save(AlraRelContact contact) {
        if (contact == null || contact.getMemberId() == null) {
            return;
        }
        
        String mid = contact.getMemberId();
        List<String> phones = contact.getPhoneNumbers();
        for (int i=0 ; i<phones.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(AlraRelContactsSQLiteHelper.COLUMN_MEMBER_ID, mid);
            values.put(AlraRelContactsSQLiteHelper.COLUMN_PHONE_NUMBER, phones.get(i));
            database.insertWithOnConflict(AlraRelContactsSQLiteHelper.ALRAREL_CONTACTS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public HashMap<String, AlraRelContact> getAllAlraRelContacts() {   
        HashMap<String, AlraRelContact> contacts = new HashMap<String, AlraRelContact>();

        Cursor cursor = database.query(AlraRelContactsSQLiteHelper.ALRAREL_CONTACTS_TABLE,
                allColumns, null, null, null, null, null);
    
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          AlraRelContact contact = cursorToContact(cursor);
          // given that we may have multiple phone numbers per member ID, check if contact with the member ID has already been added
          if (contacts.containsKey(contact.getMemberId())) {
              AlraRelContact existingContact = contacts.get(contact.getMemberId());
              existingContact.addPhoneNumber(contact.getPhoneNumbers().get(0));
          }
          else {
              contacts.put(contact.getMemberId(), contact);
          }
          
          cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return contacts;
    }

    /**
     * Builds a contact that holds just the one phone number from the current row; the cursor must
     * follow the allColumns order.
     */
    public AlraRelContact cursorToContact(Cursor cursor) {
        AlraRelContact contact = new AlraRelContact();
        contact.setMemberID(cursor.getString(0));
        contact.addPhoneNumber(cursor.getString(1));  
        return contact;
    }
}
