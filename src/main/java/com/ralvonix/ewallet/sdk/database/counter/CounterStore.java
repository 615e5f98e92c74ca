package com.ralvonix.ewallet.sdk.database.counter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.helper.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for the counter table of the SQLite database.
 */
public class CounterStore {
	private final static String TAG = CounterStore.class.getSimpleName();
	private CounterDatabaseHelper helper;
	private static CounterStore instance;

	/**
	 * Returns the shared {@link CounterStore}, creating it on first use.
	 *
	 * @param context Context for creating SQLite database
	 * @return The shared {@link CounterStore}.
	 */
	public static CounterStore getInstance(Context context) {
		// Holding the application context stops the shared store from keeping an Activity alive.
		context = context.getApplicationContext();
		// Only the first call creates the store. Later calls return that same store whatever
		// context they pass.
		if (instance == null)
			instance = new CounterStore(context);
		return instance;
	}


	private CounterStore(Context context) {
		helper = new CounterDatabaseHelper(context);
	}

	/**
	 * Inserts an {@link ActivityTracker} object into the SQLite database.
	 *
	 * @param counter The counter to insert.
	 */

	public void insert(ActivityTracker counter) {
		SQLiteDatabase db = helper.getWritableDatabase();
		insertRow(db, counter);
	}

	/**
	 * The tracker's keys at positions 0 to 5 go into key1 to key6. _id is left out so SQLite
	 * assigns it.
	 */
	private void insertRow(SQLiteDatabase db, ActivityTracker counter) {
		ContentValues values = new ContentValues();
		values.put("key1", counter.getKey(0));
		values.put("key2", counter.getKey(1));
		values.put("key3", counter.getKey(2));
		values.put("key4", counter.getKey(3));
		values.put("key5", counter.getKey(4));
		values.put("key6", counter.getKey(5));
		db.insert("counter", null, values);
	}

	/**
	 * Deletes {@link ActivityTracker} objects from the SQLite database
	 *
	 * @param counters The {@link ActivityTracker} objects to delete.
	 */
	public void delete(Iterable<ActivityTracker> counters) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (ActivityTracker counter : counters) {
			deleteRow(db, counter);
		}
	}

	/**
	 * This deletes the row whose _id equals counter.getId(). Trackers read by getCounters carry
	 * that id.
	 */
	private void deleteRow(SQLiteDatabase db, ActivityTracker counter) {
		String whereClause = "_id = ?";
		String[] whereArgs = new String[]{counter.getId()};
		db.delete("counter", whereClause, whereArgs);
	}

	/**
	 * Returns {@link ActivityTracker} objects stored in the SQLite database
	 *
	 * @param maxCount The maximum number of counters to return.
	 * @return A list of {@link ActivityTracker} representing the data stored
	 */

	public List<ActivityTracker> getCounters(int maxCount) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// maxCount becomes the LIMIT. There is no ORDER BY, so SQLite decides which rows come
		// back.
		Cursor c = db.query("counter",
				new String[]{"_id", "key1", "key2",
						"key3", "key4", "key5",
						"key6"}
				, null, null, null, null, null
				, String.valueOf(maxCount));
		List<ActivityTracker> counters = new ArrayList<>();
		// The finally block closes the cursor even if reading a row throws.
		try {
			// On an empty result isAfterLast is true right after moveToFirst, so the method
			// returns an empty list.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String key1 = c.getString(c.getColumnIndex("key1"));
				String key2 = c.getString(c.getColumnIndex("key2"));
				String key3 = c.getString(c.getColumnIndex("key3"));
				String key4 = c.getString(c.getColumnIndex("key4"));
				String key5 = c.getString(c.getColumnIndex("key5"));
				String key6 = c.getString(c.getColumnIndex("key6"));

				ActivityTracker counter = new ActivityTracker(key1, key2, key3, key4, key5, key6);
				String id = c.getString(c.getColumnIndex("_id"));
				counter.setId(id);

				counters.add(counter);
			}
		} finally {
			c.close();
		}
		return counters;
	}
}
