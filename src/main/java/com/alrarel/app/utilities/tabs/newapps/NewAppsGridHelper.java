/*
 * Builds and drives the new-apps grid: turns stored offers into a flat list of section headers and
 * offer cards, fills each card's views, and records view and hide events through the API client.
 * The section builders append to one shared item list in a fixed order: recommended, then popular
 * in your country, then more apps. Later sections use contains on that list to skip offers already
 * placed, so the call order decides where each offer lands. The recyclerView and layoutManager
 * inherited from RecyclerViewHelper are used to count visible items, remove hidden offers, and
 * save and restore the list's scroll state.
 */
package com.alrarel.app.utilities.tabs.newapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.OfferActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.RecyclerViewHelper;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.offers.UserHiddenStatus;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.NewAppsGridHeader;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;
import com.squareup.picasso.Picasso;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NewAppsGridHelper extends RecyclerViewHelper implements TabsManager.TabChangeListener{

    private AlraRelApplication alraRelApplication;
    /**
     * At most this many offers go under the recommended header and under the popular-in-country
     * header.
     */
    private static int NUM_OFFERS_RECOMMENDED_FOR_YOU = 3;
    private static int NUM_OFFERS_POPULAR_IN_COUNTRY = 3;
    /**
     * Screen width in dp below which the grid uses two columns instead of three.
     */
    private static int COLUMN_WIDTH_THRESHOLD = 300;

    /**
     * Layout manager state held between saveInstanceState and restoreInstanceState. It is null
     * until the first save.
     */
    private Parcelable prevState;
    private int prevPosition = 0;

    public NewAppsGridHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * Keeps the input order inside each deck. contains matches by Offer.equals. Example: items
     * [header, A, B] and offers [C, A, D] give a top deck of [C, D] and a bottom deck of [A].
     */
    public HashMap<String, List<Offer>> deprioritizeShownItems(List<CardViewItem> adapterItems, List<Offer> offers) {
        // Offers already shown in the list go to the bottom deck, the rest to the top deck
        List<Offer> topDeckOffers = Lists.newArrayList();
        List<Offer> bottomDeckOffers = Lists.newArrayList();

        for (Offer offer : offers) {
            if(!adapterItems.contains(offer))
                topDeckOffers.add(offer);
            else
                bottomDeckOffers.add(offer);
        }

        HashMap<String, List<Offer>> decks = new HashMap<String, List<Offer>>();
        // These two keys are read back in setUpRecentlyPopularInYourCountry; if the keys differed,
        // the lookups there would return null.
        decks.put("top_deck", topDeckOffers);
        decks.put("bottom_deck", bottomDeckOffers);

        return decks;
    }

    /**
     * Appends the header and then the first few offers in their given order, mutating and
     * returning the same list. min guards short lists: with 2 offers, subList(0, 2) adds both.
     */
    public List<CardViewItem> setUpRecommendedForYou(List<CardViewItem> items, List<Offer> offers) {
        NewAppsGridHeader recommendedForYou = new NewAppsGridHeader();
        recommendedForYou.setText(alraRelApplication.getString(R.string.offer_category_recommended_for_you));
        items.add(recommendedForYou);

        int upperBound = Math.min(offers.size(), NUM_OFFERS_RECOMMENDED_FOR_YOU);
        List<Offer> topOffers = offers.subList(0, upperBound);
        for (Offer offer: topOffers) {
            items.add(offer);
        }
        return items;
    }

    /**
     * Returns the running count rather than the number added here, so a second call can continue
     * toward the cap. Example: a start count of 1 and completes of [5, 0, 2, 7] add the offers
     * with 5 and 2, then stop at 3.
     */
    private int addToRecentlyPopularInYourCountry(List<Offer> offers, List<CardViewItem> items, int numOffersDisplayed, boolean showHeader) {
        boolean shouldShowHeader = showHeader;
        int compCount = numOffersDisplayed;
        for (Offer offer : offers) {
            // Ignore 0 completions count
            int completes = offer.getSlidingWindowCompletes();
            if (completes <= 0)
                continue;

            if(shouldShowHeader) {
                NewAppsGridHeader popularByCountry = new NewAppsGridHeader();
                // The member country comes from shared preferences and defaults to an empty
                // string, which yields the generic heading.
                popularByCountry.setText(getCountryHeading(alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_COUNTRY, "")));
                // Cleared after the first accepted offer so the header appears at most once per
                // call, and never when there are no offers with completes.
                shouldShowHeader = false;
                items.add(popularByCountry);
            }

            items.add(offer);
            compCount++;

            if(compCount >= NUM_OFFERS_POPULAR_IN_COUNTRY)
                break;
        }

        return compCount;
    }

    /**
     * Gives a named-country heading for the seven listed codes, matched after toUpperCase. Null,
     * empty or any other code keeps the generic popular-in-country text.
     */
    private String getCountryHeading(String countryISO) {
        String returnString = alraRelApplication.getString(R.string.offer_category_popular_in_country);
        if(!Strings.isNullOrEmpty(countryISO))
            switch (countryISO.toUpperCase()) {
                case "IN":
                    returnString = alraRelApplication.getString(R.string.popular_in_country, alraRelApplication.getString(R.string.india));
                    break;
                case "BR":
                    returnString = alraRelApplication.getString(R.string.popular_in_country, alraRelApplication.getString(R.string.brazil));
                    break;
                case "CN":
                    returnString = alraRelApplication.getString(R.string.popular_in_country, alraRelApplication.getString(R.string.china));
                    break;
                case "ID":
                    returnString = alraRelApplication.getString(R.string.popular_in_country, alraRelApplication.getString(R.string.indonesia));
                    break;
                case "MX":
                    returnString = alraRelApplication.getString(R.string.popular_in_country, alraRelApplication.getString(R.string.mexico));
                    break;
                case "MY":
                    returnString = alraRelApplication.getString(R.string.popular_in_country, alraRelApplication.getString(R.string.malaysia));
                    break;
                case "PH":
                    returnString = alraRelApplication.getString(R.string.popular_in_country, alraRelApplication.getString(R.string.philippines));
                    break;
            }
        return returnString;
    }

    public List<CardViewItem> setUpRecentlyPopularInYourCountry(List<CardViewItem> items, List<Offer> offers) {
        Comparator<Offer> offerComparator = new Comparator<Offer>()
        {
            @Override
            public int compare(Offer lhs, Offer rhs) {
                // Orders by sliding-window completes, highest first. Equal counts compare as 0,
                // and sortedCopy is stable, so ties keep their input order.
                return lhs.getSlidingWindowCompletes() > rhs.getSlidingWindowCompletes() ? -1 : (lhs.getSlidingWindowCompletes() < rhs.getSlidingWindowCompletes() ) ? 1:0 ;
            }
        };

        List<Offer> sortedOffers = Ordering.from(offerComparator).sortedCopy(offers);

        // At this point items already hold the recommended offers, so those fall into the bottom
        // deck and are only used to fill remaining slots.
        HashMap<String,List<Offer>> decks = deprioritizeShownItems(items, sortedOffers);

        boolean shouldShowHeader = true;
        int numOffersDisplayed = 0;
        // Offers not yet shown get the first chance at the popular slots.
        numOffersDisplayed = addToRecentlyPopularInYourCountry(decks.get("top_deck"), items, numOffersDisplayed, shouldShowHeader);

        if(numOffersDisplayed < NUM_OFFERS_POPULAR_IN_COUNTRY) {
            // Got fewer than NUM_OFFERS_POPULAR_IN_COUNTRY offers from top_deck
            if (numOffersDisplayed == 0)
                shouldShowHeader = true;
            else
                shouldShowHeader = false;

            // The header is added here only if the top deck contributed nothing. Example: the top
            // deck gives one offer, so up to two bottom-deck offers follow under the existing
            // header.
            numOffersDisplayed = addToRecentlyPopularInYourCountry(decks.get("bottom_deck"), items, numOffersDisplayed, shouldShowHeader);
        }

        return items;
    }

    /**
     * The header is appended only when at least one offer is not yet in items. The remaining
     * offers keep their incoming order.
     */
    public List<CardViewItem> setUpMoreApps(List<CardViewItem> items, List<Offer> offers) {
        NewAppsGridHeader moreApps = new NewAppsGridHeader();
        moreApps.setText(alraRelApplication.getString(R.string.offer_category_more_apps));

        List<Offer> itemsToAdd = Lists.newArrayList();
        for(Offer offer : offers) {
            if(!items.contains(offer))
                itemsToAdd.add(offer);
        }

        if(itemsToAdd.size() > 0)
            items.add(moreApps);

        for(Offer offer : itemsToAdd) {
            items.add(offer);
        }

        return items;
    }

    /**
     * An empty offer list returns an empty list with no headers. Otherwise the three builders run
     * in this order because each one skips offers placed by the ones before it.
     */
    public List<CardViewItem> categorizeOffers(List<Offer> offers) {
        List<CardViewItem> items = Lists.newArrayList();
        if (offers.size() > 0) {
            items = setUpRecommendedForYou(items, offers);
            items = setUpRecentlyPopularInYourCountry(items, offers);
            items = setUpMoreApps(items, offers);
        }
        return items;
    }

    public List<CardViewItem> categorizeOffers() {
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        // Reads offers of every status from the local data source.
        List<Offer> offers = offerDataSource.getAllOffersByStatus(OfferStatus.ALL, "max_compensation");
        return categorizeOffers(offers);
    }

    public void populateOfferCard(final NewAppsGridAdapter.OfferViewHolder offerViewHolder, Offer offer) {
        final String title = offer.getTitle();
        final String offerId = offer.getOfferId();
        final String campaignId = offer.getCampaignId();
        final double appRating = offer.getAppRating();
        final double possibleCompensation = offer.getMaxCompensation();
        final String currencyCode = offer.getCompensationCurrencyCode();
        offerViewHolder.title.setText(title);
        // Tags the card with the offer id under R.id.offer_id.
        offerViewHolder.card.setTag(R.id.offer_id, offerId);


        // A zero or negative rating hides the rating bar.
        if (appRating > 0) {
            offerViewHolder.ratingBar.setRating((float) appRating);
            offerViewHolder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            offerViewHolder.ratingBar.setVisibility(View.GONE);
        }
        // Both amount views get the same text. The primary view is shown by default and the
        // alternate is hidden; this is reset on each bind because a reused holder may still have
        // them swapped from a previous offer.
        String compensationText = alraRelApplication.getCompensationString((float) possibleCompensation, currencyCode);
        offerViewHolder.earnAmountText.setText(compensationText);
        offerViewHolder.earnAmountTextAlt.setText(compensationText);
        offerViewHolder.earnAmountText.setVisibility(View.VISIBLE);
        offerViewHolder.earnAmountTextAlt.setVisibility(View.GONE);
        ViewTreeObserver vto = offerViewHolder.earnAmountText.getViewTreeObserver();
        // Once text layout exists, checks whether the last line of the primary amount was
        // ellipsized and, if so, shows the alternate view instead. The listener removes itself
        // only when getLayout is non-null, so a pass without a layout keeps it waiting for the
        // next one.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout l = offerViewHolder.earnAmountText.getLayout();
                if (l != null) {
                    offerViewHolder.earnAmountText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int lines = l.getLineCount();
                    if (lines > 0)
                        if (l.getEllipsisCount(lines - 1) > 0) {
                            offerViewHolder.earnAmountText.setVisibility(View.GONE);
                            offerViewHolder.earnAmountTextAlt.setVisibility(View.VISIBLE);
                        }
                }
            }
        });

        // Picasso loads the logo URL with a placeholder until it arrives. A missing or empty URL
        // shows the default app icon instead.
        if (!Strings.isNullOrEmpty(offer.getLogoUrl())) {
            Picasso.with(alraRelApplication)
                    .load(offer.getLogoUrl())
                    .placeholder(R.drawable.placeholder_logo)
                    .into(offerViewHolder.logo);
        } else {
            offerViewHolder.logo.setImageResource(R.drawable.default_app_icon);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfferDetailClick(offerId);
            }
        };

        offerViewHolder.card.setOnClickListener(clickListener);
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        final ImageButton button = ((ImageButton) offerViewHolder.card.findViewById(R.id.more_options));

        // When the show-all-hidden-offers preference is on, the options button is hidden.
        // Otherwise it opens a popup anchored on the rating bar.
        if (sharedPreferences.getBoolean(SharedPreferenceKeys.SHOW_ALL_HIDDEN_OFFERS, false)) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(offerViewHolder.card.getContext(), offerViewHolder.ratingBar);
                    popup.inflate(R.menu.hide_campaign_popup);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The listener does not check which item was picked, so any menu item
                            // hides the campaign.
                            hideCampaign(offerId, campaignId, offerViewHolder);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    public void populateHeader(final NewAppsGridAdapter.HeaderViewHolder headerHolder, NewAppsGridHeader header) {
        headerHolder.headerText.setText(header.getText());
    }

    /**
     * Tells the offer tutorial helper about the selection, then opens the offer screen.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than an activity.
     */
    public void onOfferDetailClick(String offerId) {
        Intent intent = new Intent(alraRelApplication, OfferActivity.class);
        alraRelApplication.getOfferTutorialHelper().onOfferSelected();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("offer_id", offerId);
        alraRelApplication.startActivity(intent);
    }

    /**
     * Converts the screen width to dp. Example: 540 px at density 2.0 is 270 dp, giving 2 columns;
     * 1080 px at density 3.0 is 360 dp, giving 3.
     */
    public int getNumCols() {

        DisplayMetrics metrics = alraRelApplication.getResources().getDisplayMetrics();
        float dpWidth  = metrics.widthPixels / metrics.density;
        return (dpWidth < COLUMN_WIDTH_THRESHOLD) ? 2 : 3;
    }

    /**
     * Records one on-screen view for each offer from the first to the last visible position,
     * skipping headers. Returns false when there is no recycler view, no adapter or no visible
     * position.
     */
    public boolean fireViewCountersForOnScreenItems() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            NewAppsGridAdapter adapter = (NewAppsGridAdapter)recyclerView.getAdapter();
            int first = findFirstVisibleItemPosition();
            int last = findLastVisibleItemPosition();
            if(first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION)
                return false;
            CardViewItem item;
            for (int i = first; i <= last; i++) {
                item = adapter.getItemAtPosition(i);
                if(item instanceof Offer)
                    fireOnScreenViewCounter((Offer)item);
            }
            return true;
        }
        return false;
    }

    /**
     * The category starts as CPI. An offer with CPE offers becomes CPE, and becomes CPO if any CPE
     * id starts with "cpo_"; once set to CPO, later entries cannot change it back.
     */
    public void fireOnScreenViewCounter(Offer offer) {
        String category = alraRelApplication.getString(R.string.k3_cpi);
        if(offer.hasCpeOffers()) {
            category = alraRelApplication.getString(R.string.k3_cpe);
            List<CpeOffer> cpeOfferList = offer.getCpeList();
            if (cpeOfferList != null) {
                for (CpeOffer cpe : cpeOfferList) {
                    if (cpe != null && cpe.getOfferId() != null && cpe.getOfferId().startsWith("cpo_")) {
                        category = alraRelApplication.getString(R.string.k3_cpo);
                    }
                }
            }
        }

        Client client = alraRelApplication.getAlraRelClient();
        // Counts a single view under the current session, keyed by the offer id.
        client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_offers),
                1, alraRelApplication.getString(R.string.k2_view_on_screen),
                category, offer.getOfferId());
    }

    public boolean onNewAppsTabs() {
        return alraRelApplication.getTabsManager().getCurrentPage() == TabsData.NEW_APPS.ordinal();
    }

    /**
     * The new position is ignored; the tabs manager's current page decides whether the visible
     * offers are counted.
     */
    @Override
    public void onTabChange(int newPagePosition) {
        if(onNewAppsTabs())
            fireViewCountersForOnScreenItems();
    }

    /**
     * Marks the offer hidden in the data source and removes its card at the holder's current
     * adapter position before the server request is sent. The response only records a complete or
     * error counter, and the local hide stays even if the request fails. An id not found locally
     * does nothing and sends no request.
     */
    public void hideCampaign(final String offerId, String campaignId, final NewAppsGridAdapter.OfferViewHolder offerViewHolder) {
        final Client client = alraRelApplication.getAlraRelClient();
        final OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        Offer offer = offerDataSource.getOfferByOfferId(offerId);
        if (offer != null) {
            offer.setUserHiddenStatus(true);
            offerDataSource.updateOffer(offer, null);
            NewAppsGridAdapter adapter = (NewAppsGridAdapter)recyclerView.getAdapter();
            adapter.removeItemAtPostion(offerViewHolder.getAdapterPosition());

            AlraRelRequest hideRequest = new AlraRelRequest<>(
                    new UserHiddenStatus(offerId, campaignId, true),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {
                            client.count(alraRelApplication.getString(R.string.k2_offers),
                                    alraRelApplication.getString(R.string.k3_offer_item_menu),
                                    alraRelApplication.getString(R.string.k4_hide_offer_click),
                                    alraRelApplication.getString(R.string.k5_complete), offerId);
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            client.count(alraRelApplication.getString(R.string.k2_offers),
                                    alraRelApplication.getString(R.string.k3_offer_item_menu),
                                    alraRelApplication.getString(R.string.k4_hide_offer_click),
                                    alraRelApplication.getString(R.string.k5_error), offerId);
                        }
                    }
            );
            alraRelApplication.logAndHandleAPIRequest(hideRequest);
        }
    }

    /**
     * Captures the layout manager's scroll state so restoreInstanceState can reapply it. A restore
     * before any save does nothing.
     */
    public void saveInstanceState() {
        prevState = layoutManager.onSaveInstanceState();
    }

    public void restoreInstanceState() {
        if(prevState != null)
            layoutManager.onRestoreInstanceState(prevState);
    }
}
