/*
 * Runs an onboarding tutorial, switched on by an experiment, across the home screen and the offer
 * detail screen. It shows overlay cards at steps chosen from flags kept in shared preferences and
 * from whether any offer has reached a completed state. Home-screen setup either shows a splash
 * asking the user to start, or shows a referral card once an offer has been completed after
 * starting. Offer-screen setup either shows an instruction card or an incomplete-offer card. Each
 * setup method caches views from its activity, so cards can only appear after it runs. The splash
 * buttons are expected to call startTutorial or skipTutorial.
 */
package com.alrarel.app.utilities.offer_tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.OfferActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.ArrowCard;
import com.alrarel.app.customviews.OfferTutorialSplash;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.OfferDetailManager;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.client.model.Offer;

import java.util.List;

public class OfferTutorialHelper extends BaseHelper {
    public static final String TAG = "OfferTutorialHelper";

    /**
     * Duration in milliseconds given to ViewPropertyAnimator for both fadeIn and fadeOut.
     */
    private static final int FADE_LENGTH = 500;
    /**
     * Elevation given to every card this helper shows, so cards stay above the content they
     * overlay.
     */
    private static final float CARD_ELEVATION = 15.0f;

    private final OfferDetailManager offerDetailManager;
    private final ExperimentManager experimentManager;
    private final LocalyticsManager localyticsManager;

    /**
     * Set by the setUp methods and null until they run; used to run UI work and launch the share
     * screen.
     */
    private HomeActivity homeActivity;
    private OfferActivity offerActivity;

    private OfferTutorialSplash offerTutorialSplash;
    private FrameLayout offerTutorialHolder;
    private ArrowCard offerStartPrompt;

    private FrameLayout offerActivityTutorialHolder;
    private ArrowCard offerActivityCard;

    /**
     * Captured in setUpOfferActivity. hasUserCompletedAnyOffer also reads it, so a completion of
     * the offer last opened counts even when the data source's list doesn't show one.
     */
    private Offer activeOffer;


    public OfferTutorialHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.offerDetailManager = alraRelApplication.getOfferDetailManager();
        this.experimentManager = alraRelApplication.getExperimentManager();
        this.localyticsManager = alraRelApplication.getLocalyticsManager();
    }

    public void setUpHomeActivity(HomeActivity homeActivity) {
        // Variant 0 keeps the tutorial off: the method returns before any activity or view is
        // cached, so nothing can be shown.
        if (experimentManager.getExperimentVariant(R.string.gamified_tutorial) == 0) {
            return;
        }
        this.homeActivity = homeActivity;
        // A null activity clears the stored reference but leaves views looked up by an earlier
        // call in place.
        if (homeActivity != null) {
            offerTutorialHolder = (FrameLayout)homeActivity.findViewById(R.id.offer_tutorial_holder);
            offerTutorialSplash = (OfferTutorialSplash)homeActivity.findViewById(R.id.offer_tutorial_splash);
            offerStartPrompt = (ArrowCard)homeActivity.findViewById(R.id.offer_tutorial_card_home);

            // A user who completed an offer before ever being prompted skips the tutorial
            // entirely. The started flag stays false, so on later launches neither branch below
            // matches.
            if (!hasUserSeenTutorial() && hasUserCompletedAnyOffer()) {
                // Set tutorial as seen and do not show the tutorial.
                setHasSeenTutorial(true);
                setHasUserStartedTutorial(false);
                return;
            }

            if (!hasUserSeenTutorial()) {
                // Show the tutorial splash, ask user to start tutorial.
                setHasSeenTutorial(true);
                showTutorialSplash();

                client.count(getString(R.string.k2_offer_tutorial), getString(R.string.k3_offer_tutorial_splash_shown));

            } else if (hasUserStartedTutorial() && hasUserCompletedAnyOffer() && !hasUserSeenBalanceCard()) {
                // Show the 'Refer Friends' card
                setHasSeenBalanceCard(true);
                // Reached only after startTutorial stored the started flag and an offer then
                // completed. Clearing that flag below ends the tutorial, so no offer-screen card
                // shows again.
                showPostCompletionBalanceCard();

                localyticsManager.tagTutorialComplete();

                // User has completed the tutorial, remove tutorial state.
                setHasUserStartedTutorial(false);

                client.count(getString(R.string.k2_offer_tutorial), getString(R.string.k3_offer_tutorial_balance_card_shown));
            }
        }
    }

    /**
     * False before setUpHomeActivity found the splash view, and false once dismissTutorialSplash
     * hid it.
     */
    public boolean isTutorialVisible() {
        return ((offerTutorialSplash != null) && (offerTutorialSplash.getVisibility() == View.VISIBLE));
    }

    /**
     * offerActivity must be non-null, because its views are looked up without a check.
     */
    public void setUpOfferActivity(OfferActivity offerActivity) {
        if (experimentManager.getExperimentVariant(R.string.gamified_tutorial) == 0) {
            return;
        }

        this.offerActivity = offerActivity;
        this.activeOffer = offerDetailManager.getOffer();
        offerActivityTutorialHolder = (FrameLayout) offerActivity.findViewById(R.id.offer_tutorial_offer_activity_holder);
        offerActivityCard = (ArrowCard) offerActivity.findViewById(R.id.offer_tutorial_offer_details_card);

        // Offer-screen cards appear only while a started tutorial is running. For example, the
        // user starts the tutorial and opens offer A: the prompt flag is false, so the instruction
        // card shows. The user then starts A and reopens it before completing anything: the
        // incomplete card shows once. After that, visits show nothing.
        if (hasUserStartedTutorial()) {
            if (!hasUserSeenOfferPrompt()) {
                // First offer screen shown during the tutorial.
                setHasUserSeenOfferPrompt(true);
                showInitialOfferCard();

                client.count(getString(R.string.k2_offer_tutorial), getString(R.string.k3_offer_tutorial_offer_card_shown));

            } else if (!hasUserCompletedAnyOffer() && activeOffer != null &&
                !activeOffer.hasNotBeenStarted() && !hasSeenIncompleteOfferCard()) {
                // User is trying to complete an offer. If they haven't completed any offers yet, show them the incomplete offer message.
                setHasSeenIncompleteOfferCard(true);
                // Needs the active offer to be started but not completed, with no other completed
                // offer. The stored flag limits this card to one showing.
                showIncompleteOfferCard();

                client.count(getString(R.string.k2_offer_tutorial),
                  getString(R.string.k3_offer_tutorial_incomplete_shown));
            }
        }
    }

    private void showInitialOfferCard() {
        // Either view can be null if the activity's layout does not contain it; the card is then
        // skipped, but the caller has already stored its flag.
        if (offerActivityTutorialHolder == null || offerActivityCard == null) {
            return;
        }

        offerActivityTutorialHolder.setVisibility(View.VISIBLE);
        offerActivityCard.setGravity(Gravity.BOTTOM);
        offerActivityCard.setSafeElevation(CARD_ELEVATION);

        // Any touch reaching the card dismisses it. Returning false reports the touch as
        // unconsumed, so the listener does not swallow it.
        offerActivityCard.interceptTouchEvents(true, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissOfferActivityCard();
                return false;
            }
        });

        offerActivityCard.setArrows(5);

        offerActivityCard.setText(R.string.offer_tutorial_offer_instructions);
        offerActivityCard.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOfferActivityCard();
            }
        });
        offerActivityCard.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOfferActivityCard();
            }
        });
        // Single OK button: the negative button is hidden, and OK only dismisses.
        offerActivityCard.setPositiveBtnVisibility(View.VISIBLE);
        offerActivityCard.setPositiveButtonText(R.string.ok);
        offerActivityCard.setNegativeBtnVisibility(View.GONE);
        fadeIn(offerActivityCard);
    }

    private void showIncompleteOfferCard() {
        if (offerActivityTutorialHolder == null || offerActivityCard == null) {
            return;
        }

        offerActivityTutorialHolder.setVisibility(View.VISIBLE);
        // Shown at the top without arrows, unlike the instruction card, which sits at the bottom.
        offerActivityCard.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        offerActivityCard.setArrows(0);
        offerActivityCard.setSafeElevation(CARD_ELEVATION);
        offerActivityCard.setPositiveBtnVisibility(View.VISIBLE);
        offerActivityCard.setPositiveButtonText(R.string.ok);
        offerActivityCard.setNegativeBtnVisibility(View.GONE);
        offerActivityCard.setText(R.string.offer_tutorial_offer_incomplete);

        offerActivityCard.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOfferActivityCard();
            }
        });
        offerActivityCard.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOfferActivityCard();
            }
        });
        fadeIn(offerActivityCard);
    }

    /**
     * Public so the offer screen can hide the card itself. Only the card fades; the holder keeps
     * its visibility.
     */
    public void dismissOfferActivityCard() {
        fadeOut(offerActivityCard);
    }

    private void fadeIn(View v) {
        if (v != null) {
            // Alpha starts at 0 before the view becomes visible, so the card does not flash fully
            // opaque. Setting a null listener clears the one fadeOut left on this view's animator;
            // otherwise its end callback would hide the view when this fade-in finishes.
            v.setAlpha(0.0f);
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1.0f).setDuration(FADE_LENGTH).setListener(null);
        }
    }

    private void fadeOut(final View v) {
        if (v != null) {
            v.animate()
                    .alpha(0.0f)
                    .setDuration(FADE_LENGTH)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After fading, the view is hidden and alpha goes back to 1, so a
                            // later direct visibility change shows it opaque.
                            v.setVisibility(View.GONE);
                            v.setAlpha(1.0f);
                        }
            });
        }
    }

    ///////////////////////////////// GENERIC TUTORIAL //////////////////////////////////////////
    private void showTutorialSplash() {
        if (offerTutorialHolder == null || offerTutorialSplash == null || homeActivity == null)
            return;
        // Posted to the UI thread so this can be called from any thread. It recolours the action
        // bar to match the splash before revealing it.
        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alraRelApplication.getLollipopStatusBarHelper().setActionbarColor(homeActivity, alraRelApplication.getResources().getColor(R.color.offer_tutorial_card));
                offerTutorialHolder.setVisibility(View.VISIBLE);
                offerTutorialSplash.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Order: the splash is hidden and the action bar colour reset, then the started flag is
     * stored, then the app-grid prompt is shown.
     */
    public void startTutorial() {
        dismissTutorialSplash();
        setHasUserStartedTutorial(true);
        showAppStartPrompt();

        client.count(getString(R.string.k2_offer_tutorial), getString(R.string.k3_offer_tutorial_start));
        localyticsManager.tagTutorialStart();
    }

    /**
     * Clearing the started flag means neither the offer-screen cards nor the balance card will be
     * triggered; the seen flag was already stored when the splash appeared.
     */
    public void skipTutorial() {
        dismissTutorialSplash();
        setHasUserStartedTutorial(false);

        client.count(getString(R.string.k2_offer_tutorial), getString(R.string.k3_offer_tutorial_skip));
        localyticsManager.tagTutorialSkip();
    }

    /**
     * Unlike the balance card, this does not touch the holder's visibility; it relies on the
     * holder made visible when the splash was shown.
     */
    private void showAppStartPrompt() {
        if (offerStartPrompt == null) return;
        offerStartPrompt.setSafeElevation(CARD_ELEVATION);
        offerStartPrompt.setArrows(4);
        offerStartPrompt.setGravity(Gravity.TOP);
        offerStartPrompt.setText(R.string.offer_tutorial_app_grid_prompt);
        offerStartPrompt.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAppStartPrompt();
            }
        });
        offerStartPrompt.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAppStartPrompt();
            }
        });
        offerStartPrompt.setPositiveBtnVisibility(View.VISIBLE);
        offerStartPrompt.setNegativeBtnVisibility(View.GONE);
        offerStartPrompt.setPositiveButtonText(R.string.ok);
        fadeIn(offerStartPrompt);

        client.count(getString(R.string.k2_offer_tutorial), getString(R.string.k3_offer_tutorial_app_start_prompt));
    }

    private void showPostCompletionBalanceCard() {
        if ((offerStartPrompt == null) || (offerTutorialHolder == null))
            return;
        // The holder is made visible before the offer search, so an early return below leaves it
        // visible with the card not faded in.
        offerTutorialHolder.setVisibility(View.VISIBLE);

        offerStartPrompt.setSafeElevation(CARD_ELEVATION);
        offerStartPrompt.setArrows(2);
        offerStartPrompt.setGravity(Gravity.TOP);

        // get most recent completed offer
        List<Offer> offers = alraRelApplication.getOfferDataSource().getAllOffers();
        if (offers.size() == 0)
            return;

        // Keeps the completed offer with the largest updated time. Because the comparison is
        // strict, a tie keeps the one earlier in the list. Example: completed offers at 100 and
        // 250 and an incomplete one at 300 give the offer at 250.
        Offer mostRecentCompletedOffer = null;
        for (Offer offer: offers) {
            if (offer.inCompletedState() &&
                (mostRecentCompletedOffer == null || mostRecentCompletedOffer.getUpdatedTime() < offer.getUpdatedTime())) {
                mostRecentCompletedOffer = offer;
            }
        }

        // Null when the list has no completed offer, for example when only activeOffer counted as
        // completed. The card is then not shown, though the caller has already stored its flags.
        if (mostRecentCompletedOffer == null)
            return;

        // set up card content
        Resources resources = alraRelApplication.getResources();
        // The reward amount is formatted with that offer's own currency code and inserted into the
        // referral text.
        String formattedAmount = alraRelApplication.getStringFormatManager().formatAmount(mostRecentCompletedOffer.getCompensationAmount().floatValue(), mostRecentCompletedOffer.getCompensationCurrencyCode());
        offerStartPrompt.setText(resources.getString(R.string.offer_tutorial_refer_friends_prompt, formattedAmount));

        offerStartPrompt.setCloseClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissAppStartPrompt();
            }
        });
        offerStartPrompt.setNegativeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissAppStartPrompt();
            }
        });
        offerStartPrompt.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismisses the card, then opens whatever share screen the share manager returns
                // for this helper's TAG, and counts the opt-in.
                dismissAppStartPrompt();
                Class shareActivity = alraRelApplication.getShareManager().getShareActivityClass(TAG);
                Intent intent = new Intent(homeActivity, shareActivity);
                homeActivity.startActivity(intent);

                client.count(getString(R.string.k2_offer_tutorial), getString(R.string.k3_opted_to_refer));
            }
        });

        offerStartPrompt.setPositiveBtnVisibility(View.VISIBLE);
        offerStartPrompt.setNegativeBtnVisibility(View.VISIBLE);
        offerStartPrompt.setPositiveButtonText(R.string.offer_tutorial_refer_friends);
        offerStartPrompt.setNegativeButtonText(R.string.offer_tutorial_no_thanks);
        fadeIn(offerStartPrompt);
    }

    /**
     * Shared by the app-grid prompt and the balance card, since both use the same view.
     */
    private void dismissAppStartPrompt() {
        if (offerStartPrompt != null) {
            fadeOut(offerStartPrompt);
        }
    }

    /**
     * Lets the home screen hide the app-grid prompt once the user picks an offer.
     */
    public void onOfferSelected() {
        dismissAppStartPrompt();
    }

    private void dismissTutorialSplash() {
        // The action bar colour is reset even when the splash view is null.
        alraRelApplication.getLollipopStatusBarHelper().resetActionbarColor(homeActivity);
        if (offerTutorialSplash != null) {
            offerTutorialSplash.setVisibility(View.GONE);
        }
    }

    ///////////// Tutorial state accessors /////////////////////
    private boolean hasUserSeenTutorial() {
        // Every flag key passes through personalizedPrefKey, and every read defaults to false, so
        // a fresh profile starts with all tutorial steps unseen.
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_PROMPTED), false);
    }

    private void setHasSeenTutorial(boolean set) {
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so the
        // next read sees it.
        sharedPreferences.edit().putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_PROMPTED), set).apply();
    }

    private boolean hasUserStartedTutorial() {
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_STARTED), false);
    }

    private void setHasUserStartedTutorial(boolean set) {
        sharedPreferences.edit().putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_STARTED), set).apply();
    }

    private boolean hasUserCompletedOffer(Offer offer) {
        return offer.inCompletedState();
    }

    private boolean hasUserSeenOfferPrompt() {
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_SEEN_OFFER_PROMPT), false);
    }

    private void setHasUserSeenOfferPrompt(boolean set) {
        sharedPreferences.edit().putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_SEEN_OFFER_PROMPT), set).apply();
    }

    private boolean hasUserSeenCompletionPrompt() {
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_SEEN_COMPLETION_PROMPT), false);
    }

    private boolean hasUserSeenBalanceCard() {
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_SEEN_BALANCE_CARD), false);
    }

    private void setHasSeenBalanceCard(boolean set) {
        sharedPreferences.edit().putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_SEEN_BALANCE_CARD), set).apply();
    }

    private boolean hasSeenIncompleteOfferCard() {
        return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_SEEN_INCOMPLETE_CARD), false);
    }

    private void setHasSeenIncompleteOfferCard(boolean set) {
        sharedPreferences.edit().putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.OFFER_TUTORIAL_SEEN_INCOMPLETE_CARD), set).apply();
    }

    /**
     * Returns on the first completed offer in the data source. With an empty list or no completed
     * offer, the answer depends only on activeOffer, which is null until setUpOfferActivity runs.
     */
    private boolean hasUserCompletedAnyOffer() {
        List<Offer> offers = alraRelApplication.getOfferDataSource().getAllOffers();

        for (Offer offer : offers) {
            if (offer.inCompletedState()) {
                return true;
            }
        }

        return (activeOffer != null) && activeOffer.inCompletedState();
    }
}
