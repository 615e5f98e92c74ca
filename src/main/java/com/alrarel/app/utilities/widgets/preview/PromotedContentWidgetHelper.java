package com.alrarel.app.utilities.widgets.preview;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.GetOffersManager;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Caches the offer ids shown by the preview widget in shared preferences and turns cached ids into
 * widget items. loadPromotedOffers writes two JSON id lists, the top unstarted offers and all
 * started ones, then stamps the cache time and broadcasts a widget update. refreshPromotedOffers
 * runs on a worker thread; it fetches offers again when asked manually or after two hours, and
 * otherwise just redraws. Readers such as the in-progress grid call getPromotedOfferIdsFromCache
 * and getPromotedContentWidgetItem, and report ids missing from the database through the counter
 * methods.
 */
public class PromotedContentWidgetHelper {

    public static String TAG = "PromotedContentWidgetHelper";
    /**
     * Two hours is 1000 * 60 * 60 * 2 = 7,200,000 ms, the cache age after which
     * refreshPromotedOffers fetches again.
     */
    private static final long TWO_HOURS_IN_MILLI = 1000 * 60 * 60 * 2;

    /**
     * Caps the unstarted offers that are cached and every id list read back from the cache.
     */
    private static final int NUM_OFFERS_IN_ROW = 4;

    private SharedPreferences sharedPreferences;
    private AlraRelApplication alraRelApplication;
    private GetOffersManager getOffersManager;

    public PromotedContentWidgetHelper(AlraRelApplication controller) {
        alraRelApplication = controller;
        sharedPreferences = alraRelApplication.getSharedPreferences();
        getOffersManager = alraRelApplication.getGetOffersManager();
    }

    private void getOffers() {
        getOffersManager.getOffers(null, true);
    }

    public void loadPromotedOffers() {
        loadUnstartedPromotedOffers();
        loadInProgressOffers();
        // The cache time is stamped only after both lists are written, and refreshPromotedOffers
        // compares against it.
        alraRelApplication.getSharedPreferences().edit().putLong(
                SharedPreferenceManager.personalizedPrefKey(
                        "com.alrarel.appnew_widget_promoted_cache_time"),
                        System.currentTimeMillis()).apply();

        updateWidget();
    }

    public void loadUnstartedPromotedOffers() {
        List<Offer> topRevTransOffers = alraRelApplication.getOfferDataSource().
                getAllOffersByStatus(OfferStatus.ALL, "max_compensation");
        List<String> offerIdList = new ArrayList<String>();

        // Keeps only the first four ids in the order the data source returns them; for example, 6
        // offers give 4 ids and 2 offers give 2.
        for (int i = 0; i < Math.min(NUM_OFFERS_IN_ROW, topRevTransOffers.size()); i++) {
            offerIdList.add(topRevTransOffers.get(i).getOfferId());
        }
        // Stored as JSON array text, which offerIdsStringToArray parses back.
        String offerIdsStr = (new JSONArray(offerIdList)).toString();

        alraRelApplication.getSharedPreferences().edit().putString(
                SharedPreferenceManager.personalizedPrefKey(
                        "com.alrarel.appcached_promoted_apps"), offerIdsStr).apply();
        // The counter reports the size of the full list, which can be larger than the number of
        // ids cached.
        alraRelApplication.getAlraRelClient().count(
                alraRelApplication.getString(R.string.k2_promoted_content_for_widget),
                alraRelApplication.getString(R.string.k3_widget_promoted_content_updated),
                topRevTransOffers.size());
    }

    public void loadInProgressOffers() {
        List<Offer> inProgressOffers = alraRelApplication.getOfferDataSource().
                getAllOffersByStatus(OfferStatus.STARTED);
        List<String> offerIdList = new ArrayList<String>();

        // Unlike the unstarted list, every started offer id is stored here; the cap is applied
        // only when the ids are read back.
        for (Offer offer : inProgressOffers) {
            offerIdList.add(offer.getOfferId());
        }

        String inProgressOfferIdsStr = (new JSONArray(offerIdList)).toString();

        alraRelApplication.getSharedPreferences().edit().putString(
                SharedPreferenceManager.personalizedPrefKey(
                        "com.alrarel.app.cached_in_progress_offer_ids"),
                        inProgressOfferIdsStr).apply();
        alraRelApplication.getAlraRelClient().count(
                alraRelApplication.getString(R.string.k2_promoted_content_for_widget),
                alraRelApplication.getString(R.string.k3_widget_in_progress_promoted_content_updated),
                inProgressOffers.size());
    }

    public void refreshPromotedOffers(final boolean manualRefreshOffers) {
        ThreadPoolUtils.createWorkerTask("refresh_promoted_offers_cache", new Runnable() {
            @Override
            public void run() {
                // Without a stored member id and auth token, nothing is fetched or redrawn.
                String memberId = sharedPreferences.getString("com.alrarel.app.id", "");
                String authToken = sharedPreferences.getString("com.alrarel.app.auth_token", "");

                if (Strings.isBlank(memberId) || Strings.isBlank(authToken)) {
                    return;
                }

                long lastTimeCached = sharedPreferences.getLong(
                        SharedPreferenceManager.personalizedPrefKey(
                                "com.alrarel.appnew_widget_promoted_cache_time"), 0);

                // A missing cache time reads as 0, so the first refresh always fetches. For
                // example, a cache written 90 minutes ago is 5,400,000 ms old, under two hours, so
                // only a redraw is sent.
                if (manualRefreshOffers || System.currentTimeMillis() - lastTimeCached
                        >= TWO_HOURS_IN_MILLI) {
                    getOffers();
                } else {
                    updateWidget();
                }
            }
        });

    }

    public void clearOffersCache() {
        // Both lists are set to empty strings in one edit, and the widget is redrawn at once.
        alraRelApplication.getSharedPreferences().edit().putString(
                "com.alrarel.appcached_promoted_apps", "").putString(
                "com.alrarel.app.cached_in_progress_offer_ids", "").apply();
        updateWidget();
    }

    private void updateWidget() {
        int[] widgetIds;
        // Unlike PreviewWidgetHelper.updateWidget, this broadcasts immediately, with no delay or
        // cancelling.
        Intent updateIntent = new Intent(alraRelApplication, PreviewWidgetProvider.getPlaceholderClass());
        widgetIds = AppWidgetManager.getInstance(alraRelApplication)
                .getAppWidgetIds(new ComponentName(alraRelApplication, PreviewWidgetProvider.getPlaceholderClass()));
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        alraRelApplication.sendBroadcast(updateIntent);
    }

    public List<String> getPromotedOfferIdsFromCache(boolean progressOffers) {

        String offerIdsString = "";

        if (progressOffers) {
            offerIdsString = alraRelApplication.getSharedPreferences().getString(
                    SharedPreferenceManager.personalizedPrefKey(
                            "com.alrarel.app.cached_in_progress_offer_ids"), "");
        } else {
            offerIdsString = alraRelApplication.getSharedPreferences().getString(
                    SharedPreferenceManager.personalizedPrefKey(
                            "com.alrarel.appcached_promoted_apps"), "");
        }
        // A string shorter than NUM_OFFERS_IN_ROW characters counts as empty; for example, "[]" is
        // 2 characters, so an empty cached array returns an empty list without parsing.
        if (!Strings.isBlank(offerIdsString) && offerIdsString.length() >= NUM_OFFERS_IN_ROW) {
            return offerIdsStringToArray(offerIdsString);
        }
        return new ArrayList<String>();
    }

    public List<String> offerIdsStringToArray(String offerIdsString) {
        List<String> offerIdList = new ArrayList<String>();

        try {
            JSONArray jsonArray = new JSONArray(offerIdsString);

            // Takes at most the first four entries, so five ids give the first four. Malformed
            // JSON is swallowed, returning whatever was added before the error, or an empty list
            // if the text fails to parse at all.
            for (int i = 0; i < Math.min(NUM_OFFERS_IN_ROW, jsonArray.length()); i++) {
                offerIdList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {}

        return offerIdList;
    }

    public PromotedContentWidgetItem getPromotedContentWidgetItem(String offerId) {
        PromotedContentWidgetItem promotedContentWidgetItem = new PromotedContentWidgetItem();

        Offer offer = alraRelApplication.getOfferDataSource().getOfferByOfferId(offerId);

        // An id with no stored offer yields null, which callers treat as a cache miss.
        if (offer == null) {
            return null;
        }

        promotedContentWidgetItem.setAppIconURI(offer.getLogoUrl());
        promotedContentWidgetItem.setAppName(offer.getTitle());

        double possibleCompensation = offer.getMaxCompensation();
        String currencyCode = offer.getCompensationCurrencyCode();

        String compensationText = alraRelApplication.getCompensationString(
                (float) possibleCompensation, currencyCode);

        promotedContentWidgetItem.setEarnText(compensationText);
        promotedContentWidgetItem.setOfferId(offerId);

        promotedContentWidgetItem.setEarnedAmount(
                alraRelApplication.getCompensationString(offer.getEarnedCompensation(), currencyCode));

        // The percentage is the ratio of earned to maximum compensation times 100. A maximum of
        // zero or less gives 0.0 instead of dividing by zero.
        if (offer.getMaxCompensation() > 0) {
            promotedContentWidgetItem.setPercentageComplete(
                    offer.getEarnedCompensation() / offer.getMaxCompensation() * 100);
        } else {
            promotedContentWidgetItem.setPercentageComplete(0.0);
        }

        promotedContentWidgetItem.setPackageId(offer.getAndroidPackageId());

        return promotedContentWidgetItem;
    }

    public void fireCachedPromotedContentNotInDBCounter(String offerId, String placement) {
        // The offer id goes as the counter's third argument, so each miss names the offer.
        alraRelApplication.getAlraRelClient().count(placement,
                alraRelApplication.getString(R.string.k3_new_kraken_widget_promoted_content_cache_miss),
                offerId);
    }

    public void firePromotedContentUpdate(String placement, int numOffers) {
        // Unlike the counters in the load methods, this sends the offer count as a string.
        alraRelApplication.getAlraRelClient().count(
                placement,
                alraRelApplication.getString(R.string.k3_widget_promoted_content_updated),
                Integer.toString(numOffers));
    }

}
