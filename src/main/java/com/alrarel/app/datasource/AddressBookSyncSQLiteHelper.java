/*
 * Creates and versions the synced-contacts database that AddressBookDataSource reads and writes.
 * The table and column names are public so the data source can build its queries from them.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AddressBookSyncSQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and the switch
	 * below must then accept that version.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "synced_contacts.db";

    public static final String SYNCED_CONTACTS_TABLE = "synced_contacts";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_SYNCED_AT = "synced_at";
    public static final String COLUMN_MEMBER_ID = "member_id";

    /**
     * The column order here differs from allContactColumns. Queries name their columns, so
     * positions come from the projection, not from this statement. Making contact_id the primary
     * key lets INSERT OR REPLACE keep one row per contact.
     */
    private static final String CONTACT_SYNC_DATABASE_CREATE =
            "create table " + SYNCED_CONTACTS_TABLE + "(" +
            COLUMN_CONTACT_ID + " text not null primary key, " +
            COLUMN_DISPLAY_NAME + " text, " +
            COLUMN_SYNCED_AT + " integer, " +
            COLUMN_PHONE_NUMBER + " text, " +
            COLUMN_MEMBER_ID + " text" +
            "); ";

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Returns the same statement that onCreate runs.
     */
    public String getCreateStatement() {
        return CONTACT_SYNC_DATABASE_CREATE;
    }

    private Context context;

    public AddressBookSyncSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	} 
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CONTACT_SYNC_DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AddressBookSyncSQLiteHelper.class.getName(),
	              "Upgrading database from version " + oldVersion + " to "
	              + newVersion);

		// Stored versions 1 and 2 lose all rows: the table is dropped and rebuilt from the current
		// create statement.
		if(oldVersion < 3){
			Log.w(AddressBookSyncSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
			db.execSQL("DROP TABLE IF EXISTS " + SYNCED_CONTACTS_TABLE);
			onCreate(db);
		} else {
			switch (oldVersion) {
			// Versions 3 and 4 keep the table and its rows as they are.
			case 3:
				break;
			case 4:
				break;
			default:
				// Any other stored version, such as 5, throws and opening the database fails.
				throw new IllegalStateException(
						"onUpgrade() with unknown oldVersion " + oldVersion);
			}
		}
	}
}
