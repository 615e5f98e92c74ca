/*
 * Decides on a first run whether to show the walkthrough, builds its card list, and drives the
 * pager, dot indicators and highlight overlay that present it. handleTutorial runs first: it
 * stores the activity and resources, records the tutorial as shown, finds the overlay views and
 * installs an adapter that holds only the splash page. startTutorial keeps only the cards whose
 * target views were registered through registerView, loads them and advances. stepTutorial, the
 * page listener and skipTutorial then follow the pager position, where page 0 is the splash page
 * and page n is card n - 1. endTutorial hides the overlay and empties the adapter.
 */
package com.alrarel.app.utilities.tutorial;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.BackPressedManager;
import com.alrarel.app.utilities.LollipopStatusBarHelper;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.client.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class manages the overall logic for both deciding when the tutorial occurs, and for
 * choosing which screens should appear as part of the tutorial.
 *
 */
public class TutorialHelper implements BackPressedManager.BackPressedListener {

    private AlraRelApplication alrarelApplication;
    private BaseAlraRelActionBarActivity currentActivity;
    private TutorialCardPager tutorialCardPager;
    private LollipopStatusBarHelper lollipopStatusBarHelper;
    private SharedPreferences sharedPreferences;
    // A variable which stores the mapping between the TutorialId enum and the view that the corresponds id. This is used for the positioning of the bubble.
    private HashMap<TutorialId, View> viewMap;

    // Draws the highlight around the view targeted by the current card
    private TutorialRenderer tutorialShowcaseRenderer;
    private LinearLayout tutorialDotLayout;
    private TextView exitTutorialText;

    // Holds all the tutorial screens that will be possible during the lifetime of the app run
    private List<CardData> tutorialScreens;
    private TutorialCardAdapter tutorialCardAdapter;
    /**
     * Holds one dot per active card and is built in startTutorial. Dot i belongs to pager page i +
     * 1.
     */
    private ImageView[] tutorialDots;
    private FrameLayout tutorialHolder;

    private Client alraRelClient;

    private Resources resources;

    /**
     * Keys that link cards to registered views. ALWAYS marks a card that is kept with no view
     * behind it, and the adapter passes the ordinal as the card's target argument.
     */
    public enum TutorialId {
        NONE,
        ALWAYS,
        BALANCE_BUTTON,
        REFERRAL_BUTTON,
        NEW_APPS_TAB,
        IN_PROGRESS_TAB,
        ACTIVITY_FEED_TAB,
        AIRTIME_GIFT_TAB,
        MESSAGING_TAB,
    }

    /**
     * This is a data class for the tutorial data used for a single tutorial card. It makes it easier to manage
     * the variable overload that happens on creating tutorial data.
     */
    public class CardData {

        final TutorialId cardId;
        final String titleString;
        final String blurbString;
        final String buttonString;
        final String counterString;

        public CardData(final TutorialId cardId, final String title, final String blurb, final String button, final String counter) {

            this.cardId = cardId;
            this.titleString = title;
            this.blurbString = blurb;
            this.buttonString = button;
            this.counterString = counter;
        }

        /**
         * Resolves each string id through the enclosing helper's resources field, so this
         * constructor works only after handleTutorial has set that field.
         */
        public CardData(TutorialId tutorialId, int headerText, int blurbText, int buttonText, int counterText) {
            this(
                tutorialId,
                resources.getString(headerText),
                resources.getString(blurbText),
                resources.getString(buttonText),
                resources.getString(counterText)
            );
        }

        public String getBlurbString() {
            return blurbString;
        }

        public String getTitleString() {
            return titleString;
        }

        public TutorialId getCardId() {
            return cardId;
        }

        public String getButtonString() {
            return buttonString;
        }

        public String getCounterString() {
            return counterString;
        }
    }

    /**
     * Construct a TutorialHelper.
     *
     * @param alrarelApplication The reference to the base application.
     */
    public TutorialHelper(AlraRelApplication alrarelApplication) {
        this.alrarelApplication = alrarelApplication;
        this.tutorialScreens = new ArrayList<>();
        lollipopStatusBarHelper = alrarelApplication.getLollipopStatusBarHelper();
        this.alraRelClient = alrarelApplication.getAlraRelClient();
        this.viewMap = new HashMap<>();
    }



    /**
     * Determines if the tutorial should appear. It shows only on the very first run
     * if enabled by experiment.
     */
    public void handleTutorial(BaseAlraRelActionBarActivity activity) {
        this.currentActivity = activity;
        this.resources = activity.getResources();
        this.sharedPreferences = ((AlraRelApplication)activity.getApplication()).getSharedPreferences();
        // Defaults to false, so an install that never stored the key counts as not yet seen.
        boolean has_seen_tutorial = sharedPreferences.getBoolean(SharedPreferenceKeys.HAS_TUTORIAL_BEEN_SHOWN, false);

        // Shows the tutorial only when all three hold: not seen before, the first-time variant is
        // nonzero, and the gamified variant is zero or less.
        if(!has_seen_tutorial && this.alrarelApplication.getExperimentManager().getExperimentVariant(resources.getString(R.string.first_time_tutorial)) != 0 && this.alrarelApplication.getExperimentManager().getExperimentVariant(R.string.gamified_tutorial) <= 0) {

            // Cards are added in display order. A card whose view is never registered is dropped
            // later by getActiveCards.
            tutorialScreens.add(new CardData(
                    TutorialId.NEW_APPS_TAB,
                    R.string.tutorial_card_new_apps_tab_title,
                    R.string.tutorial_card_new_apps_tab_blurb,
                    R.string.tutorial_button_next,
                    R.string.k4_tutorial_new_apps_tab

            ));

            tutorialScreens.add(new CardData(
                    TutorialId.IN_PROGRESS_TAB,
                    R.string.tutorial_card_in_progress_tab_title,
                    R.string.tutorial_card_in_progress_tab_blurb,
                    R.string.tutorial_button_next,
                    R.string.k4_tutorial_in_progrss_tab

            ));

            tutorialScreens.add(new CardData(
                    TutorialId.MESSAGING_TAB,
                    R.string.tutorial_card_messaging_tab_title,
                    R.string.tutorial_card_messaging_tab_blurb,
                    R.string.tutorial_button_next,
                    R.string.k4_tutorial_messaging_tab

            ));

            tutorialScreens.add(new CardData(
                    TutorialId.ACTIVITY_FEED_TAB,
                    R.string.tutorial_card_activity_feed_tab_title,
                    R.string.tutorial_card_activity_feed_tab_blurb,
                    R.string.tutorial_button_next,
                    R.string.k4_tutorial_activity_feed_tab
            ));

            tutorialScreens.add(new CardData(
                    TutorialId.AIRTIME_GIFT_TAB,

                    R.string.tutorial_card_airtime_gifting_tab_title,
                    R.string.tutorial_card_airtime_gifting_tab_blurb,
                    R.string.tutorial_button_next,
                    R.string.k4_tutorial_airtime_gift_tab
            ));

            tutorialScreens.add(new CardData(
                    TutorialId.BALANCE_BUTTON,
                    R.string.tutorial_card_balance_button_title,
                    R.string.tutorial_card_topup_tab_blurb,
                    R.string.tutorial_button_next,
                    R.string.k4_tutorial_balance_button
            ));

            // The referral card is added only when this variant is exactly 1. It uses the String
            // constructor because its blurb may be formatted.
            if(this.alrarelApplication.getExperimentManager().getExperimentVariant(resources.getString(R.string.tutorial_referral_slide)) == 1) {
                String narBonusString = this.alrarelApplication.getShareManager().getNarBonusString();
                String blurb;
                // The incentive blurb that formats in the bonus string is used only when the bonus
                // string is not null or empty; otherwise the plain blurb is used.
                if (!Strings.isNullOrEmpty(narBonusString)) {
                    blurb = resources.getString(R.string.tutorial_card_referral_button_incent_blurb, narBonusString);
                } else {
                    blurb = resources.getString(R.string.tutorial_card_referral_button_blurb);
                }

                tutorialScreens.add(new CardData(
                        TutorialId.REFERRAL_BUTTON,
                        resources.getString(R.string.tutorial_card_referral_button_title),
                        blurb,
                        resources.getString(R.string.tutorial_button_next),
                        resources.getString(R.string.k4_tutorial_referral_button)
                ));
            }


            // Kept last and marked ALWAYS, so getActiveCards keeps it even with no registered view
            // and every tutorial ends on it.
            tutorialScreens.add(new CardData(
                    TutorialId.ALWAYS,
                    R.string.tutorial_card_finish_title,
                    R.string.tutorial_card_finish_blurb,
                    R.string.tutorial_button_get_started,
                    R.string.k4_tutorial_final_page
            ));

            alraRelClient.count(resources.getString(R.string.k2_tutorial), resources.getString(R.string.k3_tutorial_shown));
            // Recorded before the cards start, so the tutorial does not come back on later
            // launches whether it is finished, skipped or abandoned.
            sharedPreferences.edit().putBoolean(SharedPreferenceKeys.HAS_TUTORIAL_BEEN_SHOWN, true).apply();
            lollipopStatusBarHelper.setActionbarColor(currentActivity, Color.BLACK);

            tutorialCardPager = (TutorialCardPager)activity.findViewById(R.id.tutorial_card_pager);
            tutorialDotLayout = (LinearLayout)activity.findViewById(R.id.tutorial_card_dots);
            exitTutorialText = (TextView)activity.findViewById(R.id.tutorial_exit_textview);
            tutorialShowcaseRenderer = (TutorialRenderer)activity.findViewById(R.id.tutorial_card_renderer);
            tutorialHolder = (FrameLayout)activity.findViewById(R.id.tutorial_holder);
            exitTutorialText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipTutorial();
                }
            });

            this.tutorialCardAdapter = new TutorialCardAdapter(activity.getSupportFragmentManager());
            this.tutorialCardAdapter.setTutorialHelper(this);
            // The adapter starts with only the splash page. Card pages are added later by
            // startTutorial through loadCards.
            this.tutorialCardAdapter.showSplashFragment();
            tutorialCardPager.setAdapter(this.tutorialCardAdapter);

            initializeDotChanger();

            if(currentActivity != null) {
                // The overlay is made visible through runOnUiThread, so the view change runs on
                // the UI thread.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tutorialHolder.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    private void initializeDotChanger() {
        tutorialCardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are turned off first so that at most one is lit after a page change.
                for(int i = 0; i < tutorialDots.length; i++) {
                    tutorialDots[i].setImageResource(R.drawable.dot_off);
                }
                // Any page after the splash maps to card position - 1. For example, page 2 lights
                // dot 1 and aims the highlight at the view of card index 1.
                if(position > 0) {
                    exitTutorialText.setVisibility(View.VISIBLE);
                    tutorialDotLayout.setVisibility(View.VISIBLE);
                    CardData[] currentCards = tutorialCardAdapter.getCardData();
                    tutorialDots[position - 1].setImageResource(R.drawable.dot_on);
                    tutorialShowcaseRenderer.setTargetPoint(getViewLocation(currentCards[position - 1].cardId));
                    tutorialShowcaseRenderer.setShowcaseRadius(getViewRadius(currentCards[position - 1].cardId));
                    tutorialShowcaseRenderer.invalidate();
                    alraRelClient.count(
                        resources.getString(R.string.k2_tutorial),
                        resources.getString(R.string.k3_tutorial_step_viewed),
                        currentCards[position - 1].getCounterString()
                    );
                } else {
                    exitTutorialText.setVisibility(View.GONE);
                    tutorialDotLayout.setVisibility(View.GONE);
                    // The renderer treats the origin as no target and draws only the plain dimmed
                    // layer.
                    tutorialShowcaseRenderer.setTargetPoint(new Point(0, 0));
                    tutorialShowcaseRenderer.invalidate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public String getSplashBlurb() {
        String blurb = resources.getString(R.string.tutorial_splash_blurb);
        if(this.alrarelApplication.getExperimentManager().getExperimentVariant(R.string.first_time_bonus) > 0) {
            // NaN is the default that marks no stored bonus, so the bonus line is added only when
            // a real amount was saved.
            Float firstTimeBonus = sharedPreferences.getFloat(SharedPreferenceKeys.FIRST_TIME_BONUS, Float.NaN);
            String currencyCode = sharedPreferences.getString(SharedPreferenceKeys.FIRST_TIME_BONUS_CURRENCYCODE, "USD");
            if(!Float.isNaN(firstTimeBonus)) {
                String countryCode = this.alrarelApplication.getLocaleManager().getMemberCountry();
                String languageCode = this.alrarelApplication.getLocaleManager().getMemberLanguage();
                String bonusAmount = StringFormatManager.formatAmount(firstTimeBonus, currencyCode, countryCode, languageCode);
                String bonusText = resources.getString(
                        R.string.tutorial_splash_bonus_blurb,
                        bonusAmount
                );

                // The bonus text goes on its own line under the base blurb.
                blurb += "\n" + bonusText;
            }
        }

        return blurb;
    }

    /**
     * Starts the tutorial: builds one dot per active card, loads the cards and moves past the splash page.
     */
    public void startTutorial() {
        this.alraRelClient.count(resources.getString(R.string.k2_tutorial), resources.getString(R.string.k3_tutorial_started));

        // Filtering happens here, against the views registered so far. The dots and the adapter
        // are built from the same array, so dot i always matches card i.
        CardData [] activeCards = getActiveCards();
        tutorialDots = new ImageView[activeCards.length];
        // Old dots are removed so that starting again does not add a second set.
        tutorialDotLayout.removeAllViews();
        for(int i = 0; i < activeCards.length; i++) {
            LinearLayout dot = (LinearLayout)View.inflate(currentActivity.getApplicationContext(), R.layout.tutorial_dot, null);
            tutorialDots[i] = (ImageView)dot.findViewById(R.id.tutorial_dot_element);
            tutorialDots[i].setImageResource(R.drawable.dot_off);
            tutorialDotLayout.addView(dot);
        }

        this.tutorialCardAdapter.loadCards(activeCards);
        // Moves from the splash page 0 to page 1, which is the first card.
        stepTutorial();
    }


    public void skipTutorial() {
        int currentPage = tutorialCardPager.getCurrentItem();
        CardData[] activeCards = this.tutorialCardAdapter.getCardData();
        // Stays null when skipping from the splash page, and the counter records no step in that
        // case.
        String currentStep = null;

        // Page 0 is the splash page, so card pages are offset by one
        if (activeCards != null && currentPage > 0 && currentPage <= activeCards.length) {
            currentStep = activeCards[currentPage - 1].getCardId().name();
        }

        alraRelClient.count(
            resources.getString(R.string.k2_tutorial),
            resources.getString(R.string.k3_tutorial_skipped),
            currentStep
        );

        endTutorial();
    }

    public void endTutorial() {
        tutorialHolder.setVisibility(View.GONE);
        // After clear the adapter reports zero pages, so the pager holds no cards until loadCards
        // runs again.
        tutorialCardAdapter.clear();
        lollipopStatusBarHelper.resetActionbarColor(currentActivity);
    }
    /**
     * Returns the cards whose target view has a registered, non-origin location, plus the cards marked ALWAYS.
     * @return CardData[] The cards to show in the tutorial
     */
    public CardData [ ] getActiveCards() {
        ArrayList<CardData> activeCards = new ArrayList<>();
        Point zeroPoint = new Point(0, 0);
        for(CardData card : tutorialScreens){
            Point targetLocation = getViewLocation(card.getCardId());
            // An unregistered id returns the origin and its card is dropped. A registered view
            // whose computed point is exactly (0, 0) is dropped the same way.
            if(!(targetLocation.equals(zeroPoint)) || card.cardId == TutorialId.ALWAYS) {
                activeCards.add(card);
            }
        }
        return activeCards.toArray(new CardData[activeCards.size()]);
    }

    /**
     * Registers a view that the tutorial highlights for the card with the given id.
     * @param id The ID of the View whose bounds the tutorial should highlight.
     * @param v  The view whose bounds to highlight when the tutorial is presented.
     */
    public void registerView(TutorialId id, View v) {
        viewMap.put(id, v);
    }

    /**
     * This function will move the tutorial ahead one page, ending it after the last page.
     **/

    public void stepTutorial() {
        // For example, with three cards getCount is 4, so on page 3 the next page is 4, which is
        // at least 4, and the tutorial ends instead of paging.
        int currentPage = tutorialCardPager.getCurrentItem() + 1;
        if (currentPage >= this.tutorialCardAdapter.getCount()) {
             endTutorial();
        } else {
            tutorialCardPager.setCurrentItem(currentPage);
        }
    }

    /**
     * This fetches the location of a particular view represented by the TutorialView
     *
     * @param id The identifier for which view to fetch
     * @return returns a Point for the TutorialView
     */
    public Point getViewLocation(TutorialId id) {
        View v = viewMap.get(id);
        if(v == null) return new Point(0, 0);
        int location[] = new int[2];
        // The result uses screen coordinates: the horizontal center and the top edge. A view at
        // (100, 400) with width 60 gives (130, 400).
        v.getLocationOnScreen(location);
        return new Point(
            location[0] + (v.getWidth() / 2),
            location[1]
        );
    }

    public float getViewRadius(TutorialId id) {
        View v = viewMap.get(id);
        if(v == null) return 0;
        // Averages height and width with integer division. Width 61 and height 40 give 50, and the
        // renderer's outer ring is then 75.
        return (v.getHeight() + v.getWidth())/2;
    }

    public boolean isTutorialVisible() {
        return tutorialHolder != null && tutorialHolder.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean backPressed() {
        // Returns false after closing a visible tutorial, and true when no tutorial is showing.
        if(isTutorialVisible()) {
            endTutorial();
          return false;
        } else {
            return true;
        }
    }
}
