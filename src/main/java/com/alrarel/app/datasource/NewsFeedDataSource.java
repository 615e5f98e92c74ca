/*
 * Keeps news feed entries in a SQLite table and returns them as NewsFeedEntry objects, newest
 * first. open must be called before reading or writing, because the database handle is only set
 * there. Writes go through save, which stores only entries that report themselves valid. Reads
 * rebuild each row with a builder in the fixed column order of allNewsFeedColumns, and
 * clearAllNewsFeedData empties the table.
 */
package com.alrarel.app.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.Lists;
import com.alrarel.client.model.NewsFeedEntry;

import java.util.List;

public class NewsFeedDataSource {

	private static final String TAG = NewsFeedDataSource.class.getSimpleName();

	private SQLiteDatabase database;
	private NewsFeedSQLiteHelper dbHelper;
	/**
	 * The order matters: convertRowToNewsFeedEntry reads values by their position in this array.
	 */
	private static String[] allNewsFeedColumns = { "connected_member_id",
												   "connected_member_phone",
												   "title",
												   "description",
												   "event_type",
												   "offer_id",
												   "created_at" };
	
	public NewsFeedDataSource(Context context) {
		dbHelper = new NewsFeedSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public boolean isReady() {
		return (database != null && database.isOpen());
	}

	/**
	 * Returns every stored entry sorted with created_at descending, and an empty table gives an
	 * empty list.
	 */
	public List<NewsFeedEntry> getNewsFeedEntries(String last_seen_updated_at) {
		List<NewsFeedEntry> newsFeedEntries = Lists.newArrayList();

		Cursor cursor = database.query("news_feed_entries", allNewsFeedColumns,
				null, null, null, null, "created_at DESC");

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			NewsFeedEntry newsFeedEntry = convertRowToNewsFeedEntry(cursor);
			newsFeedEntries.add(newsFeedEntry);
			cursor.moveToNext();
		}

		cursor.close();
		return newsFeedEntries;
	}

	public void clearAllNewsFeedData() {
		database.delete("news_feed_entries", null, null);
	}
	
	/**
	 * Saves entries one at a time, each as its own insert; save skips invalid ones.
	 */
	public void saveNewsFeedEntries(List<NewsFeedEntry> newsFeedEntries) {
		for (NewsFeedEntry newsFeedEntry : newsFeedEntries) {
			save(newsFeedEntry);
		}
	}

	/**
	 * Entries that fail isValid are dropped without notice. The event type is stored as its
	 * toString text and read back through EventType.getEnum. CONFLICT_REPLACE replaces any row
	 * that clashes with an existing one on a unique constraint of the table.
	 */
	public void save(NewsFeedEntry newsFeedEntry) {
		if (newsFeedEntry.isValid()) {
			ContentValues values = new ContentValues();
			values.put("connected_member_id", newsFeedEntry.getConnectedMemberId());
			values.put("connected_member_phone", newsFeedEntry.getPhoneNumber());
			values.put("title", newsFeedEntry.getTitle());
			values.put("description", newsFeedEntry.getDescription());
			values.put("event_type", newsFeedEntry.getEventType().toString());
			values.put("offer_id", newsFeedEntry.getOfferId());
			values.put("created_at", newsFeedEntry.getCreatedAt());
			database.insertWithOnConflict("news_feed_entries", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	// helper method for converting Cursor to NewsFeedEntry object
	private NewsFeedEntry convertRowToNewsFeedEntry(Cursor cursor) {
		// Positions follow allNewsFeedColumns: 0 is member id, 1 phone, and so on up to 6
		// created_at.
		return new NewsFeedEntry.NewsFeedEntryBuilder(cursor.getString(0))
											  .connectedPhoneNumber(cursor.getString(1))
											  .title(cursor.getString(2))
											  .description(cursor.getString(3))
											  .eventType(NewsFeedEntry.EventType.getEnum(cursor.getString(4)))
											  .offerId(cursor.getString(5))
											  .createdAt(cursor.getString(6))
											  .build();
	}

}
