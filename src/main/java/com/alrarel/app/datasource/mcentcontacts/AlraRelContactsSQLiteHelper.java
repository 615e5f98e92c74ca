/*
 * Declares an SQLite table of (member ID, phone number) pairs. Its composite primary key allows
 * several phone numbers per member but no duplicate pair, and the framework creates the table on
 * first open. Any version upgrade drops the table and recreates it empty.
 */
package com.alrarel.app.datasource.mcentcontacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlraRelContactsSQLiteHelper extends SQLiteOpenHelper {

	// String constants
	public static final String ALRAREL_CONTACTS_TABLE = "alrarel_contacts";
	public static final String COLUMN_MEMBER_ID =  "member_id";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";

	private static final String DATABASE_NAME = "alrarel_contacts.db";
	private static final int DATABASE_VERSION = 2;
	
	// Database creation SQL statement
	private static final String ALRAREL_CONTACTS_DATABASE_CREATE = "create table "
	      + ALRAREL_CONTACTS_TABLE + " ("
	      + COLUMN_MEMBER_ID + " text not null, "
	      + COLUMN_PHONE_NUMBER + " text not null, "
	      + "PRIMARY KEY (" 
	         + COLUMN_MEMBER_ID + ", "
	         + COLUMN_PHONE_NUMBER 
	      + ")"
	      + ");";
	
	public AlraRelContactsSQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(ALRAREL_CONTACTS_DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AlraRelContactsSQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
		// Every stored pair is lost here, so contacts must be saved again after an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + ALRAREL_CONTACTS_TABLE);
		onCreate(db);
	}

}
