/*
 * Stores one offer bundle and its offers in two SQLite tables and reads them back as model
 * objects. Call open() first, because every query and write uses the database handle that open()
 * sets. saveOffers writes the bundle row and then one offer row per app. The getters build
 * BundleOffer and OfferBundle objects from cursors, using the column arrays below. The set of
 * package ids completed in the period is stored as a single delimited text column and split back
 * into a set when read.
 */
package com.alrarel.app.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.client.model.BundleOffer;
import com.alrarel.client.model.OfferBundle;

import java.util.HashSet;
import java.util.List;

public class BundledOfferDataSource {
    /**
     * Separates package ids inside the single text column that holds the completed set.
     */
    private static final String DELIMITER = "~!~";

    private static final String TAG = "BundledOfferDataSource";
    // Database fields
    private SQLiteDatabase database;
    private OfferBundleSQLiteHelper dbHelper;
    /**
     * The order here is the order of the cursor columns, so cursorToOffer's indices 0 to 5 depend
     * on it; reorder both together.
     */
    private static String[] offerBundleColumns = {
            "offer_id",
            "title",
            "package_id",
            "logo_url",
            "campaign_id",
            "bundle_id"
    };

    /**
     * cursorToBundle reads these by position, index 0 to 9. The end timestamp is last here,
     * whatever its position in the table.
     */
    private static String[] bundleColumns = {
            OfferBundleSQLiteHelper.COLUMN_BUNDLE_ID,
            "compensation_amount",
            OfferBundleSQLiteHelper.COLUMN_TIMESTAMP_START_EPOCH_MILLIS,
            OfferBundleSQLiteHelper.COLUMN_IS_ACTIVE,
            OfferBundleSQLiteHelper.COLUMN_NUM_APPS_IN_BUNDLE,
            OfferBundleSQLiteHelper.COLUMN_PACKAGE_IDS_COMPLETED_IN_THIS_PERIOD,
            OfferBundleSQLiteHelper.COLUMN_CURRENT_SERVER_TIME,
            OfferBundleSQLiteHelper.COLUMN_PAYMENT_PROCESSED,
            "updated_time",
            OfferBundleSQLiteHelper.COLUMN_TIMESTAMP_END_EPOCH_MILLIS,
    };

    public BundledOfferDataSource(Context context) {
        dbHelper = new OfferBundleSQLiteHelper(context);
    }

    /**
     * Until this runs, database is null and every method except isReady and clearAllOffers
     * dereferences it.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isReady() {
        return database != null && database.isOpen();
    }

    /**
     * Does nothing when the database is not open, and removes every row from both tables
     * otherwise.
     */
    public void clearAllOffers() {
        if (isReady()) {
            database.delete(OfferBundleSQLiteHelper.OFFERS_TABLE_NAME, null, null);
            database.delete(OfferBundleSQLiteHelper.BUNDLE_TABLE_NAME, null, null);
        }
    }

    /**
     * The number of apps is taken from the list passed in, not from the bundle object. Booleans
     * are stored as 1 or 0, and cursorToBundle reads them back with "> 0". Because bundle_id is
     * the bundles table's primary key, a second save of the same id is rejected by insert, but the
     * offer rows are still attempted.
     */
    public void saveOffers (OfferBundle offerBundle, List<BundleOffer> apps) {
        ContentValues values = new ContentValues();
        values.put(OfferBundleSQLiteHelper.COLUMN_BUNDLE_ID, offerBundle.getBundleId());
        values.put("compensation_amount", offerBundle.getRewardAmount());
        values.put(OfferBundleSQLiteHelper.COLUMN_TIMESTAMP_START_EPOCH_MILLIS, offerBundle.getTimestampStartEpochMillis());
        values.put(OfferBundleSQLiteHelper.COLUMN_IS_ACTIVE, offerBundle.isActive() ? 1 : 0);
        values.put(OfferBundleSQLiteHelper.COLUMN_NUM_APPS_IN_BUNDLE, apps.size());
        values.put(OfferBundleSQLiteHelper.COLUMN_PACKAGE_IDS_COMPLETED_IN_THIS_PERIOD, hashSetToString(offerBundle.getPackageIdsCompleteThisPeriod()));
        values.put(OfferBundleSQLiteHelper.COLUMN_CURRENT_SERVER_TIME, offerBundle.getCurrentServerTime());
        values.put(OfferBundleSQLiteHelper.COLUMN_PAYMENT_PROCESSED, offerBundle.isPaymentProcessed() ? 1 : 0);
        values.put("updated_time", offerBundle.getUpdatedAt());
        values.put(OfferBundleSQLiteHelper.COLUMN_TIMESTAMP_END_EPOCH_MILLIS, offerBundle.getTimestampEndEpochMillis());

        database.insert(OfferBundleSQLiteHelper.BUNDLE_TABLE_NAME, null, values);

        for (BundleOffer app : apps) {
            saveOffer(app, offerBundle.getBundleId());
        }
    }

    /**
     * Inserts one offer row, then queries by offer_id to read a row back and returns it, or null
     * with a debug log if nothing matches. saveOffers ignores the returned value.
     */
    private BundleOffer saveOffer (BundleOffer offer, String bundleId) {
        ContentValues values = new ContentValues();
        values.put("offer_id", offer.getOfferId());
        values.put("title", offer.getTitle());
        values.put("package_id", offer.getAndroidPackageId());
        values.put("logo_url", offer.getLogoUrl());
        values.put("campaign_id", offer.getCampaignId());
        values.put(OfferBundleSQLiteHelper.COLUMN_BUNDLE_ID, bundleId);

        database.insert(OfferBundleSQLiteHelper.OFFERS_TABLE_NAME, null, values);

        Cursor cursor = database.query(OfferBundleSQLiteHelper.OFFERS_TABLE_NAME, offerBundleColumns,
                "offer_id = ?", new String[]{String.valueOf(offer.getOfferId())}, null, null, null);

        BundleOffer bundleOffer = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            bundleOffer = cursorToOffer(cursor);
        } else {
            Log.d(TAG, "Can't find offer that was just saved: " + offer.getTitle());
        }

        cursor.close();
        return bundleOffer;
    }

    /**
     * Indices follow offerBundleColumns: offer_id, title, package_id, logo_url, campaign_id,
     * bundle_id.
     */
    private BundleOffer cursorToOffer(Cursor cursor) {
        BundleOffer bundleOffer = new BundleOffer();

        bundleOffer.setOfferId(cursor.getString(0));
        bundleOffer.setTitle(cursor.getString(1));
        bundleOffer.setAndroidPackageId(cursor.getString(2));
        bundleOffer.setLogoUrl(cursor.getString(3));
        bundleOffer.setCampaignId(cursor.getString(4));
        bundleOffer.setBundleId(cursor.getString(5));
        return bundleOffer;
    }

    /**
     * On an empty result, moveToFirst leaves the cursor after the last row, so the method returns
     * null. With several matches, only the first row is used.
     */
    public BundleOffer getOfferByOfferId(String offerId) {
        Cursor cursor = database.query(OfferBundleSQLiteHelper.OFFERS_TABLE_NAME, offerBundleColumns,
                "offer_id = ?", new String[]{String.valueOf(offerId)}, null, null, null);

        cursor.moveToFirst();

        BundleOffer offer = null;
        if (!cursor.isAfterLast()) {
            offer = cursorToOffer(cursor);
        }
        cursor.close();

        return offer;
    }

    /**
     * Walks every matching row, so a bundle with no offers yields an empty list rather than null.
     */
    public List<BundleOffer> getOffersByBundleId (String bundleId) {
        Cursor cursor = database.query(OfferBundleSQLiteHelper.OFFERS_TABLE_NAME, offerBundleColumns,
                OfferBundleSQLiteHelper.COLUMN_BUNDLE_ID + " = ?", new String[]{String.valueOf(bundleId)}, null, null, null);

        cursor.moveToFirst();

        List<BundleOffer> offers = Lists.newArrayList();

        while (!cursor.isAfterLast()) {
            BundleOffer bundleOffer = cursorToOffer(cursor);
            if (bundleOffer != null) {
                offers.add(bundleOffer);
            }

            cursor.moveToNext();
        }

        cursor.close();
        return offers;
    }

    /**
     * package_id is not part of any key, so several rows may match; only the first one returned is
     * used.
     */
    public BundleOffer getOfferByPackageId(String packageId) {
        Cursor cursor = database.query(OfferBundleSQLiteHelper.OFFERS_TABLE_NAME, offerBundleColumns,
                "package_id = ?", new String[]{String.valueOf(packageId)}, null, null, null);

        cursor.moveToFirst();

        BundleOffer bundleOffer = null;
        if (!cursor.isAfterLast()) {
            bundleOffer = cursorToOffer(cursor);
        }

        cursor.close();
        return bundleOffer;
    }


    /**
     * Returns the first row of the bundles table, with no filter or ordering, or null if the table
     * is empty.
     */
    public OfferBundle getBundle() {
        Cursor cursor = database.query(OfferBundleSQLiteHelper.BUNDLE_TABLE_NAME, bundleColumns,
                null, null, null, null, null);

        cursor.moveToFirst();

        OfferBundle bundle = null;
        if (!cursor.isAfterLast()) {
            bundle = cursorToBundle(cursor);
        }

        cursor.close();
        return bundle;
    }

    public OfferBundle getBundleBundleById(String bundleId) {
        Cursor cursor = database.query(OfferBundleSQLiteHelper.BUNDLE_TABLE_NAME, bundleColumns,
                OfferBundleSQLiteHelper.COLUMN_BUNDLE_ID + " = ?", new String[]{String.valueOf(bundleId)}, null, null, null);

        cursor.moveToFirst();

        OfferBundle bundle = null;
        if (!cursor.isAfterLast()) {
            bundle = cursorToBundle(cursor);
        }

        cursor.close();
        return bundle;
    }

    /**
     * The reward is stored as a real, read as a double and narrowed to float. Flags are true for
     * any value above 0. Index 5 goes through stringToHashSet.
     */
    private OfferBundle cursorToBundle(Cursor cursor) {
        OfferBundle bundle = new OfferBundle();
        bundle.setBundleId(cursor.getString(0));
        bundle.setRewardAmount((float) cursor.getDouble(1));
        bundle.setTimestampStartEpochMillis(cursor.getLong(2));
        bundle.setActive(cursor.getInt(3) > 0);
        bundle.setNumAppsInBundle(cursor.getInt(4));
        bundle.setPackageIdsCompleteThisPeriod(stringToHashSet(cursor.getString(5)));
        bundle.setCurrentServerTime(cursor.getLong(6));
        bundle.setPaymentProcessed(cursor.getInt(7) > 0);
        bundle.setUpdatedAt(cursor.getLong(8));
        bundle.setTimestampEndEpochMillis(cursor.getLong(9));

        return bundle;
    }

    /**
     * Only the server time, active flag, completed set, payment flag and update time are
     * rewritten. The amount, start and end timestamps and app count keep their saved values. If no
     * row has this bundle_id, nothing changes.
     */
    public void updateExistingBundle (OfferBundle offerBundle) {
        ContentValues values = new ContentValues();
        values.put(OfferBundleSQLiteHelper.COLUMN_CURRENT_SERVER_TIME, offerBundle.getCurrentServerTime());
        values.put(OfferBundleSQLiteHelper.COLUMN_IS_ACTIVE, offerBundle.isActive());
        values.put(OfferBundleSQLiteHelper.COLUMN_PACKAGE_IDS_COMPLETED_IN_THIS_PERIOD, hashSetToString(offerBundle.getPackageIdsCompleteThisPeriod()));
        values.put(OfferBundleSQLiteHelper.COLUMN_PAYMENT_PROCESSED, offerBundle.isPaymentProcessed());
        values.put("updated_time", offerBundle.getUpdatedAt());

        database.update(OfferBundleSQLiteHelper.BUNDLE_TABLE_NAME, values,
                OfferBundleSQLiteHelper.COLUMN_BUNDLE_ID + " = ?", new String[]{String.valueOf(offerBundle.getBundleId())});
    }

    /**
     * For example, a set holding "a" and "b" becomes "a~!~b" or "b~!~a", depending on the set's
     * iteration order. An empty set becomes "".
     */
    private String hashSetToString(HashSet<String> strings) {
        return Joiner.on(DELIMITER).join(strings);
    }

    /**
     * String.split treats the delimiter as a regex, which holds no special characters, so it
     * splits literally. "a~!~b" gives {a, b}. Empty pieces are dropped, so "" gives an empty set.
     */
    private HashSet<String> stringToHashSet(String inString) {
        HashSet<String> out = new HashSet<>();

        String[] split = inString.split(DELIMITER);
        for (String string : split) {
            if (!Strings.isNullOrEmpty(string)) {
                out.add(string);
            }
        }

        return out;
    }

}
