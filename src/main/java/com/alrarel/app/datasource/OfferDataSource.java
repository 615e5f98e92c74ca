/*
 * Stores offers, their CPE sub-offers and calendarized offer data in a local SQLite database, and
 * keeps an in-memory list of app engagement suggestions for the process. Every database-backed
 * method uses the handle that open() sets, so open() must succeed before any of them is called.
 * Offers live in the offers table. Their CPE children live in cpe_offers, keyed by the pair
 * (cpi_offer_id, cpe_offer_id), and reading an offer whose has_cpe_offers flag is 1 also loads its
 * children ordered by sort_order. Calendarized rows are filtered by unlock-time windows measured
 * back from the current time. Listing all offers can also write: started offers whose app is
 * installed are moved to STARTED status, and the promoted widget is reloaded.
 */
package com.alrarel.app.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.model.AppStatus;
import com.alrarel.client.model.CalendarizedOfferDatum;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.MemberCampaignStatus;
import com.alrarel.client.model.MemberCpeStatus;
import com.alrarel.client.model.MemberCpiStatus;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;
import com.alrarel.client.model.AppEngagementSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Each instance owns one database handle, set by open() and shared by every query and write below,
 * plus its own suggestion list guarded by the instance's monitor.
 */
public class OfferDataSource {

    private static final String TAG = "OfferDataSource";

    /**
     * Used while listing offers by status, to check whether an offer's package is installed and to
     * reach the promoted widget helper after offers are moved.
     */
    private AlraRelApplication alraRelApplication;

    /**
     * Stays null until open() runs. isReady() reports whether it is set and still open.
     */
    private SQLiteDatabase database;
    private OfferSQLiteHelper dbHelper;

    /**
     * The position of each name matters: cursorToOffer reads columns by index 0 to 28 in exactly
     * this order. A new column must be appended here and read at the matching index there.
     */
    private static String[] allOfferColumns = {
            "offer_id",
            "title",
            "headline",
            "description",
            "call_to_action",
            "campaign_url",
            "compensation_amount",
            "compensation_currency_code",
            "member_offer_status",
            "status",
            "app_status",
            "updated_time",
            "package_id",
            "minimum_android_version",
            "app_size",
            "app_rating",
            "user_hidden",
            "logo_url",
            "is_google_ps_campaign",
            "has_cpe_offers",
            "max_compensation",
            "earned_compensation",
            "campaign_status",
            "max_incentive_string",
            "is_retargeting",
            "sliding_window_completes",
            "campaign_id",
            "app_reminder_hidden",
            "source"
    };

    /**
     * cursorToCpeOffer reads indexes 1 to 11 by position and skips index 0 (cpi_offer_id), so the
     * order here must match those reads.
     */
    private static String[] allCpeOfferColumns = {
            "cpi_offer_id",
            "cpe_offer_id",
            "directive",
            "status_display",
            "status",
            "compensation",
            "sort_order",
            "percentage_complete",
            "directive_completed",
            "compensation_unit_bytes",
            "max_compensation_units",
            "period_length"
    };

    private static String[] cpePrimaryKeyColumns = {
            "cpi_offer_id",
            "cpe_offer_id"
    };

    /**
     * The application context is cast to AlraRelApplication, so a different Application class fails
     * here with ClassCastException.
     */
    public OfferDataSource(Context context) {
        // Building the helper does not open the database yet; open() does that.
        dbHelper = new OfferSQLiteHelper(context);
        alraRelApplication = (AlraRelApplication) context.getApplicationContext();
    }

    /**
     * Reuses the current handle while it is open. If opening fails with
     * SQLiteCantOpenDatabaseException, it waits 500 ms and tries exactly once more, and an
     * exception from that second attempt reaches the caller.
     */
    public void open() throws SQLException {
        if (database == null || !database.isOpen()) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLiteCantOpenDatabaseException e) {
                try {
                    // An interrupt during the wait is caught and discarded, and the second attempt
                    // still runs.
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
                database = dbHelper.getWritableDatabase();
            }
        }
    }

    public boolean isReady() {
        return database != null && database.isOpen();
    }


    /**
     * Copies every offer field into a new offers row, inserts it, then saves the CPE children and
     * reads the offer back by offer_id. The returned Offer is built from the stored row, or is
     * null if no row matches. SQLiteDatabase.insert returns -1 on failure instead of throwing, and
     * that result is not checked here. So a failed insert for an offer_id that is already stored
     * still returns the earlier row.
     */
    public Offer saveOffer(Offer offer, OfferStatus status) {
        ContentValues values = new ContentValues();

        values.put("offer_id", offer.getOfferId());
        values.put("title", offer.getTitle());
        values.put("headline", offer.getHeadline());
        values.put("description", offer.getDescription());
        values.put("call_to_action", offer.getCallToAction());
        values.put("campaign_url", offer.getCampaignUrl());
        values.put("compensation_amount", offer.getCompensationAmount());
        values.put("compensation_currency_code", offer.getCompensationCurrencyCode());
        MemberCpiStatus memberOfferStatus = offer.getMemberCpiStatus();
        // Enum-like values are stored as their toString() text, or as NULL when absent.
        // cursorToOffer parses that text back and leaves the field unset when it reads NULL.
        values.put("member_offer_status", memberOfferStatus != null ? memberOfferStatus.toString() : null);
        values.put("status", status == null ? null : status.toString());
        AppStatus appStatus = offer.getAppStatus();
        values.put("app_status", appStatus != null ? appStatus.toString() : null);
        values.put("updated_time", offer.getUpdatedTime());
        values.put("package_id", offer.getAndroidPackageId());
        values.put("minimum_android_version", offer.getMinimumAndroidVersion());
        values.put("app_size", offer.getAppSize());
        values.put("app_rating", offer.getAppRating());
        // Booleans are written as 1 or 0. cursorToOffer treats only 1 as true for these columns.
        values.put("user_hidden", offer.getUserHiddenStatus() ? 1 : 0);
        values.put("logo_url", offer.getLogoUrl());
        // This column takes the value from isPlayStoreCampaign as-is instead of mapping it to 1/0.
        // It is read back with > 0, not == 1.
        values.put("is_google_ps_campaign", offer.isPlayStoreCampaign());
        values.put("has_cpe_offers", offer.hasCpeOffers() ? 1 : 0);
        values.put("max_compensation", offer.getMaxCompensation());
        values.put("earned_compensation", offer.getEarnedCompensation());
        values.put("max_incentive_string", offer.getMaxIncentiveString());
        values.put("is_retargeting", offer.isRetargeting() ? 1 : 0);
        values.put("sliding_window_completes", offer.getSlidingWindowCompletes());
        values.put("campaign_id", offer.getCampaignId());
        values.put("app_reminder_hidden", offer.getAppReminderHidden() ? 1 : 0);
        values.put("source", offer.getSource());
        MemberCampaignStatus memberCampaignStatus = offer.getMemberCampaignStatus();
        values.put("campaign_status", memberCampaignStatus == null ? null : memberCampaignStatus.toString());

        database.insert("offers", null,
                values);
        // The cursor is opened before the children are saved but read only afterwards. That is
        // fine, because the offers row itself does not change in between.
        Cursor cursor = database.query("offers",
                allOfferColumns, "offer_id = ?",
                new String[] {String.valueOf(offer.getOfferId())}, null, null, null);

        if (offer.getCpeList() != null) {
            for (CpeOffer cpeOffer : offer.getCpeList()) {
                saveCpeOffer(cpeOffer, offer.getOfferId());
            }
            // The caller's Offer gets its list replaced with the rows as stored, ordered by
            // sort_order. After the call, that list reflects the database rather than the input
            // order.
            offer.setCpeList(getAllCpeOffersByCpiOfferId(offer.getOfferId()));
        }

        Offer newOffer;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // cursorToOffer loads the children again when has_cpe_offers is 1, so the returned
            // copy carries its own list.
            newOffer = cursorToOffer(cursor);
        } else {
            Log.d(TAG, "Can't find offer that was just saved: " + offer.getTitle());
            newOffer = null;
        }
        cursor.close();

        return newOffer;
    }

    /**
     * The row is keyed by the parent id passed in, not by anything inside the CpeOffer. The same
     * CPE id may therefore be stored once under each of several parents. Returns the row read back
     * by that pair, or null.
     */
    public CpeOffer saveCpeOffer(CpeOffer cpeOffer, String cpiOfferId) {
        ContentValues cpeValues = new ContentValues();

        cpeValues.put("cpi_offer_id", cpiOfferId);
        cpeValues.put("cpe_offer_id", cpeOffer.getOfferId());
        cpeValues.put("directive", cpeOffer.getDirective());
        cpeValues.put("status_display", cpeOffer.getStatusDisplay());
        // The CPE status must be set, because toString() is called on it. It is read back through
        // MemberCpeStatus.getEnumConstant.
        cpeValues.put("status", cpeOffer.getStatus().toString());
        cpeValues.put("compensation", cpeOffer.getCompensation());
        cpeValues.put("sort_order", cpeOffer.getSortOrder());
        cpeValues.put("sort_order", cpeOffer.getSortOrder());
        cpeValues.put("percentage_complete", cpeOffer.getPercentageComplete());
        cpeValues.put("directive_completed", cpeOffer.getDirectiveCompleted());
        cpeValues.put("compensation_unit_bytes", cpeOffer.getCompensationUnitBytes());
        cpeValues.put("max_compensation_units", cpeOffer.getMaxPeriodCompensationUnits());
        cpeValues.put("period_length", cpeOffer.getPeriodLength());

        database.insert("cpe_offers", null,
                cpeValues);

        // Matches on both key parts, so a CPE id that is shared by two parents reads back the row
        // for this parent.
        String offerClause = "cpi_offer_id = ?";
        offerClause += " AND cpe_offer_id = ?";

        Cursor cursor = database.query("cpe_offers",
                allCpeOfferColumns, offerClause,
                new String[] {String.valueOf(cpiOfferId), String.valueOf(cpeOffer.getOfferId())}, null, null, null);

        CpeOffer newCpeOffer;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            newCpeOffer = cursorToCpeOffer(cursor);
        } else {
            Log.d(TAG, "Can't find offer that was just saved: " + cpeOffer.getOfferId());
            newCpeOffer = null;
        }
        cursor.close();

        return newCpeOffer;
    }

    public List<Offer> saveOffers(List<Offer> offers, OfferStatus status) {
        return saveOffers(offers, status, false);
    }

    /**
     * Saves each offer in input order and collects what saveOffer returns, which may include
     * nulls. When skipEnded is true, ended offers are left out entirely. For example, [A ended, B]
     * gives [B as read back], so result positions need not match input positions.
     */
    public List<Offer> saveOffers(List<Offer> offers, OfferStatus status, Boolean skipEnded) {
        List<Offer> savedOffers = new ArrayList<>();
        for (Offer offer : offers) {
            if (skipEnded && offer.isEnded()) continue;
            savedOffers.add(saveOffer(offer, status));
        }
        return savedOffers;
    }

    /**
     * Overwrites only the columns listed below. Title, description, package_id, logo_url,
     * max_compensation and the other columns keep their stored values. Status changes only when a
     * status is passed. The other values here are written even when null, which clears them. If no
     * offers row has this id, the update changes nothing, the method returns null, and CPE rows
     * may still be inserted.
     */
    public Offer updateOffer(Offer offer, OfferStatus status) {
        String offerId = offer.getOfferId();
        ContentValues args = new ContentValues();

        if (status != null) {
            args.put("status", status.toString());
        }
        args.put("campaign_url", offer.getCampaignUrl());

        MemberCpiStatus memberOfferStatus = offer.getMemberCpiStatus();
        args.put("member_offer_status", memberOfferStatus != null ? memberOfferStatus.toString() : null);

        AppStatus appStatus = offer.getAppStatus();
        args.put("app_status", appStatus != null ? appStatus.toString() : null);

        args.put("user_hidden", offer.getUserHiddenStatus() ? 1 : 0);

        Double earnedCompensation = offer.getEarnedCompensation();
        args.put("earned_compensation", earnedCompensation);

        MemberCampaignStatus memberCampaignStatus = offer.getMemberCampaignStatus();
        args.put("campaign_status", memberCampaignStatus == null ? null : memberCampaignStatus.toString());

        Double cpiCompensation = offer.getCompensationAmount();
        args.put("compensation_amount", cpiCompensation);

        String currencyCode = offer.getCompensationCurrencyCode();
        args.put("compensation_currency_code", currencyCode);

        args.put("is_retargeting", offer.isRetargeting() ? 1 : 0);

        Integer slidingWindowCompletes = offer.getSlidingWindowCompletes();
        args.put("sliding_window_completes", slidingWindowCompletes);

        String campaignId = offer.getCampaignId();
        args.put("campaign_id", campaignId);

        args.put("app_reminder_hidden", offer.getAppReminderHidden() ? 1 : 0);

        Log.d(TAG, offerId);

        String whereClause = "offer_id= ?";
        database.update("offers", args, whereClause, new String[] {String.valueOf(offerId)});

        // CPE rows are touched only when the flag is set and a list is present. With the flag off,
        // the stored children are left exactly as they are.
        if (offer.hasCpeOffers() && offer.getCpeList() != null) {
            for (CpeOffer cpeOffer : offer.getCpeList()) {
                ContentValues cpeArgs = new ContentValues();

                cpeArgs.put("cpi_offer_id", offerId);

                String cpeOfferId = cpeOffer.getOfferId();
                cpeArgs.put("cpe_offer_id", cpeOfferId);

                String directive = cpeOffer.getDirective();
                cpeArgs.put("directive", directive);

                Double compensation = cpeOffer.getCompensation();
                cpeArgs.put("compensation", compensation);

                Integer sortOrder = cpeOffer.getSortOrder();
                cpeArgs.put("sort_order", sortOrder);

                String statusDisplay = cpeOffer.getStatusDisplay();
                cpeArgs.put("status_display", statusDisplay);

                // As in saveCpeOffer, the CPE status must be non-null here.
                cpeArgs.put("status", cpeOffer.getStatus().toString());

                Double percentageComplete = cpeOffer.getPercentageComplete();
                if (percentageComplete != null) {
                    cpeArgs.put("percentage_complete", percentageComplete);
                }

                String directiveCompleted = cpeOffer.getDirectiveCompleted();
                cpeArgs.put("directive_completed", directiveCompleted);
                // An existing row is updated in place, so any column not put here keeps its
                // stored value. A missing row is inserted, and those columns take their defaults.
                // That covers percentage_complete when null, compensation_unit_bytes,
                // max_compensation_units and period_length.
                int updatedRows = database.update("cpe_offers", cpeArgs,
                        "cpi_offer_id = ? AND cpe_offer_id = ?",
                        new String[] {String.valueOf(offerId), String.valueOf(cpeOfferId)});
                // Update-then-insert acts as an upsert keyed by the pair. For example, a CPE id
                // that appears for the first time updates 0 rows and is therefore inserted.
                if (updatedRows == 0) {
                    database.insert("cpe_offers", null, cpeArgs);
                }
            }
        }

        // Reads the offer back after both the offer update and the CPE writes, so the result shows
        // the state after the update.
        return getOfferByOfferId(offerId);
    }

    /**
     * Deletes only from offers and returns the number of rows removed. This method issues no
     * delete on cpe_offers; deleteCPEOffer removes those rows one pair at a time.
     */
    public int deleteCPIOffer(String offerId) {
        return database.delete("offers",
                "offer_id = ?",
                new String[] {String.valueOf(offerId)});
    }

    public int deleteCPEOffer(String cpiOfferId, String cpeOfferId) {
        String offerClause = "cpi_offer_id = ?";
        offerClause += " AND cpe_offer_id = ?";

        return database.delete("cpe_offers",
                offerClause,
                new String[] {String.valueOf(cpiOfferId), String.valueOf(cpeOfferId)});
    }

    /**
     * An empty result leaves the cursor after the last row, so the method returns null. If several
     * rows share the id, the first row returned wins.
     */
    public Offer getOfferByOfferId(String offerId) {
        Cursor cursor = database.query("offers",
                allOfferColumns, "offer_id = ?",
                new String[] {String.valueOf(offerId)}, null, null, null);
        cursor.moveToFirst();
        Offer offer = null;
        if (!cursor.isAfterLast()) {
            offer = cursorToOffer(cursor);
        }
        cursor.close();
        return offer;
    }

    /**
     * Filters on cpe_offer_id alone. If that id is stored under more than one parent, the row
     * returned is whichever one SQLite yields first, because no ordering is given.
     * getCpeOfferByIds avoids this.
     */
    public CpeOffer getCpeOfferById(String offerId) {
        Cursor cursor = database.query("cpe_offers",
                allCpeOfferColumns, "cpe_offer_id = ?",
                new String[] {offerId}, null, null, null);
        try {
            if(!cursor.moveToFirst() || cursor.isAfterLast()) {
                return null;
            }
            return cursorToCpeOffer(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The bind arguments go in placeholder order, cpe id first and then cpi id, which is the
     * reverse of the parameter order.
     */
    public CpeOffer getCpeOfferByIds(String cpiOfferId, String cpeOfferId) {
        Cursor cursor = database.query("cpe_offers",
                allCpeOfferColumns, "cpe_offer_id = ?" +
                        " AND cpi_offer_id = ?",
                new String[] {cpeOfferId, cpiOfferId}, null, null, null);
        try {
            if(!cursor.moveToFirst() || cursor.isAfterLast()) {
                return null;
            }
            return cursorToCpeOffer(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Rows come back in no specified order. Each offer with has_cpe_offers set costs one extra
     * query for its children.
     */
    public List<Offer> getAllOffers() {
        List<Offer> offers = new ArrayList<>();

        Cursor cursor = database.query("offers",
                allOfferColumns, null, null, null, null,null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Offer offer = cursorToOffer(cursor);
            offers.add(offer);
            cursor.moveToNext();
        }
        cursor.close();
        return offers;
    }

    public List<Offer> getAllOffersByStatus(OfferStatus offerStatus) {
        // Newest updated_time first is the default ordering.
        String sortString = "updated_time";
        return getAllOffersByStatus(offerStatus, sortString);
    }

    /**
     * The ORDER BY text is appended to the selection, so sortString must be a valid column
     * expression, and DESC is always added after it. The status is compared with its toString()
     * text, which is how saveOffer and updateOffer store it.
     */
    public List<Offer> getAllOffersByStatus(OfferStatus offerStatus, String sortString) {
        List<Offer> offers = new ArrayList<>();
        List<Offer> offersToMoveToInProgressTab = new ArrayList<>();


        Cursor cursor = database.query("offers",
                allOfferColumns, "status = '" + offerStatus.toString() + "'" + " ORDER BY " + sortString + " DESC", null, null, null,
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Offer offer = cursorToOffer(cursor);
            // Looked up for every row, whatever status is being listed, although only the ALL case
            // uses the result.
            Boolean isInstalled = alraRelApplication.isOfferPackageInstalled(offer);

            // Offers marked as started whose app is already installed move to the in-progress tab
            if(OfferStatus.ALL.equals(offerStatus) && MemberCpiStatus.STARTED.equals(offer.getMemberCpiStatus()) && isInstalled) {
                offersToMoveToInProgressTab.add(offer);
            } else {
                offers.add(offer);
            }

            cursor.moveToNext();
        }

        cursor.close();

        // Runs only after the cursor is closed, so rows are not rewritten while they are still
        // being read. Each call also re-reads the offer, and that result is discarded here.
        for(Offer offer : offersToMoveToInProgressTab) {
            updateOffer(offer, OfferStatus.STARTED);
        }

        // If any offers were moved, reload the promoted widget
        if(offersToMoveToInProgressTab.size() > 0) {
            // Reloads the widget once per listing, and only when at least one offer moved.
            alraRelApplication.getPromotedAppWidgetHelper().loadPromotedOffers();
        }

        return offers;
    }

    public List<CpeOffer> getAllCpeOffersByCpiOfferId(String cpiOfferId) {
        List<CpeOffer> cpeOfferList = new ArrayList<>();

        // ORDER BY is carried inside the selection text, which gives ascending sort_order, the
        // order CPE lists use throughout.
        String wherePhrase = "cpi_offer_id = ? ORDER BY sort_order";

        Cursor cursor = database.query("cpe_offers",
                allCpeOfferColumns, wherePhrase, new String[] {String.valueOf(cpiOfferId)}, null, null,
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CpeOffer cpeOffer = cursorToCpeOffer(cursor);
            cpeOfferList.add(cpeOffer);
            cursor.moveToNext();
        }

        cursor.close();

        return cpeOfferList;
    }

    public List<Offer> getOffersByPackageId(String packageId) {
        List<Offer> offers = new ArrayList<>();
        // Highest max_compensation comes first among the offers that share this package.
        String wherePhrase = "package_id = ? ORDER BY " +
                "max_compensation DESC";

        Cursor cursor = database.query("offers",
                allOfferColumns, wherePhrase, new String[] {String.valueOf(packageId)}, null, null,
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Offer offer = cursorToOffer(cursor);
            offers.add(offer);
            cursor.moveToNext();
        }

        cursor.close();

        return offers;
    }

    public int getNumberOfCompletedOffers() {
        // Counts by loading the full COMPLETED list, including CPE children and an
        // installed-package check per row. The move branch applies only to ALL, so the count
        // equals the number of rows with status COMPLETED.
        List<Offer> completedOffers = getAllOffersByStatus(OfferStatus.COMPLETED);
        return completedOffers.size();
    }

    /**
     * Empties both offer tables. calendarized_offers_table is not touched; clearCalendarizedData
     * handles that table.
     */
    public void clearAllOffers() {
        database.delete("offers", null, null);
        database.delete("cpe_offers", null, null);
    }

    /**
     * Reads by position, so each index must match the position of its column in allOfferColumns.
     */
    private Offer cursorToOffer(Cursor cursor) {
        Offer offer = new Offer();
        offer.setOfferId(cursor.getString(0));
        offer.setTitle(cursor.getString(1));
        offer.setHeadline(cursor.getString(2));
        offer.setDescription(cursor.getString(3));
        offer.setCallToAction(cursor.getString(4));
        offer.setCampaignUrl(cursor.getString(5));
        offer.setCompensationAmount(cursor.getDouble(6));
        offer.setCompensationCurrencyCode(cursor.getString(7));
        String memberOfferStatusString = cursor.getString(8);
        if(memberOfferStatusString != null) {
            // Parsed with valueOf, while the other status columns go through getEnumConstant. The
            // stored text must therefore be accepted by valueOf.
            offer.setMemberCpiStatus(MemberCpiStatus.valueOf(memberOfferStatusString));
        }
        String offerStatus = cursor.getString(9);
        // A blank or NULL status leaves the offer's status unset.
        if (!Strings.isBlank(offerStatus)) {
            offer.setStatus(OfferStatus.getEnumConstant(offerStatus));
        }
        String appStatusString = cursor.getString(10);
        if (appStatusString != null) {
            offer.setAppStatus(AppStatus.getEnumConstant(appStatusString));
        }
        offer.setUpdatedTime(cursor.getLong(11));
        offer.setAndroidPackageId(cursor.getString(12));
        offer.setMinimumAndroidVersion(cursor.getString(13));
        offer.setAppSize(cursor.getString(14));
        offer.setAppRating(cursor.getDouble(15));
        // Only the value 1 counts as true. Any other stored integer reads as false.
        offer.setUserHiddenStatus(cursor.getInt(16) == 1);
        offer.setLogoUrl(cursor.getString(17));
        offer.setPlayStoreCampaign(cursor.getInt(18) > 0);
        offer.setHasCpeOffers(cursor.getInt(19) == 1);
        offer.setMaxCompensation(cursor.getDouble(20));
        offer.setEarnedCompensation(cursor.getDouble(21));
        String memberCampaignStatusString = cursor.getString(22);
        if(memberCampaignStatusString != null) {
            offer.setMemberCampaignStatus(MemberCampaignStatus.getEnumConstant(memberCampaignStatusString));
        }
        offer.setMaxIncentiveString(cursor.getString(23));
        offer.setIsRetargeting(cursor.getInt(24) == 1);
        offer.setSlidingWindowCompletes(cursor.getInt(25));
        offer.setCampaignId(cursor.getString(26));
        offer.setAppReminderHidden(cursor.getInt(27) == 1);
        offer.setSource(cursor.getString(28));

        // Pre-load CPE offer data
        if(offer.hasCpeOffers()) {
            // Costs one more query on cpe_offers for every offer that has the flag. Offers without
            // the flag keep whatever list a new Offer starts with.
            offer.setCpeList(getAllCpeOffersByCpiOfferId(offer.getOfferId()));
        }

        return offer;
    }

    /**
     * The returned CpeOffer does not carry its parent id, because index 0 is never read. A NULL
     * status leaves the status unset.
     */
    private CpeOffer cursorToCpeOffer(Cursor cursor) {
        CpeOffer cpeOffer = new CpeOffer();
        cpeOffer.setOfferId(cursor.getString(1));
        cpeOffer.setDirective(cursor.getString(2));
        cpeOffer.setStatusDisplay(cursor.getString(3));
        String memberCpeStatusString = cursor.getString(4);
        if(memberCpeStatusString != null) {
            cpeOffer.setStatus(MemberCpeStatus.getEnumConstant(memberCpeStatusString));
        }
        cpeOffer.setCompensation(cursor.getDouble(5));
        cpeOffer.setSortOrder(cursor.getInt(6));
        cpeOffer.setPercentageComplete(cursor.getDouble(7));
        cpeOffer.setDirectiveCompleted(cursor.getString(8));
        cpeOffer.setCompensationUnitBytes(cursor.getInt(9));
        cpeOffer.setMaxPeriodCompensationUnits(cursor.getInt(10));
        cpeOffer.setPeriodLength(cursor.getInt(11));
        return cpeOffer;
    }

    public void saveCalendarizedOfferData(List<CalendarizedOfferDatum> offerData){
        // Inserts each datum in list order. It does not clear the table first, so replacing the
        // data means calling clearCalendarizedData before this.
        for (CalendarizedOfferDatum offerDatum: offerData){
            saveCalendarizedOfferDatum(offerDatum);
        }
    }

    /**
     * A plain insert, with no update path. Timestamps are epoch milliseconds, which the queries
     * below compare against System.currentTimeMillis().
     */
    public void saveCalendarizedOfferDatum(CalendarizedOfferDatum offerDatum){
        ContentValues values = new ContentValues();

        values.put("campaign_id", offerDatum.getCampaignId());
        values.put("offer_id", offerDatum.getOfferId());
        values.put("client_utc_epoch_unlock_timestamp", offerDatum.getClientEpochUTCUnlockTimestamp());
        values.put("compensation_amount", offerDatum.getCompensationAmount());
        values.put("complete", offerDatum.isComplete() ? 1:0);
        values.put("percentage_complete", offerDatum.getPercentageComplete());
        values.put("data_usage_cap_per_day", offerDatum.getDataUsageCapPerDay());
        values.put("timer_text_override", offerDatum.getTimerTextOverride());
        values.put("timestamp_end", offerDatum.getClientEpochUTCTimestampEnd());
        values.put("can_complete_any_time", offerDatum.canCompleteAnyTime() ? 1:0);
        values.put("title", offerDatum.getTitle());
        values.put("logo_url", offerDatum.getLogoUrl());
        values.put("package_id", offerDatum.getPackageId());
        values.put("cpo_directive", offerDatum.getCpoDirective());
        values.put("data_usage_at_load_time", offerDatum.getDataUsageAtLoadTime());

        database.insert("calendarized_offers_table", null, values);
    }



    public void clearCalendarizedData(){
        // Clear the calendarized table
        database.delete("calendarized_offers_table", null, null);
    }

    public List<CalendarizedOfferDatum> getCalendarizedOfferData(){
        // Joda minusDays steps back one calendar day in the default time zone. Across a
        // daylight-saving change, the window is therefore 23 or 25 hours rather than exactly
        // 86,400,000 ms.
        long startBoundary = new DateTime(System.currentTimeMillis()).minusDays(1).getMillis();
        // Start boundary is one day before now
        return getCalendarizedOfferData(startBoundary);
    }

    /**
     * Returns rows whose unlock time is strictly after startDayBoundary, sorted by unlock time
     * ascending and then by campaign_id. For example, with a boundary of 5,000, a row at 5,000 is
     * excluded and a row at 5,001 is included.
     */
    public List<CalendarizedOfferDatum> getCalendarizedOfferData(long startDayBoundary) {
        List<CalendarizedOfferDatum> calendarizedOffers = new ArrayList<>();

        String startDayBoundaryString = String.valueOf(startDayBoundary);
        String startDayBoundaryFilter = "client_utc_epoch_unlock_timestamp > ? ";

        String sortString = "client_utc_epoch_unlock_timestamp ASC, campaign_id";

        // The SELECT order sets the indexes that cursorToCalendarizedOfferDatum reads: package_id
        // comes before title here, not in the order used for inserts. Both queries must keep this
        // column order.
        String query = "SELECT " +
                "campaign_id AS campaign_id, " +
                "offer_id AS offer_id, " +
                "client_utc_epoch_unlock_timestamp AS client_utc_epoch_unlock_timestamp, " +
                "compensation_amount AS compensation_amount, " +
                "complete AS complete, " +
                "percentage_complete AS percentage_complete, " +
                "data_usage_cap_per_day AS data_usage_cap_per_day, " +
                "timer_text_override AS timer_text_override, " +
                "timestamp_end AS timestamp_end, " +
                "can_complete_any_time AS can_complete_any_time, " +
                "package_id AS package_id, " +
                "title AS title, " +
                "logo_url AS logo_url, " +
                "cpo_directive AS cpo_directive, " +
                "data_usage_at_load_time AS data_usage_at_load_time " +

                " FROM calendarized_offers_table" +

                " WHERE " + startDayBoundaryFilter +

                " ORDER BY " + sortString + " ;";
        Cursor cursor = database.rawQuery(query, new String[]{startDayBoundaryString});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CalendarizedOfferDatum offer = cursorToCalendarizedOfferDatum(cursor);
            calendarizedOffers.add(offer);
            cursor.moveToNext();
        }
        cursor.close();
        return calendarizedOffers;
    }

    /**
     * Returns unlocks strictly between one day ago and now, with the same sorting as
     * getCalendarizedOfferData. For example, with now at 100,000,000 and a boundary 86,400,000
     * earlier (13,600,000), a row at 13,600,000 or at 100,000,000 is excluded.
     */
    public List<CalendarizedOfferDatum> getItemsUnlockedInLastDay(){
        List<CalendarizedOfferDatum> calendarizedOffers = new ArrayList<>();

        // One day before now
        String startDayBoundaryString = String.valueOf(new DateTime(System.currentTimeMillis()).minusDays(1).getMillis());
        // Now
        String endDayBoundaryString = String.valueOf(System.currentTimeMillis());

        // Unlocks between one day ago and now
        String startDayBoundaryFilter = "client_utc_epoch_unlock_timestamp > ? ";
        // The current time is read a second time here, after the start boundary was computed, so
        // the window can exceed one day by the time between the two reads.
        String endDayBoundaryFilter = "client_utc_epoch_unlock_timestamp < ? ";

        String sortString = "client_utc_epoch_unlock_timestamp ASC, campaign_id";


        String query = "SELECT " +
                "campaign_id AS campaign_id, " +
                "offer_id AS offer_id, " +
                "client_utc_epoch_unlock_timestamp AS client_utc_epoch_unlock_timestamp, " +
                "compensation_amount AS compensation_amount, " +
                "complete AS complete, " +
                "percentage_complete AS percentage_complete, " +
                "data_usage_cap_per_day AS data_usage_cap_per_day, " +
                "timer_text_override AS timer_text_override, " +
                "timestamp_end AS timestamp_end, " +
                "can_complete_any_time AS can_complete_any_time, " +
                "package_id AS package_id, " +
                "title AS title, " +
                "logo_url AS logo_url, " +
                "cpo_directive AS cpo_directive, " +
                "data_usage_at_load_time AS data_usage_at_load_time " +

                " FROM calendarized_offers_table" +

                " WHERE " + startDayBoundaryFilter + " AND " + endDayBoundaryFilter +

                " ORDER BY " + sortString + " ;";
        Cursor cursor = database.rawQuery(query, new String[]{startDayBoundaryString, endDayBoundaryString});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final CalendarizedOfferDatum offer = cursorToCalendarizedOfferDatum(cursor);
            calendarizedOffers.add(offer);
            cursor.moveToNext();
        }
        cursor.close();
        return calendarizedOffers;
    }

    /**
     * Reads by position in the column order of the two SELECTs above, not in the table's column
     * order. The percentage is read with getInt, so only the whole-number part of a stored
     * fraction comes back.
     */
    public CalendarizedOfferDatum cursorToCalendarizedOfferDatum(Cursor cursor) {
        CalendarizedOfferDatum offerDatum = new CalendarizedOfferDatum();
        offerDatum.setCampaignId(cursor.getString(0));
        offerDatum.setOfferId(cursor.getString(1));
        offerDatum.setClientEpochUTCUnlockTimestamp(cursor.getLong(2));
        offerDatum.setCompensationAmount(cursor.getDouble(3));
        offerDatum.setComplete(cursor.getInt(4) > 0);
        offerDatum.setPercentageComplete(cursor.getInt(5));
        offerDatum.setDataUsageCapPerDay(cursor.getDouble(6));
        offerDatum.setTimerTextOverride(cursor.getString(7));
        offerDatum.setClientUTCEpochTimestampEnd(cursor.getLong(8));
        offerDatum.setCanCompleteAnyTime(cursor.getInt(9) == 1);
        offerDatum.setPackageId(cursor.getString(10));
        offerDatum.setTitle(cursor.getString(11));
        offerDatum.setLogo(cursor.getString(12));
        offerDatum.setCpoDirective(cursor.getString(13));
        offerDatum.setDataUsageAtLoadTime(cursor.getDouble(14));
        return offerDatum;
    }

    /**
     * Sets complete on every calendarized row with this offer_id, across all of its unlock times.
     * The true value is stored as 1, and the reader checks > 0.
     */
    public void completedCalendarizedOffer(String offerId){
        ContentValues args = new ContentValues();

        String whereClause = "offer_id= ?";
        args.put("complete", true);

        database.update("calendarized_offers_table", args, whereClause, new String[] {String.valueOf(offerId)});
    }

    /**
     * App engagement suggestions (reminders to use a started offer's app), kept in memory for the
     * process. Nothing in this version fetches them (get_app_engagement_suggestions has no
     * caller), so the list starts empty.
     */
    private final List<AppEngagementSuggestion> appEngagementSuggestions = new ArrayList<>();

    /**
     * The member's suggestions whose start time (in seconds) lies in [startCutoff, endCutoff].
     */
    public synchronized List<AppEngagementSuggestion> getAppEngagementSuggestionsForMember(String memberId, long startCutoff, long endCutoff) {
        // Both cutoffs are inclusive. For example, with cutoffs 100 and 200, a start of 200
        // matches and a start of 201 does not. A null memberId or a null start never matches.
        List<AppEngagementSuggestion> found = new ArrayList<>();
        for (AppEngagementSuggestion suggestion : appEngagementSuggestions) {
            Integer start = suggestion.getTimestampStart();
            if (memberId != null && memberId.equals(suggestion.getMemberId()) && start != null
                    && start >= startCutoff && start <= endCutoff) {
                found.add(suggestion);
            }
        }
        return found;
    }

    /**
     * As getAppEngagementSuggestionsForMember, for the given offers only.
     */
    public synchronized List<AppEngagementSuggestion> getAppEngagementSuggestionsForMemberOffers(String memberId, List<Offer> offers, long startCutoff, long endCutoff) {
        // A suggestion matches when either its own offer id or its primary offer id belongs to one
        // of the given offers.
        List<String> offerIds = new ArrayList<>();
        for (Offer offer : offers) {
            offerIds.add(offer.getOfferId());
        }
        List<AppEngagementSuggestion> found = new ArrayList<>();
        // Calls the other synchronized method on the same instance. Java monitors are reentrant,
        // so holding the lock here does not block.
        for (AppEngagementSuggestion suggestion : getAppEngagementSuggestionsForMember(memberId, startCutoff, endCutoff)) {
            if (offerIds.contains(suggestion.getOfferId()) || offerIds.contains(suggestion.getPrimaryOfferId())) {
                found.add(suggestion);
            }
        }
        return found;
    }

    /**
     * Removes only the first element equal to the argument, compared with equals.
     */
    public synchronized void deleteAppEngagementSuggestion(AppEngagementSuggestion suggestion) {
        appEngagementSuggestions.remove(suggestion);
    }

    /**
     * Drops the suggestions that ended before the cutoff (in seconds).
     */
    public synchronized void deleteOldAppEngagementSuggestions(long cutoff) {
        // Iterator.remove is used so that removing while looping does not throw
        // ConcurrentModificationException.
        java.util.Iterator<AppEngagementSuggestion> iterator = appEngagementSuggestions.iterator();
        while (iterator.hasNext()) {
            Integer end = iterator.next().getTimestampEnd();
            // The cutoff is exclusive and null ends are kept. For example, with a cutoff of 1,000,
            // an end of 999 is dropped and an end of 1,000 stays.
            if (end != null && end < cutoff) {
                iterator.remove();
            }
        }
    }
}
