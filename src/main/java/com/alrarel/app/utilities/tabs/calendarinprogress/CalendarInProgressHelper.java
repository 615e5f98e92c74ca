/*
 * Builds and maintains the card list for a calendar-style in-progress offers tab, and handles the
 * events around it. Stored calendarized offer data is filtered by per-day hidden flags and sorted
 * by offer weight. It then becomes a list with uninstalled apps' cards first, followed by
 * installed apps' cards grouped under an "unlocking soon" header and per-day date headers.
 * Day-based logic, including preference keys and the once-a-day push check, uses
 * utcEpochTimestampToLocalDayEpoch to map a timestamp to the instant of its local midnight. The
 * page fragment registered through setUp is shared state: most badge, refresh and completion
 * methods return early until it is set. Server responses replace the stored calendarized data and
 * trigger detail requests for duo offers, and an uninstall can queue an uninstall card and a
 * notification broadcast.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.Experiments;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.dialogs.CpeUninstallDialog;
import com.alrarel.app.utilities.DataUsageManager;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.offers.GetCalendarizedOfferData;
import com.alrarel.client.api.offers.GetCalendarizedOffersResponse;
import com.alrarel.client.api.offers.GetOfferDetail;
import com.alrarel.client.api.offers.GetOfferDetailResponse;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.CalendarizedInProgressHeader;
import com.alrarel.client.model.CalendarizedOfferDatum;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.InProgressOfferActionCard;
import com.alrarel.client.model.Offer;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarInProgressHelper {

    /**
     * Page fragment registered by setUp; it stays null until then, and the detail-request callback
     * in reportOfferDataUsageData uses it to show dialogs and refresh.
     */
    private CalendarInProgressPageFragment calendarInProgressPageFragement;
    /**
     * Application that supplies the data source, preferences, tabs manager and client; it is null
     * after the no-argument constructor until setAlrarelApplication runs.
     */
    AlraRelApplication alraRelApplication;

    /**
     * This constructor leaves the application unset. setAlrarelApplication must be called before any
     * method that uses it.
     */
    public CalendarInProgressHelper() {
    }

    public CalendarInProgressHelper(AlraRelApplication app){
        alraRelApplication = app;
    }

    /**
     * Shared formatter with no explicit time zone, so it formats and parses in the default zone.
     * It keeps only whole seconds, and Locale.US fixes the AM/PM markers so the text parses back.
     */
    private static final SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat("dd/MM/yyyy h:mm:ss a", Locale.US);

    //converts UTC epoch timestamp to local epoch timestamp for calendar day
    public long utcEpochTimestampToLocalDayEpoch(long utcEpochTimestamp) {
        Date dateUTC = new Date(utcEpochTimestamp);
        Date localDate;
        try {
            // Formatting and reparsing in the same default zone gives back the same instant cut to
            // whole seconds; it only picks the moment at which the zone offset is read, and on a
            // parse failure the offset is read at the current time.
            localDate = simpleDateFormat.parse(simpleDateFormat.format(dateUTC));
        } catch (ParseException parseException) {
            localDate = new Date();
        }
        //Now, localDate has the same layout as dateUTC, but de facto represents the local time
        //Let's find out the use's current timezone, and correct localTimeStamp by its offset
        TimeZone tz = TimeZone.getDefault();
        long nowMillis = localDate.getTime();
        int offset = tz.getOffset(nowMillis);
        // Example with an offset of -5h (-18,000,000): a timestamp of 97,200,000 (03:00 UTC on Jan
        // 2) becomes 79,200,000, which is 22:00 local on Jan 1. Removing its remainder modulo
        // 86,400,000 leaves 0, and subtracting the offset gives 18,000,000, the UTC instant of
        // local midnight on Jan 1. Every timestamp within one local day maps to the same value.
        long nowMillisCorrected = utcEpochTimestamp + offset;
        //Return this timestamp minus offset in milliseconds since midnight of the current day
        //to sync it up with other timestamps (in other words, get the equivalent of UTC at 00:00:00 of a particular day)
        return nowMillisCorrected - (nowMillisCorrected % TimeUnit.DAYS.toMillis(1)) - offset;
    }

    //formats the timestamp in the current locale's short date style
    public String epochTimestampToReadableDate(long epochTimestamp) {
        Date timeInput = new Date(epochTimestamp);
        // The date order follows the app's locale manager, while the day shown follows the default
        // time zone, so a local-midnight value from utcEpochTimestampToLocalDayEpoch prints as
        // that local day.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, alraRelApplication.getLocaleManager().getCurrentLocale());
        return dateFormatter.format(timeInput);
    }

    public boolean isInUninstallNotificationExperiment(){
        int variant = alraRelApplication.getExperimentManager().getExperimentVariant(Experiments.UNINSTALL_NOTIFICATION);
        // Any variant above 0 counts as enrolled; a variant of 0 or below means
        // handlePackageUninstalled does nothing.
        return variant > 0;
    }

    /**
     * The TabsData argument is ignored; the result is true for every tab.
     */
    public boolean showTab(TabsData td) {
        // Always show for Calendarized Offers
        return true;
    }

    public List<CardViewItem> getDayCards() {
        List<CalendarizedOfferDatum> allCalendarizedOfferData = alraRelApplication.getOfferDataSource().getCalendarizedOfferData();
        List<CalendarizedOfferDatum> visibleCalendarizedOfferData = new ArrayList<CalendarizedOfferDatum>();
        // first, remove any actions that are hidden
        for (CalendarizedOfferDatum calendarizedOfferDatum : allCalendarizedOfferData) {
            // A datum is hidden when the preference under its per-offer, per-day getHiddenKey
            // holds any non-blank string; a missing key reads as "" and the datum stays visible.
            boolean hidden = !Strings.isBlank(alraRelApplication.getSharedPreferences().getString(getHiddenKey(calendarizedOfferDatum), ""));
            if (!hidden) {
                visibleCalendarizedOfferData.add(calendarizedOfferDatum);
            }
        }

        List<CardViewItem> dayCards = new ArrayList<CardViewItem>();
        // The filtered list is a fresh list, so the in-place sort in
        // calendarizedOfferDatumToInProgressCards does not reorder the data source's list.
        dayCards.addAll(calendarizedOfferDatumToInProgressCards(visibleCalendarizedOfferData));

        return dayCards;
    }

    /**
     * The result lists one uninstall card per saved package whose app is gone, then cards for
     * installed apps only, in comparator order with headers inserted. Datums whose app is not
     * installed and whose package is not in the saved uninstall set get no card.
     */
    private List<CardViewItem> calendarizedOfferDatumToInProgressCards(List<CalendarizedOfferDatum> calendarizedOfferData) {
        List<CardViewItem> cards = new ArrayList<>();
        if (calendarizedOfferData.size() != 0) {
            //first, sort the list of calendarized data based on result of comparator
            HashMap<String, Integer> offerWeights = new HashMap<String, Integer>();
            for (CalendarizedOfferDatum calOfferData : calendarizedOfferData) {
                // The CPE lookup runs once per distinct offer id; offers that are not found weigh
                // 0 in the comparator.
                if (!offerWeights.containsKey(calOfferData.getOfferId())) {
                    CpeOffer foundCpeOffer = alraRelApplication.getOfferDataSource().getCpeOfferById(calOfferData.getOfferId());
                    if (foundCpeOffer != null) {
                        offerWeights.put(foundCpeOffer.getOfferId(), foundCpeOffer.getSortOrder());

                    } else {
                        //no matching offer found, use a sort order of 0
                        offerWeights.put(calOfferData.getOfferId(), 0);
                    }
                }
            }
            Comparator<CalendarizedOfferDatum> comparator = CalendarizedOfferDatum.getComparator(offerWeights);
            // Header insertion below only compares each card's day with the previous card's, so
            // the order produced here decides how many date headers appear.
            Collections.sort(calendarizedOfferData, comparator);

            //day of the last card added, used to decide when a new date header is needed
            long currEpochDay = 0;

            // Day conversion and date formatting go through the application's helper instance
            // rather than this one.
            CalendarInProgressHelper calendarInProgressHelper = alraRelApplication.getCalendarInProgressHelper();

            //uninstalled apps
            boolean unlockingSoonTitleSet = false;
            // Packages saved by setUpNotificationAndCard when an app with open offers was
            // uninstalled; the empty default means no uninstall cards.
            Set<String> uninstallSaveStrings = alraRelApplication.getSharedPreferences().getStringSet(
                "com.alrarel.app.calendarized_in_progress_uninstall_cards_save_strings", new HashSet<String>());
            HashSet<String> uninstalledPackageIds = new HashSet<String>();
            for (CalendarizedOfferDatum datum : calendarizedOfferData) {
                String packageId = datum.getPackageId();
                // uninstalledPackageIds limits the uninstall section to one card per package even
                // when several datums share it. The datum used is the first in sorted order, and
                // it is flagged as an uninstall item.
                if (!uninstalledPackageIds.contains(packageId)
                    && !alraRelApplication.isAppInstalled(packageId) && uninstallSaveStrings.contains(packageId)){
                    datum.setUninstallItem(true);
                    InProgressOfferActionCard inProgressOfferActionCard = new InProgressOfferActionCard(datum);
                    cards.add(inProgressOfferActionCard);
                    uninstalledPackageIds.add(datum.getPackageId());
                }
            }

            for (CalendarizedOfferDatum datum : calendarizedOfferData) {
                if (alraRelApplication.isAppInstalled(datum.getPackageId())) {
                    long clientUnlockTimestamp = datum.getClientEpochUTCUnlockTimestamp();
                    // Local-midnight instant of this datum's unlock, compared with currEpochDay to
                    // decide whether a new date header is due.
                    long datumEpochDay = calendarInProgressHelper.utcEpochTimestampToLocalDayEpoch(datum.getClientEpochUTCUnlockTimestamp());

                    long now = System.currentTimeMillis();
                    long timeOneDayFromNow = now + TimeUnit.DAYS.toMillis(1);

                    // Example with now at 10:00: a datum unlocking at 15:00 today or 09:00
                    // tomorrow gets the single "unlocking soon" header, placed before the first
                    // such card. A datum unlocking at 10:00 two days later gets a date header
                    // unless the previous card was on the same local day. Datums already unlocked
                    // get no header and fall under whatever header came before.
                    if (clientUnlockTimestamp >= now && clientUnlockTimestamp < timeOneDayFromNow && !unlockingSoonTitleSet) {
                        CalendarizedInProgressHeader calendarizedInProgressHeader =
                            new CalendarizedInProgressHeader(alraRelApplication.getString(R.string.unlocking_soon));
                        cards.add(calendarizedInProgressHeader);
                        unlockingSoonTitleSet = true;

                    } else if (clientUnlockTimestamp >= timeOneDayFromNow && currEpochDay != datumEpochDay) {
                        CalendarizedInProgressHeader calendarizedInProgressHeader =
                            new CalendarizedInProgressHeader(calendarInProgressHelper.epochTimestampToReadableDate(datumEpochDay));
                        cards.add(calendarizedInProgressHeader);
                    }
                    // currEpochDay advances for every installed card, unlocking-soon ones
                    // included. Example: after a card unlocking at 09:00 tomorrow, a card at 11:00
                    // tomorrow is on the same day, so it gets no date header and stays under
                    // "unlocking soon".
                    currEpochDay = datumEpochDay;
                    InProgressOfferActionCard inProgressOfferActionCard = new InProgressOfferActionCard(datum);
                    cards.add(inProgressOfferActionCard);
                }
            }
        }
        return cards;

    }


    //if we are in tab ready, force the auto refresh now
    //if we're in any other tab, the auto refresh will trigger next time we enter the tab in scrollListener at CalendarInProgressPageFragment
    public void setAutoRefreshAfterPackageInstall(String packageId) {
        // return early if package ID is bad or if the view hasn't been created
        if (Strings.isBlank(packageId) || calendarInProgressPageFragement == null ||
            calendarInProgressPageFragement.getAdapter() == null) {
            return;
        }

        // Only packages with a known offer whose id starts with "cpi" lead to a badge bump and
        // refresh; if several match, the last one is kept, but only its presence matters.
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        List<Offer> offers = offerDataSource.getOffersByPackageId(packageId);
        // If we don't know about any offers for this package ID, return
        if (offers.size() == 0) {
            return;
        }

        // Check to see if we know about any CPI offers for this app
        Offer cpiOffer = null;
        for (Offer offer : offers) {
            if (offer.getOfferId().startsWith("cpi")) {
                cpiOffer = offer;
            }
        }
        // Don't show if we don't know about CPI offers
        if (cpiOffer == null) {
            return;
        }

        TabsManager tabsManager = alraRelApplication.getTabsManager();

        //increment the number of tabs by 1 since we have 1 new card
        int currNumActions = getCurrNumActions();
        // The badge becomes the current leading run of action cards plus one; for example, a run
        // of 2 shows 3 until the refresh rebuilds the list.
        tabsManager.setTabNotificationCount(calendarInProgressPageFragement, currNumActions+1);
        setForceAutoRefreshOrRefreshNow(tabsManager);
    }

    public Offer getOfferByPackageId(String packageId) {
        List<Offer> possibleOfferList = alraRelApplication.getOfferDataSource().getOffersByPackageId(packageId);
        Offer foundOffer = null;
        // Returns the first offer for the package, or null when the list is null, empty or starts
        // with null; further offers for the same package are ignored.
        if (possibleOfferList != null && !possibleOfferList.isEmpty() && possibleOfferList.get(0) != null) {
            foundOffer = possibleOfferList.get(0);
        }
        return foundOffer;
    }

    public void setForceAutoRefreshOrRefreshNow(TabsManager tabsManager){
        if (calendarInProgressPageFragement != null && tabsManager != null) {
            // The visible page index is compared with this tab's position. If the tab is showing,
            // doRefresh runs at once; otherwise setForceAutoRefresh marks the fragment to refresh
            // when the tab is next entered. Nothing happens when either the fragment or
            // tabsManager is null.
            int currentPage = tabsManager.getCurrentPage();
            // if this tab is active, force the auto refresh now
            // if not, set refresh to true; refresh will trigger when tab open again
            if (currentPage == TabsData.CALENDARIZED_IN_PROGRESS.getPosition()) {
                calendarInProgressPageFragement.doRefresh();
            } else {
                calendarInProgressPageFragement.setForceAutoRefresh();
            }
        }
    }

    private int getCurrNumActions() {
        List<CardViewItem> currItems =
            ((CalendarInProgressAdapter) calendarInProgressPageFragement.getAdapter()).getDataSet();
        return currItems == null ? 0 : getNumActions(currItems);
    }

    public void setUp(CalendarInProgressPageFragment calendarInProgressPageFragment) {
        // Must be called before the badge, refresh and completion methods can act; it replaces any
        // earlier fragment.
        this.calendarInProgressPageFragement = calendarInProgressPageFragment;
    }

    public String getRecentlyCompleteAnimationShownSharedPrefKey(CalendarizedOfferDatum calendarizedOfferDatum) {
        // The key joins the offer id with the local day of its unlock, so the same offer unlocking
        // on two days gets two separate flags.
        return SharedPreferenceManager.personalizedPrefKey("com.alrarel.appnewly_complete_in_progress_animation_shown"
            + calendarizedOfferDatum.getOfferId() + String
            .valueOf(utcEpochTimestampToLocalDayEpoch(calendarizedOfferDatum.getClientEpochUTCUnlockTimestamp())));
    }

    public void fireCounter(int resId, CalendarizedOfferDatum calendarizedOfferDatum) {
        long epochNow = System.currentTimeMillis();
        // Locked means the unlock time is still strictly in the future. The counter gets the
        // resource text as its name, then the offer id, "true" or "false", and the compensation
        // amount.
        boolean isLocked = calendarizedOfferDatum.getClientEpochUTCUnlockTimestamp() > epochNow;
        count(alraRelApplication.getString(resId), calendarizedOfferDatum.getOfferId(), String.valueOf(isLocked),
            String.valueOf(calendarizedOfferDatum.getCompensationAmount()));
    }

    public void fireNavigatedCounter(String tabNotificationNumber) {
        // The badge count string is passed as the second counter key, and the last two are left
        // blank.
        count(alraRelApplication.getString(R.string.k3_navigated), tabNotificationNumber, "", "");
    }

    public void count(String k3, String k4, String k5, String k6) {
        Client client = alraRelApplication.getAlraRelClient();
        // Every counter is sent with the offers and in-progress tab keys and a value of 1; blank
        // arguments are sent as empty strings.
        client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_offers), 1,
            alraRelApplication.getString(R.string.k2_in_progress_tab), Strings.isBlank(k3) ? "" : k3,
            Strings.isBlank(k4) ? "" : k4,
            Strings.isBlank(k5) ? "" : k5,
            Strings.isBlank(k6) ? "" : k6);
    }

    public String getRecentlyCompleteRemovalSetKey() {
        // Unlike the other keys here, this one is not passed through personalizedPrefKey.
        return "com.alrarel.appnewly_complete_in_progress_animation_set_to_clear";
    }

    public int getNumActions(List<CardViewItem> dayCards) {
        // Counts only the action cards at the start of the list and stops at the first card of
        // another class, such as a header. Example: [uninstall card, unlocked card, unlocking-soon
        // header, action card] gives 2. Exact class equality is used, so a subclass of
        // InProgressOfferActionCard also ends the run.
        int currDayActions = 0;
        if (dayCards.size() > 0) {
            CardViewItem currCard = dayCards.get(currDayActions);
            while (currCard.getClass().equals(InProgressOfferActionCard.class)) {
                currDayActions++;
                //need to have this check so as to not go out of bounds
                if (currDayActions >= dayCards.size()) {
                    break;
                }
                currCard = dayCards.get(currDayActions);
            }
        }
        return currDayActions;
    }

    public void setAlrarelApplication(AlraRelApplication alraRelApplication) {
        // Needed after the no-argument constructor, since most methods read the application
        // through this field.
        this.alraRelApplication = alraRelApplication;
    }

    public void updateTabNotificationBubble() {
        if (calendarInProgressPageFragement != null && calendarInProgressPageFragement.getAdapter() != null) {
            TabsManager tabsManager = alraRelApplication.getTabsManager();
            // The badge shows only the leading run counted by getNumActions, not every action card
            // in the list.
            int notificationCount = getCurrNumActions();
            tabsManager.setTabNotificationCount(calendarInProgressPageFragement, notificationCount);
            // An adapter with no items at all, headers included, switches the page to the empty
            // message.
            if (calendarInProgressPageFragement.getAdapter().getItemCount() == 0) {
                calendarInProgressPageFragement.setEmptyMessage(R.string.no_in_progress_apps, true);
            }
        }
    }

    public String getHiddenKey(CalendarizedOfferDatum calendarizedOfferDatum) {
        // Uses the same per-offer, per-day scheme as the animation key, so hiding a datum hides it
        // only for that unlock day; getDayCards reads this key.
        return SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.hide_calendarized_datum" +
            calendarizedOfferDatum.getOfferId() + utcEpochTimestampToLocalDayEpoch(calendarizedOfferDatum.getClientEpochUTCUnlockTimestamp()));
    }

    //intializes counters and recyclerview update data on tab change
    public void onTabVisible(final CalendarInProgressPageFragment calendarInProgressPageFragement, final RecyclerView recyclerView) {
        // The parameter shadows the field, so autoRefresh acts on the fragment passed in, not the
        // one registered through setUp. The adapter must be a CalendarInProgressAdapter, and
        // nothing happens when the view or its adapter is missing.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((CalendarInProgressAdapter) recyclerView.getAdapter()).checkForCompleteAnimations();
            //also, since we are in the in progress tab, auto refresh the in progress offers
            calendarInProgressPageFragement.autoRefresh();

            //on a worker thread, fire a view counter for each action card in the current data set
            ThreadPoolUtils.createWorkerTask("on_calendar_in_progress_tab_change", new Runnable() {
                @Override
                public void run() {
                    // The worker reads the adapter's data set when it runs, not when the tab
                    // became visible.
                    List<CardViewItem> cardViewItems = ((CalendarInProgressAdapter) recyclerView.getAdapter()).getDataSet();
                    if (cardViewItems != null) {
                        for (CardViewItem cardViewItem : cardViewItems) {
                            if (cardViewItem.getItemViewType() == CardViewItem.IN_PROGRESS_OFFER_ACTION_CARD) {
                                //re-use the card viewItem as an offer item so we can use this to determine its locked status
                                CalendarizedOfferDatum calendarizedOfferDatum = ((InProgressOfferActionCard) cardViewItem).getCalendarizedOfferDatum();
                                fireCounter(R.string.k3_view, calendarizedOfferDatum);
                            }
                        }
                        //to fire a navigated function counter
                        fireNavigatedCounter(alraRelApplication.getTabsManager().getTabNotificationCountString(calendarInProgressPageFragement));

                        // find the offers of unlocked actions, run app detection on them
                        // and report data usage for duo offers
                        if (recyclerView.getAdapter() != null) {
                            // A set, so that several unlocked cards for one package lead to one
                            // offer lookup and one report.
                            HashSet<String> packageIdsToday = new HashSet<String>();
                            List<CardViewItem> dataset = ((CalendarInProgressAdapter) recyclerView.getAdapter()).getDataSet();
                            for (CardViewItem currViewItem : dataset) {
                                if (currViewItem.getItemViewType() == CardViewItem.IN_PROGRESS_OFFER_ACTION_CARD) {
                                    CalendarizedOfferDatum calendarizedOfferDatum = ((InProgressOfferActionCard) currViewItem).getCalendarizedOfferDatum();
                                    long unlockTimeStamp = calendarizedOfferDatum.getClientEpochUTCUnlockTimestamp();
                                    // Only cards whose unlock time has already passed are
                                    // included; locked cards are skipped.
                                    if (unlockTimeStamp < System.currentTimeMillis()) {
                                        packageIdsToday.add(calendarizedOfferDatum.getPackageId());
                                    }
                                }
                            }
                            List<Offer> offersToday = new ArrayList<Offer>();
                            for (String packageIdToday : packageIdsToday) {
                                Offer offerToAdd = getOfferByPackageId(packageIdToday);
                                if (offerToAdd != null) {
                                    offersToday.add(offerToAdd);
                                }
                            }
                            //run app detection on installed apps first
                            alraRelApplication.getAppDetectionManager().runInstalledAppDetection(offersToday);
                            for (Offer offerToday : offersToday) {
                                if (offerToday == null) {
                                    continue;
                                }
                                // report data usage for duo offers
                                if (offerToday.getDuoOffer() != null) {
                                    // The offer's current duo percentage is the baseline, and
                                    // forceRefresh is false, so the page refreshes only if the
                                    // server returns a higher percentage.
                                    reportOfferDataUsageData(offerToday, offerToday.getDuoOffer().getPercentageComplete(), false);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    //refreshes the page when the duo percentage complete increased, or when forceRefresh is set
    public void reportOfferDataUsageData(Offer offer, final Double percentageComplete, final boolean forceRefresh) {
        final String offerId = offer.getOfferId();
        Map<String, String> offerIdStateMap = new HashMap<String, String>();
        // A fresh map is filled with this offer's detection state and sent with the package's
        // current data usage, as a string, and the offer source.
        alraRelApplication.getAppDetectionManager().updateOfferIDStateMap(offer, offerIdStateMap);
        DataUsageManager dataUsageManager = alraRelApplication.getDataUsageManager();
        final String dataUsage = String.valueOf(dataUsageManager.getDataUsageForPackageId(offer.getAndroidPackageId()));
        String source = offer.getSource();
        AlraRelRequest<GetOfferDetail> getOfferDetail = new AlraRelRequest<>(
            new GetOfferDetail(offerId, "", offerIdStateMap, dataUsage, source),
            new AlraRelResponse.ResponseCallback() {

                @Override
                public void onResponse(AlraRelResponse alrarelResponse) {
                    GetOfferDetailResponse offerDetailResponse = ((GetOfferDetailResponse) alrarelResponse.getApiResponse());
                    Offer offer = offerDetailResponse.getOffer();

                    if (offer != null) {
                        // The returned offer replaces the stored one, with its own status, before
                        // any dialog or refresh.
                        alraRelApplication.getOfferDataSource().updateOffer(offer, offer.getStatus());

                        // A non-empty list of uninstall dialog titles shows a CpeUninstallDialog
                        // over the page's activity, which must be a BaseAlraRelActionBarActivity.
                        if(!offer.getCpeUninstallDialogTitles().isEmpty()) {
                            CpeUninstallDialog cpeUninstallDialog = new CpeUninstallDialog();

                            Bundle args = new Bundle();
                            args.putStringArrayList("offer_titles", offer.getCpeUninstallDialogTitles());
                            cpeUninstallDialog.setArguments(args);

                            alraRelApplication.getDialogManager().showDialog((BaseAlraRelActionBarActivity) calendarInProgressPageFragement.getActivity(), cpeUninstallDialog);
                        }

                        // Example: a baseline of 40.0 and a returned 55.0 refreshes, while a
                        // returned 40.0 does not, and forceRefresh is not consulted because this
                        // branch was taken. forceRefresh only applies when the returned offer has
                        // no duo data or the baseline is null.
                        if (offer.getDuoOffer() != null && percentageComplete != null) {
                            double newPercentageComplete = offer.getDuoOffer().getPercentageComplete();
                            if (newPercentageComplete > percentageComplete) {
                                calendarInProgressPageFragement.refresh();
                            }
                        }else if(forceRefresh){
                            calendarInProgressPageFragement.refresh();
                        }
                    }
                }

            }
        );
        alraRelApplication.logAndHandleAPIRequest(getOfferDetail);
    }

    public void onCalendarizedOfferDataResponse(final AlraRelResponse response) {
        final GetCalendarizedOffersResponse getCalendarizedOffersResponse = (GetCalendarizedOffersResponse) response.getApiResponse();
        List<CalendarizedOfferDatum> allCalendarizedOfferData = getCalendarizedOffersResponse.getCalendarizedOfferData();
        //fire counter for the number of served calendarized data
        count(alraRelApplication.getString(R.string.k3_served), String.valueOf(allCalendarizedOfferData.size()), "", "");
        List<Offer> offers = getCalendarizedOffersResponse.getOffers();
        // The served counter above used the unfiltered count. Only datums whose campaign id
        // belongs to an offer kept by filterStartedOffers are saved, so the counter can exceed
        // what is stored.
        List<Offer> filteredOffers = alraRelApplication.filterStartedOffers(offers);
        Set<String> includedCampaignIds = new HashSet<>();
        for (Offer offer : filteredOffers){
            includedCampaignIds.add(offer.getCampaignId());
        }
        List<CalendarizedOfferDatum> filteredCalendarizedDatum = new ArrayList<>();
        for (CalendarizedOfferDatum calendarizedOfferDatum : allCalendarizedOfferData){
            if (includedCampaignIds.contains(calendarizedOfferDatum.getCampaignId())){
                filteredCalendarizedDatum.add(calendarizedOfferDatum);
            }
        }

        DataUsageManager dataUsageManager = alraRelApplication.getDataUsageManager();
        for (CalendarizedOfferDatum calendarizedOfferDatum : filteredCalendarizedDatum) {
            // Each datum records its package's data usage at load time before it is saved.
            calendarizedOfferDatum.setDataUsageAtLoadTime(dataUsageManager.getDataUsageForPackageId(calendarizedOfferDatum.getPackageId()));
        }

        // Stores the load time in milliseconds under a key that is not personalized.
        alraRelApplication.getSharedPreferences().edit().putLong("com.alrarel.app.last_in_progress_offer_load_time", new Date().getTime()).apply();

        final OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        // Clearing first means the saved data replaces what was stored rather than merging with
        // it; an empty filtered list leaves no calendarized data.
        offerDataSource.clearCalendarizedData();
        offerDataSource.saveCalendarizedOfferData(filteredCalendarizedDatum);
    }

    public String getRecentlyOpenedKey(CalendarizedOfferDatum calendarizedOfferDatum) {
        // Only the prefix goes through personalizedPrefKey; the offer id is appended afterwards,
        // and no day is included, so one key covers every day of an offer.
        return SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.calendarized_offer_open") + calendarizedOfferDatum.getOfferId();
    }

    public void offerCompleted(String offerId) {
        // make sure that the in progress fragment has been inflated and is attached to an activity
        if (calendarInProgressPageFragement == null ||
            calendarInProgressPageFragement.getAdapter() == null ||
            calendarInProgressPageFragement.getActivity() == null) {
            return;
        }
        // The data source is updated on the calling thread, and the card list is then rebuilt from
        // it on the UI thread.
        alraRelApplication.getOfferDataSource().completedCalendarizedOffer(offerId);
        //repopulate the cards for this tab
        //ie this offer id may exist in multiple different day tabs of calendarized in progress for different compensation amounts
        // we want to make sure those are removed as well.
        calendarInProgressPageFragement.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is checked again because the runnable runs later, and setUp may have
                // changed it in the meantime.
                if (calendarInProgressPageFragement != null) {
                    //below should be in the UI thread as it can result in modification
                    calendarInProgressPageFragement.populateRecyclerView();
                }
            }
        });
    }

    public Fragment getFragment() {
        // Returns null until setUp has been called.
        return calendarInProgressPageFragement;
    }

    public boolean isBetweenNineAndNineLocalTime(Calendar currentTimeLocal) {
        int time = currentTimeLocal.get(Calendar.HOUR_OF_DAY);
        int threshholdNine = 9;
        int threshholdSix = 18;
        // True for hours 9 through 17 inclusive in the calendar's own zone: 17:59 passes, while
        // 18:00 and 08:59 do not.
        return !(time < threshholdNine || time >= threshholdSix);
    }

    public boolean hasSentPushNotificationToday() {
        // A stored 0 means no push was recorded; it is below today's local midnight and so reads
        // as false.
        long previouslySentDay = alraRelApplication.getSharedPreferences().
            getLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.calendarized_offer_pn_sent_today"), 0);
        // A timestamp saved by setSentPushNotificationToday since local midnight passes and one
        // from yesterday fails, so the flag resets at each local midnight.
        long currTimeDayLocal = utcEpochTimestampToLocalDayEpoch(System.currentTimeMillis());
        //check to see if the saved time stamp is at or after the start of the current day in local time, if so return true
        return previouslySentDay >= currTimeDayLocal;
    }

    //sets that we've sent a push notification today
    public void setSentPushNotificationToday() {
        // Stores the exact current time, not the start of the day; hasSentPushNotificationToday
        // compares it with today's local midnight.
        alraRelApplication.getSharedPreferences().edit().putLong(SharedPreferenceManager.personalizedPrefKey(
            "com.alrarel.app.calendarized_offer_pn_sent_today"), System.currentTimeMillis()).apply();
    }

    public List<CalendarizedOfferDatum> getUnlockedDatum() {
        List<CalendarizedOfferDatum> calendarizedOfferData = alraRelApplication.getOfferDataSource().getCalendarizedOfferData();
        List<CalendarizedOfferDatum> unlockedData = new ArrayList<>();
        long timeNow = System.currentTimeMillis();
        for (CalendarizedOfferDatum datum : calendarizedOfferData) {
            long clientUnlockTime = datum.getClientEpochUTCUnlockTimestamp();
            // A datum counts as unlocked only once its unlock time is strictly in the past;
            // completion state is not checked.
            if (timeNow > clientUnlockTime) {
                unlockedData.add(datum);
            }
        }
        return unlockedData;
    }

    public String getPushNotificationDirective(String offerId, double compensationAmount, String duoUsageAmount, String cpoDirective, String title) {
        String resultString;
        // The amount is narrowed to float before it is formatted.
        String earnString = alraRelApplication.getStringFormatManager().formatAmount((float) compensationAmount);
        // The offer id prefix picks the text. "cpi" and "euo" use the title and amount, "duo" adds
        // the usage amount, and "cpo" adds the directive; any other prefix gives an empty string.
        if (offerId.startsWith("cpi") || offerId.startsWith("euo")) {
            resultString = alraRelApplication.getString(R.string.calendar_in_progress_cpi_or_euo_unlock, title, earnString);
        } else if (offerId.startsWith("duo")) {
            resultString = alraRelApplication.getString(R.string.calendar_in_progress_duo_unlock, duoUsageAmount, title, earnString);
        } else if (offerId.startsWith("cpo")) {
            resultString = alraRelApplication.getString(R.string.calendar_in_progress_cpo_unlock, cpoDirective, title, earnString);
        } else {
            resultString = "";
        }
        return resultString;
    }

    public boolean isDatumEligibleForUnlockPush(CalendarizedOfferDatum datum) {
        // A null datum returns false before getOfferId is reached.
        return datum != null &&
            //eio Calendarized Datums are never valid for an unlocking push
            !datum.getOfferId().startsWith("eio") &&
            //check if we are incomplete
            !datum.isComplete();
    }

    public String convertDuoCapDoubleToString(CalendarizedOfferDatum calendarizedOfferDatum) {
        //divide the daily cap by 1000 and strip trailing zeros and a trailing decimal point
        String capString = String.valueOf(calendarizedOfferDatum.getDataUsageCapPerDay() / 1000.0);
        if (capString.contains(".")) {
            capString = capString.replaceAll("0*$", "");
            capString = capString.replaceAll("\\.$", "");
        }
        return capString;
    }

    //returns true if the notification and uninstall card were set up for this package
    public boolean setUpNotificationAndCard(Offer offer, String packageName) {
        boolean calendarActionRequiredUninstalled = false;
        // Returns false with nothing saved when the offer belongs to another package.
        if (offer.getAndroidPackageId().equals(packageName)) {
            //only if the offer is not complete or not all of its cpes are completed or failed
            if (!offer.inCompletedState() || !offer.allCpesCompletedOrFailed()) {
                Set<String> previouslySavedCards = alraRelApplication.getSharedPreferences()
                    .getStringSet("com.alrarel.app.calendarized_in_progress_uninstall_cards_save_strings", new HashSet<String>());
                // Copied into a new set because the set returned by getStringSet must not be
                // modified. Saving the package makes calendarizedOfferDatumToInProgressCards show
                // an uninstall card for it while the app stays uninstalled; a package already
                // present leaves the set unchanged.
                Set<String> updatedSavedCards = new HashSet<String>(previouslySavedCards);
                updatedSavedCards.add(packageName);
                alraRelApplication.getSharedPreferences().edit().putStringSet("com.alrarel.app.calendarized_in_progress_uninstall_cards_save_strings", updatedSavedCards).apply();
                //broadcast to the GCM receiver so we can show the notification
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.alrarel.app.GCM_RECEIVE");
                // The same string is the notification source that sendToInProgressTab looks for.
                broadcastIntent.putExtra("message_key", "CalendarInProgressUninstallNotification");
                broadcastIntent.putExtra("package_id", packageName);
                broadcastIntent.putExtra("title", offer.getTitle());
                alraRelApplication.sendBroadcast(broadcastIntent);
                calendarActionRequiredUninstalled = true;
            }
        }
        return calendarActionRequiredUninstalled;
    }

    public void handlePackageUninstalled(final String packageName) {
        if (isInUninstallNotificationExperiment()) {
            // Runs only inside the experiment, and fetches fresh calendarized offer data instead
            // of using the stored copy.
            AlraRelRequest<GetCalendarizedOfferData> calendarizedOfferDataRequest = new AlraRelRequest<>(new GetCalendarizedOfferData(),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alrarelResponse) {
                        GetCalendarizedOffersResponse getCalendarizedOffersResponse = ((GetCalendarizedOffersResponse) alrarelResponse.getApiResponse());
                        List<Offer> offers = getCalendarizedOffersResponse.getOffers();
                        offers = alraRelApplication.filterStartedOffers(offers);
                        for (Offer offer : offers) {
                            // The loop stops at the first started offer that matched the package
                            // and saved a card, so one uninstall leads to at most one notification
                            // broadcast.
                            boolean updatedAndShownNotification = setUpNotificationAndCard(offer, packageName);
                            if (updatedAndShownNotification)
                                break;
                        }
                    }
                });
            calendarizedOfferDataRequest.setPriority(Request.Priority.NORMAL);
            alraRelApplication.logAndHandleAPIRequest(calendarizedOfferDataRequest, true);
        }
    }

    public void sendToInProgressTab(AppCompatActivity activity) {
        Intent intent = activity.getIntent();
        // A missing or blank notification_source leaves the tab unchanged; only the uninstall
        // notification's source switches to the calendar in-progress page.
        String notifSource = intent.getStringExtra("notification_source");
        if (!Strings.isBlank(notifSource)) {
            if (notifSource.equals("CalendarInProgressUninstallNotification")) {
                TabsManager tabsManager = alraRelApplication.getTabsManager();
                tabsManager.setCurrentPage(tabsManager.getFragmentIndex(CalendarInProgressPageFragment.class));
            }
        }
    }
}
