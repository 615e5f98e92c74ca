/*
 * Stores messenger contacts in SQLite as one row per member id and phone number pair, and reads
 * them back as MessengerContact objects that gather every phone number of a member. open must run
 * before any other method, since the database field stays null until then; isReady tells callers
 * whether that happened and the handle is still open. Each read turns rows into one-number
 * contacts through cursorToContact, and the read methods merge those by member id.
 */
package com.alrarel.app.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.client.model.contacts.MessengerContact;

import java.util.HashMap;
import java.util.List;

public class MessengerContactsDataSource {
	private static final String TAG = MessengerContactsDataSource.class.getSimpleName();

	private SQLiteDatabase database;
	private MessengerContactsSQLiteHelper dbHelper;
	/**
	 * The order here fixes the cursor positions that cursorToContact reads: 0 is the member id, 1
	 * the phone number.
	 */
	private static String[] allColumns = {MessengerContactsSQLiteHelper.COLUMN_MEMBER_ID, MessengerContactsSQLiteHelper.COLUMN_PHONE_NUMBER};

	public MessengerContactsDataSource(Context context) {
		dbHelper = new MessengerContactsSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public boolean isReady() {
		return database != null && database.isOpen();
	}

	/**
	 * A null contact or one without a member id is ignored, and an empty number list inserts
	 * nothing. Each number becomes its own row. The table is keyed on both columns, so
	 * CONFLICT_REPLACE replaces a pair that is already stored instead of raising an error.
	 */
	public void save(MessengerContact messengerContact) {
		if (messengerContact != null && messengerContact.getMemberId() != null) {
			String mid = messengerContact.getMemberId();
			List<String> phoneNumbers = messengerContact.getPhoneNumbers();
			for (int i = 0; i < phoneNumbers.size(); i++) {
				ContentValues values = new ContentValues();
				values.put(MessengerContactsSQLiteHelper.COLUMN_MEMBER_ID, mid);
				values.put(MessengerContactsSQLiteHelper.COLUMN_PHONE_NUMBER, phoneNumbers.get(i));
				database.insertWithOnConflict(MessengerContactsSQLiteHelper.MESSENGER_CONTACTS_TABLE, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	/**
	 * Returns a map keyed by member id, and an empty table gives an empty map. Example: rows (m1,
	 * p1), (m1, p2), (m2, p3) give m1 with [p1, p2] and m2 with [p3]. No order is requested, so
	 * the order of numbers follows the query's row order.
	 */
	public HashMap<String, MessengerContact> getAllMessengerContacts() {
		HashMap<String, MessengerContact> allMessengerContacts = new HashMap<>();
		Cursor cursor = database.query(MessengerContactsSQLiteHelper.MESSENGER_CONTACTS_TABLE,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			MessengerContact messengerContact = cursorToContact(cursor);
			// handle user that has multiple phone numbers
			if (allMessengerContacts.containsKey(messengerContact.getMemberId())) {
				// Each row's contact holds exactly one number, so get(0) is that row's number,
				// appended to the contact first stored for this member id.
				allMessengerContacts.get(messengerContact.getMemberId()).addPhoneNumber(messengerContact.getPhoneNumbers().get(0));
			} else {
				allMessengerContacts.put(messengerContact.getMemberId(), messengerContact);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return allMessengerContacts;
	}

	/**
	 * Finds the member id stored with a number by exact match, helped by the index on
	 * phone_number. With no match it returns null, and if several members share the number only
	 * the first returned row counts. String.valueOf turns a null argument into the text "null",
	 * which is then what gets matched.
	 */
	public String getMidFromAlrarelPhoneNumber(String phoneNumber) {
		String mid = null;
		Cursor cursor = database.query(MessengerContactsSQLiteHelper.MESSENGER_CONTACTS_TABLE,
				allColumns, MessengerContactsSQLiteHelper.COLUMN_PHONE_NUMBER + " = ?",
				new String[]{String.valueOf(phoneNumber)}, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			MessengerContact messengerContact = cursorToContact(cursor);
			cursor.close();
			mid = messengerContact.getMemberId();
		} else {
			cursor.close();
		}
		return mid;
	}

	public MessengerContact getMessengerContactFromMID(String mid) {
		MessengerContact contact = null;
		Cursor cursor = database.query(MessengerContactsSQLiteHelper.MESSENGER_CONTACTS_TABLE, allColumns,
				MessengerContactsSQLiteHelper.COLUMN_MEMBER_ID + " = ?", new String[]{String.valueOf(mid)},
				null, null, null);
		// The cursor starts before the first row, so moveToNext visits every row, and no rows
		// leaves the result null. The first row creates the contact and each later row adds its
		// one number to it.
		while (cursor.moveToNext()) {
			if (contact == null) {
				contact = cursorToContact(cursor);
			} else {
				contact.addPhoneNumber(cursorToContact(cursor).getPhoneNumbers().get(0));
			}
		}
		cursor.close();
		return contact;
	}

	// help deal with sqlite results
	public MessengerContact cursorToContact(Cursor cursor) {
		MessengerContact messengerContact = new MessengerContact();
		messengerContact.setMemberID(cursor.getString(0));
		messengerContact.addPhoneNumber(cursor.getString(1));
		return messengerContact;
	}
}
