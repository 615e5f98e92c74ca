/*
 * Creates the news_feed_entries table in news_feed.db at version 8 and publishes its column names
 * for use in queries.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NewsFeedSQLiteHelper extends SQLiteOpenHelper {
	public static final String NEWS_FEED_ENTRIES = "news_feed_entries";
	public static final String COLUMN_CONNECTED_MEMBER_ID = "connected_member_id";
	public static final String COLUMN_CONNECTED_PHONE_NUMBER = "connected_member_phone";
	public static final String COLUMN_EVENT_TYPE = "event_type";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_OFFER_ID = "offer_id";
	public static final String COLUMN_CREATED_AT = "created_at";

	private static final String DATABASE_NAME = "news_feed.db";
	private static final int DATABASE_VERSION = 8;

	/**
	 * Rows are keyed by the pair of connected member id and title, so a second entry with the same
	 * member and title conflicts with the first. Only the member id is declared not null, and
	 * created_at is stored as text.
	 */
	private static final String NEWS_FEED_DATABASE_CREATE = "create table " + NEWS_FEED_ENTRIES + "(" +
			COLUMN_CONNECTED_MEMBER_ID + " text not null, " +
			COLUMN_CONNECTED_PHONE_NUMBER + " text, " +
			COLUMN_EVENT_TYPE + " text, " +
			COLUMN_TITLE + " text, " +
			COLUMN_DESCRIPTION + " text, " +
			COLUMN_OFFER_ID + " text," +
			COLUMN_CREATED_AT + " text," +
			"primary key(" + COLUMN_CONNECTED_MEMBER_ID + ", " + COLUMN_TITLE + "))";

	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	public NewsFeedSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(NEWS_FEED_DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(NewsFeedSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

		// The empty case 8 keeps that version from reaching the default branch. Anything below 8
		// drops the table and recreates it empty, discarding every feed row, and anything above 8
		// throws IllegalStateException; for example, oldVersion 5 loses its data, while 9 stops
		// the upgrade.
		switch (oldVersion) {
			default:
				if (oldVersion < DATABASE_VERSION) {
					Log.w(NewsFeedSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
					db.execSQL("DROP TABLE IF EXISTS " + NEWS_FEED_ENTRIES);
					onCreate(db);
					break;
				} else {
					throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
				}
			case 8:
		}

	}
}
