/*
 * Holds the offers.db schema at version 36: an offers table, a cpe_offers table keyed by pairs of
 * offer ids, a calendarized offers table, the column-name constants, and two raw queries over the
 * calendarized table. onCreate builds all three tables for a new file. onUpgrade either rebuilds
 * files older than 29 or runs a chain of fall-through migrations, so that a file from 29 onward
 * ends with the same columns the create statements produce. A change to a create statement
 * therefore needs a matching migration step.
 */
package com.alrarel.app.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OfferSQLiteHelper extends SQLiteOpenHelper {
	public static final String OFFERS_TABLE = "offers";
	public static final String CPE_OFFERS_TABLE = "cpe_offers";
	public static final String CALENDARIZED_OFFERS_TABLE = "calendarized_offers_table";
	public static final String BUNDLE_DATABASE_NAME = "bundles.db";

	/**
	 * Several names here serve more than one table: title, package_id, logo_url, offer_id,
	 * campaign_id and compensation_amount appear in both offers and the calendarized table.
	 * Renaming one changes every table that uses it.
	 */
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_HEADLINE = "headline";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_CALL_TO_ACTION = "call_to_action";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_PACKAGE_ID = "package_id";
	public static final String COLUMN_COMPENSATION = "compensation";
	public static final String COLUMN_APP_SIZE = "app_size";
	public static final String COLUMN_MINIMUM_ANDROID_VERSION = "minimum_android_version";
	public static final String COLUMN_APP_RATING = "app_rating";
	public static final String COLUMN_APP_STATUS = "app_status";
	public static final String COLUMN_COMPENSATION_AMOUNT = "compensation_amount";
	public static final String COLUMN_COMPENSATION_CURRENCY_CODE = "compensation_currency_code";
	public static final String COLUMN_DIRECTIVE = "directive";
	public static final String COLUMN_DIRECTIVE_COMPLETED = "directive_completed";
	public static final String COLUMN_OFFER_ID = "offer_id";
	public static final String COLUMN_CPE_OFFER_ID = "cpe_offer_id";
	public static final String COLUMN_IS_RETARGETING = "is_retargeting";
	public static final String COLUMN_SLIDING_WINDOW_COMPLETES = "sliding_window_completes";
	public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
	public static final String COLUMN_MEMBER_OFFER_STATUS = "member_offer_status";
	public static final String COLUMN_SOURCE = "source";
	public static final String COLUMN_MEMBER_CAMPAIGN_STATUS = "campaign_status";
	public static final String COLUMN_UPDATED_TIME = "updated_time";
	public static final String COLUMN_LOGO_URL = "logo_url";
	public static final String COLUMN_STATUS_DISPLAY = "status_display";
	public static final String COLUMN_PERIOD_LENGTH = "period_length";
	public static final String COLUMN_COMPENSATION_UNIT_BYTES = "compensation_unit_bytes";
	public static final String COLUMN_MAX_COMPENSATION_UNITS = "max_compensation_units";
	public static final String COLUMN_IS_PLAY_STORE_CAMPAIGN = "is_google_ps_campaign";
	public static final String COLUMN_USER_HIDDEN = "user_hidden";
	public static final String COLUMN_CAMPAIGN_URL = "campaign_url";
	public static final String COLUMN_SORT_ORDER = "sort_order";
	public static final String COLUMN_HAS_CPE_OFFERS = "has_cpe_offers";
	public static final String COLUMN_MAX_COMPENSATION = "max_compensation";
	public static final String COLUMN_EARNED_COMPENSATION = "earned_compensation";
	public static final String COLUMN_MAX_INCENTIVE_STRING = "max_incentive_string";
	public static final String COLUMN_TOTAL_COMPLETIONS = "total_completions";
	public static final String COLUMN_TOTAL_FRIENDS_COMPLETIONS = "total_friends_completions";
	public static final String COLUMN_APP_REMINDER_HIDDEN = "app_reminder_hidden";
	public static final String COLUMN_TIMESTAMP_START = "timestamp_start";
	public static final String COLUMN_TIMESTAMP_END = "timestamp_end";
	public static final String COLUMN_COMPLETE = "complete";
	public static final String COLUMN_PRIMARY_OFFER_ID = "primary_offer_id";
	public static final String COLUMN_MEMBER_ID = "member_id";
	public static final String COLUMN_SUGGESTION_TYPE = "suggestion_type";
	public static final String COLUMN_SUGGESTION_TEXT = "suggestion_text";
    /**
     * Declared real in cpe_offers but integer in the calendarized table.
     */
    public static final String COLUMN_PERCENTAGE_COMPLETE = "percentage_complete";
	public static final String COLUMN_DATA_USAGE_CAP_PER_DAY = "data_usage_cap_per_day";
	public static final String COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP = "client_utc_epoch_unlock_timestamp";
	public static final String COLUMN_TIMER_TEXT_OVERRIDE = "timer_text_override";
	public static final String COLUMN_CAN_COMPLETE_ANY_TIME = "can_complete_any_time";
	public static final String COLUMN_CPO_DIRECTIVE = "cpo_directive";
	public static final String COLUMN_CPI_OFFER_ID = "cpi_offer_id";
	public static final String COLUMN_DATA_USAGE_AT_LOAD_TIME = "data_usage_at_load_time";

	private static final String DATABASE_NAME = "offers.db";
	/**
	 * onUpgrade receives the stored number as oldVersion, and a file at 36 matches case 36, where
	 * nothing changes.
	 */
	private static final int DATABASE_VERSION = 36;

	/**
	 * offer_id is the primary key, and title, headline, description and status are the only other
	 * required columns. app_reminder_hidden and source come last, matching where ALTER TABLE
	 * appends them for files upgraded from 29 or 30.
	 */
	private static final String OFFERS_TABLE_CREATE = "create table " +
			OFFERS_TABLE + "(" +
			COLUMN_OFFER_ID + " text not null primary key, " +
			COLUMN_TITLE + " text not null, " +
			COLUMN_HEADLINE + " text not null, " +
			COLUMN_DESCRIPTION + " text not null, " +
			COLUMN_CALL_TO_ACTION + " text, " +
			COLUMN_CAMPAIGN_URL + " text, " +
			COLUMN_COMPENSATION_AMOUNT + " real, " +
			COLUMN_COMPENSATION_CURRENCY_CODE + " text, " +
			COLUMN_MEMBER_OFFER_STATUS + " text, " +
			COLUMN_STATUS + " text not null, " +
			COLUMN_APP_STATUS + " text, " +
			COLUMN_UPDATED_TIME + " integer, " +
			COLUMN_PACKAGE_ID + " text, " +
			COLUMN_MINIMUM_ANDROID_VERSION + " text, " +
			COLUMN_APP_SIZE + " text, " +
			COLUMN_APP_RATING + " real, " +
			COLUMN_USER_HIDDEN + " integer, " +
			COLUMN_LOGO_URL + " text, " +
			COLUMN_IS_PLAY_STORE_CAMPAIGN + " integer, " +
			COLUMN_HAS_CPE_OFFERS + " integer, " +
			COLUMN_MAX_COMPENSATION + " real, " +
			COLUMN_EARNED_COMPENSATION + " real, " +
			COLUMN_MEMBER_CAMPAIGN_STATUS + " text, " +
			COLUMN_MAX_INCENTIVE_STRING + " text, " +
			COLUMN_TOTAL_COMPLETIONS + " integer, " +
			COLUMN_TOTAL_FRIENDS_COMPLETIONS + " integer, " +
			COLUMN_IS_RETARGETING + " integer," +
			COLUMN_SLIDING_WINDOW_COMPLETES + " integer," +
			COLUMN_CAMPAIGN_ID + " text, " +
			COLUMN_APP_REMINDER_HIDDEN + " integer," +
			COLUMN_SOURCE + " text" +
			")";

	/**
	 * There is no primary key, so the same campaign and offer pair can be stored more than once.
	 * Only campaign_id and offer_id are required, and the unlock timestamp is the integer that
	 * both SELECT strings filter and sort on.
	 */
	private static final String CALENDARIZED_OFFERS_TABLE_CREATE = " create table " + CALENDARIZED_OFFERS_TABLE + "(" +
			COLUMN_CAMPAIGN_ID + " text not null, " +
			COLUMN_OFFER_ID + " text not null, " +
			COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " integer, " +
			COLUMN_COMPLETE + " integer, " +
			COLUMN_PERCENTAGE_COMPLETE + " integer, " +
			COLUMN_DATA_USAGE_CAP_PER_DAY + " real, " +
			COLUMN_TIMER_TEXT_OVERRIDE + " text, " +
			COLUMN_TIMESTAMP_END + " integer, " +
			COLUMN_CAN_COMPLETE_ANY_TIME + " integer, " +
			COLUMN_TITLE + " text, " +
			COLUMN_PACKAGE_ID + " text, " +
			COLUMN_LOGO_URL + " text, " +
			COLUMN_CPO_DIRECTIVE + " text, " +
			COLUMN_DATA_USAGE_AT_LOAD_TIME + " real, " +
			COLUMN_COMPENSATION_AMOUNT + " real" +
			")";

	/**
	 * Keyed by (cpi_offer_id, cpe_offer_id), so one CPI offer id can own many CPE rows but not two
	 * with the same CPE id. The last three text columns are the ones the version 33 migration
	 * adds.
	 */
	private static final String CPE_OFFERS_TABLE_CREATE = "create table " +
			CPE_OFFERS_TABLE + "(" +
			COLUMN_CPI_OFFER_ID + " text not null, " +
			COLUMN_CPE_OFFER_ID + " text not null, " +
			COLUMN_DIRECTIVE + " text, " +
			COLUMN_STATUS_DISPLAY + " text, " +
			COLUMN_STATUS + " text, " +
			COLUMN_COMPENSATION + " real, " +
			COLUMN_SORT_ORDER + " integer, " +
			COLUMN_PERCENTAGE_COMPLETE + " real, " +
			COLUMN_DIRECTIVE_COMPLETED + " text, " +
            COLUMN_COMPENSATION_UNIT_BYTES + " text, " +
            COLUMN_MAX_COMPENSATION_UNITS + " text, " +
            COLUMN_PERIOD_LENGTH + " text, " +
			"primary key(" + COLUMN_CPI_OFFER_ID + ", " + COLUMN_CPE_OFFER_ID + ")" +
			")";

	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	public OfferSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The plain create table statements fail if a table with that name already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(OFFERS_TABLE_CREATE);
		database.execSQL(CPE_OFFERS_TABLE_CREATE);
		database.execSQL(CALENDARIZED_OFFERS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(OfferSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

		// Cases fall through so an older version applies every later migration in turn
		switch (oldVersion) {
			// Reached for any oldVersion without its own case. Below 29 there is no migration
			// path, so offers and cpe_offers are dropped and onCreate rebuilds the tables empty. A
			// value of 37 or more is unknown and throws IllegalStateException.
			default:
				if (oldVersion < 29) {
					Log.w(OfferSQLiteHelper.class.getName(), "Database upgrade path will clear all data");
					db.execSQL("DROP TABLE IF EXISTS " + OFFERS_TABLE);
					db.execSQL("DROP TABLE IF EXISTS " + CPE_OFFERS_TABLE);
					onCreate(db);
					// Leaving the switch here keeps the ALTER statements below from adding columns
					// that the freshly built tables already have.
					break;
				} else {
					throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
				}
			// Example: oldVersion 30 adds source, passes the empty 31 and 32 labels, adds three
			// cpe_offers columns at 33, creates the calendarized table at 34, then adds
			// data_usage_at_load_time at 35 and stops at that break.
			case 29:
				db.execSQL("ALTER TABLE " + OFFERS_TABLE + " ADD COLUMN " + COLUMN_APP_REMINDER_HIDDEN + " integer");
			case 30:
				db.execSQL("ALTER TABLE " + OFFERS_TABLE + " ADD COLUMN " + COLUMN_SOURCE + " text");
			// Versions 31 and 32 need no steps of their own and run the same steps as 33.
			case 31:
			case 32:
			case 33:
				db.execSQL("ALTER TABLE " + CPE_OFFERS_TABLE + " ADD COLUMN " + COLUMN_COMPENSATION_UNIT_BYTES + " text");
				db.execSQL("ALTER TABLE " + CPE_OFFERS_TABLE + " ADD COLUMN " + COLUMN_MAX_COMPENSATION_UNITS + " text");
				db.execSQL("ALTER TABLE " + CPE_OFFERS_TABLE + " ADD COLUMN " + COLUMN_PERIOD_LENGTH + " text");
			case 34:
				// This is the calendarized schema without data_usage_at_load_time. Case 35 appends
				// that column, so a migrated file has the same columns as
				// CALENDARIZED_OFFERS_TABLE_CREATE, with compensation_amount in a different
				// position. The SELECT strings name each column, so that order does not affect
				// them.
				db.execSQL(" create table " + CALENDARIZED_OFFERS_TABLE + "(" +
						COLUMN_CAMPAIGN_ID + " text not null, " +
						COLUMN_OFFER_ID + " text not null, " +
						COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " integer, " +
						COLUMN_COMPLETE + " integer, " +
						COLUMN_PERCENTAGE_COMPLETE + " integer, " +
						COLUMN_DATA_USAGE_CAP_PER_DAY + " real, " +
						COLUMN_TIMER_TEXT_OVERRIDE + " text, " +
						COLUMN_TIMESTAMP_END + " integer, " +
						COLUMN_CAN_COMPLETE_ANY_TIME + " integer, " +
						COLUMN_TITLE + " text, " +
						COLUMN_PACKAGE_ID + " text, " +
						COLUMN_LOGO_URL + " text, " +
						COLUMN_CPO_DIRECTIVE + " text, " +
						COLUMN_COMPENSATION_AMOUNT + " real" +
						")");
			case 35:
				db.execSQL("ALTER TABLE " + CALENDARIZED_OFFERS_TABLE + " ADD COLUMN " + COLUMN_DATA_USAGE_AT_LOAD_TIME + " real");
				// Every migration chain that starts at 29 through 35 ends here.
				break;
			// A file already at 36 matches the current schema and changes nothing.
			case 36:
				break;
        }

	}

	/**
	 * Returns calendarized offers whose unlock timestamp is strictly greater than the single bound
	 * argument, earliest first, with campaign id breaking ties. Each column is aliased to its own
	 * name so cursor lookups by the column constants work. With the argument 1000, a row unlocking
	 * at 1000 is left out and one at 1001 is included.
	 */
	public static final String SELECT_CALENDARIZED_OFFER_DATA = "SELECT "
			+ COLUMN_CAMPAIGN_ID + " AS " + COLUMN_CAMPAIGN_ID + ", "
			+ COLUMN_OFFER_ID + " AS " + COLUMN_OFFER_ID + ", "
			+ COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " AS " + COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + ", "
			+ COLUMN_COMPENSATION_AMOUNT + " AS " + COLUMN_COMPENSATION_AMOUNT + ", "
			+ COLUMN_COMPLETE + " AS " + COLUMN_COMPLETE + ", "
			+ COLUMN_PERCENTAGE_COMPLETE + " AS " + COLUMN_PERCENTAGE_COMPLETE + ", "
			+ COLUMN_DATA_USAGE_CAP_PER_DAY + " AS " + COLUMN_DATA_USAGE_CAP_PER_DAY + ", "
			+ COLUMN_TIMER_TEXT_OVERRIDE + " AS " + COLUMN_TIMER_TEXT_OVERRIDE + ", "
			+ COLUMN_TIMESTAMP_END + " AS " + COLUMN_TIMESTAMP_END + ", "
			+ COLUMN_CAN_COMPLETE_ANY_TIME + " AS " + COLUMN_CAN_COMPLETE_ANY_TIME + ", "
			+ COLUMN_PACKAGE_ID + " AS " + COLUMN_PACKAGE_ID + ", "
			+ COLUMN_TITLE + " AS " + COLUMN_TITLE + ", "
			+ COLUMN_LOGO_URL + " AS " + COLUMN_LOGO_URL + ", "
			+ COLUMN_CPO_DIRECTIVE + " AS " + COLUMN_CPO_DIRECTIVE + ", "
			+ COLUMN_DATA_USAGE_AT_LOAD_TIME + " AS " + COLUMN_DATA_USAGE_AT_LOAD_TIME
			+ "  FROM " + CALENDARIZED_OFFERS_TABLE
			+ " WHERE " + COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " > ? "
			+ " ORDER BY " + COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " ASC, " + COLUMN_CAMPAIGN_ID
			+ " ;";

	/**
	 * Same columns and ordering as SELECT_CALENDARIZED_OFFER_DATA, but it takes two arguments,
	 * lower bound then upper bound, both exclusive. With 1000 and 2000, only rows unlocking from
	 * 1001 to 1999 come back.
	 */
	public static final String SELECT_UNLOCKED_CALENDARIZED_OFFER_DATA = "SELECT "
			+ COLUMN_CAMPAIGN_ID + " AS " + COLUMN_CAMPAIGN_ID + ", "
			+ COLUMN_OFFER_ID + " AS " + COLUMN_OFFER_ID + ", "
			+ COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " AS " + COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + ", "
			+ COLUMN_COMPENSATION_AMOUNT + " AS " + COLUMN_COMPENSATION_AMOUNT + ", "
			+ COLUMN_COMPLETE + " AS " + COLUMN_COMPLETE + ", "
			+ COLUMN_PERCENTAGE_COMPLETE + " AS " + COLUMN_PERCENTAGE_COMPLETE + ", "
			+ COLUMN_DATA_USAGE_CAP_PER_DAY + " AS " + COLUMN_DATA_USAGE_CAP_PER_DAY + ", "
			+ COLUMN_TIMER_TEXT_OVERRIDE + " AS " + COLUMN_TIMER_TEXT_OVERRIDE + ", "
			+ COLUMN_TIMESTAMP_END + " AS " + COLUMN_TIMESTAMP_END + ", "
			+ COLUMN_CAN_COMPLETE_ANY_TIME + " AS " + COLUMN_CAN_COMPLETE_ANY_TIME + ", "
			+ COLUMN_PACKAGE_ID + " AS " + COLUMN_PACKAGE_ID + ", "
			+ COLUMN_TITLE + " AS " + COLUMN_TITLE + ", "
			+ COLUMN_LOGO_URL + " AS " + COLUMN_LOGO_URL + ", "
			+ COLUMN_CPO_DIRECTIVE + " AS " + COLUMN_CPO_DIRECTIVE + ", "
			+ COLUMN_DATA_USAGE_AT_LOAD_TIME + " AS " + COLUMN_DATA_USAGE_AT_LOAD_TIME
			+ "  FROM " + CALENDARIZED_OFFERS_TABLE
			+ " WHERE " + COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " > ? "
			+ " AND " + COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " < ? "
			+ " ORDER BY " + COLUMN_CLIENT_UTC_EPOCH_UNLOCK_TIMESTAMP + " ASC, " + COLUMN_CAMPAIGN_ID
			+ " ;";

}
