/*
 * Creates and versions the SQLite file that holds member id and phone number pairs for the
 * messenger contacts data source. onCreate builds the table keyed on both columns, so one member
 * can hold many numbers and one number can appear under many members. It also adds an index on
 * phone_number for lookups by number. Any version change drops the table and recreates it empty,
 * so stored pairs do not survive an upgrade.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessengerContactsSQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "synced_messenger_contacts.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which empties the table.
	 */
	private static final int DATABASE_VERSION = 2;

	// table for all alraRel contacts on messengers
	public static final String MESSENGER_CONTACTS_TABLE = "messenger_contacts";
	public static final String COLUMN_MEMBER_ID = "member_id";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";

	private static final String BY_MID = "by_mid";

	private static final String MESSENGER_CONTACTS_DATABASE_CREATE = "create table " + MESSENGER_CONTACTS_TABLE + " ("
			+ COLUMN_MEMBER_ID + " text not null, "
			+ COLUMN_PHONE_NUMBER + " text not null, "
			+ "PRIMARY KEY (member_id, phone_number)" 
			+ ");";
	private static final String INDEX_CREATE = "create index " + BY_MID + " on " + MESSENGER_CONTACTS_TABLE + " ("
			+ COLUMN_PHONE_NUMBER + ")";

	public MessengerContactsSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(MESSENGER_CONTACTS_DATABASE_CREATE);
		database.execSQL(INDEX_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AddressBookSyncSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + MESSENGER_CONTACTS_TABLE);
		onCreate(db);
	}
}
