/*
 * Drives a screen that offers a bundle of apps to install and then open once per daily period for
 * a reward. setUp must run before the other view methods: it stores the views and the
 * application's shared managers, and attaches this object to TopUpManager. onPostResume draws a
 * cached bundle if it is still running, then fetches a fresh one through doRefresh, directly or
 * after a yadup report send whose callback calls doRefresh. onOfferBundleLoadSuccess stores the
 * result and draws it on the UI thread. Button taps send StartCPIOffer or ReportBundleAppOpened
 * requests and record state under SharedPreferences keys, which later decide the button and
 * payment card states; handleAppInstallStatusChanged feeds install and uninstall events into the
 * same keys.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.BundledOfferDataSource;
import com.alrarel.app.dialogs.BundleTutorialDialog;
import com.alrarel.app.dialogs.BundleUninstallDialog;
import com.alrarel.app.notifications.AlraRelNotification;
import com.alrarel.app.utilities.tabs.topup.TopUpManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.IpCountryMismatchException;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.exceptions.WasteExceptions;
import com.alrarel.client.api.member.GetOfferBundle;
import com.alrarel.client.api.member.GetOfferBundleResponse;
import com.alrarel.client.api.member.ReportBundleAppOpened;
import com.alrarel.client.api.offers.StartCPIOffer;
import com.alrarel.client.api.offers.StartCPIOfferResponse;
import com.alrarel.client.model.BundleOffer;
import com.alrarel.client.model.EmulatorType;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferBundle;
import com.alrarel.profiler.TraceRunnable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the yadup report callback (onYadupSuccess and onYadupFailure) and as TopUpManager's
 * view-update listener; setUp attaches it to the latter.
 */
public class OfferBundleHelper implements PostYadupCallbackInterface,
        TopUpManager.UpdateTopUpViewListener {

    /**
     * Headline size in dp for the inactive "keep the apps installed" text;
     * handleInactiveInstructionText applies it.
     */
    private static final int KEEP_THESE_APPS_INSTALLED_HEADLINE_SIZE = 18;
    /**
     * Headline size in dp set by handleActiveInstructionText, only when no app has been opened yet
     * this period.
     */
    private static final int REGULAR_INSTRUCTION_HEADLINE_SIZE = 22;
    /**
     * Source of SharedPreferences, strings, managers and the API client. It is set by the
     * constructor, and handleAppInstallStatusChanged looks it up again from
     * AlraRelApplication.getInstance if it is null.
     */
    AlraRelApplication alraRelApplication;

    /**
     * Stays null until setUp runs. Most callback paths check for null and isValidForDialog before
     * they touch views.
     */
    BaseAlraRelActionBarActivity activity;

    LinearLayout balanceButtonContainer;
    TextView balanceButtonText;
    FrameLayout balanceButtonWrapper;
    Button drawerNavButton;
    BundleBalanceButtonHelper bundleBalanceButtonHelper;
    DrawerNavHelper drawerNavHelper;
    Toolbar toolbar;
    TextView loadingOffersText;
    CardView offerBundleContainer;
    TextView offerTitleOne;
    TextView offerTitleTwo;
    TextView offerTitleThree;
    ImageView offerLogoOne;
    ImageView offerLogoTwo;
    ImageView offerLogoThree;
    Button offerButtonOne;
    Button offerButtonTwo;
    Button offerButtonThree;
    TextView instructionCardHeadline;
    TextView instructionCardText;
    View dividerOne;
    View dividerTwo;
    View offerContainerOne;
    View offerContainerTwo;
    View offerContainerThree;
    View instructionCard;
    TextView timerEarnXMoreIn;
    CardView offerBundleTimer;
    TextView timeUntilNextPeriodText;
    BundledOfferDataSource bundledOfferDataSource;
    CardView notEnoughRechargeContainerCard;
    TopUpManager topUpManager;
    CardView offerBundlePaymentCard;
    ProgressBar paymentProgressBar;
    TextView paymentAmountText;
    TextView paymentMainText;
    ImageView paymentProgressBarComplete;
    FrameLayout tutorialQuestionMark;
    Button reloadButton;
    ProgressBar loadingProgress;
    /**
     * Maps each drawn offer's package id to its button. drawOffers clears it and drawOfferButton
     * refills it, so that handleAppInstallStatusChanged can turn just that button into Open when
     * its app gets installed.
     */
    private HashMap<String, Button> packageIdToButtonMap;

    /**
     * Only keeps the application; every view field and the data source stay null until setUp.
     */
    public OfferBundleHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * Must run before setUpViews or any draw, because every view and helper field used later is
     * filled here. Each call attaches this object to TopUpManager again and starts a new, empty
     * button map.
     */
    public void setUp(BaseAlraRelActionBarActivity activity,
                      LinearLayout balanceButtonContainer,
                      TextView balanceButtonText,
                      Button drawerNavButton,
                      FrameLayout balanceButtonWrapper,
                      Toolbar toolbar,
                      TextView loadingOffersText,
                      CardView offerBundleContainer,
                      TextView offerTitleOne,
                      ImageView offerLogoOne,
                      Button offerButtonOne,
                      TextView offerTitleTwo,
                      ImageView offerLogoTwo,
                      Button offerButtonTwo,
                      TextView offerTitleThree,
                      ImageView offerLogoThree,
                      Button offerButtonThree,
                      TextView instructionCardHeadline,
                      TextView instructionCardText,
                      View dividerOne,
                      View dividerTwo,
                      View offerContainerOne,
                      View offerContainerTwo,
                      View offerContainerThree,
                      View instructionCard,
                      CardView offerBundleTimer,
                      TextView timeUntilNextPeriodText,
                      CardView notEnoughRechargeContainerCard,
                      TextView timerEarnXMoreIn,
                      CardView offerBundlePaymentCard,
                      ProgressBar paymentProgressBar,
                      TextView paymentAmountText,
                      TextView paymentMainText,
                      ImageView paymentProgressBarComplete,
                      FrameLayout tutorialQuestionMark,
                      Button reloadButton,
                      ProgressBar loadingProgress) {
        this.activity = activity;
        this.balanceButtonContainer = balanceButtonContainer;
        this.balanceButtonText = balanceButtonText;
        this.drawerNavButton = drawerNavButton;
        this.balanceButtonWrapper = balanceButtonWrapper;
        this.toolbar = toolbar;
        this.loadingOffersText = loadingOffersText;
        this.offerBundleContainer = offerBundleContainer;
        this.offerTitleOne = offerTitleOne;
        this.offerTitleTwo = offerTitleTwo;
        this.offerTitleThree = offerTitleThree;
        this.offerLogoOne = offerLogoOne;
        this.offerLogoTwo = offerLogoTwo;
        this.offerLogoThree = offerLogoThree;
        this.offerButtonOne = offerButtonOne;
        this.offerButtonTwo = offerButtonTwo;
        this.offerButtonThree = offerButtonThree;
        this.instructionCardHeadline = instructionCardHeadline;
        this.instructionCardText = instructionCardText;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
        this.offerContainerOne = offerContainerOne;
        this.offerContainerTwo = offerContainerTwo;
        this.offerContainerThree = offerContainerThree;
        this.instructionCard = instructionCard;
        this.timerEarnXMoreIn = timerEarnXMoreIn;
        this.offerBundleTimer = offerBundleTimer;
        this.timeUntilNextPeriodText = timeUntilNextPeriodText;
        this.notEnoughRechargeContainerCard = notEnoughRechargeContainerCard;
        this.offerBundlePaymentCard = offerBundlePaymentCard;
        this.paymentProgressBar = paymentProgressBar;
        this.paymentAmountText = paymentAmountText;
        this.paymentMainText = paymentMainText;
        this.paymentProgressBarComplete = paymentProgressBarComplete;
        this.tutorialQuestionMark = tutorialQuestionMark;
        this.reloadButton = reloadButton;
        this.loadingProgress = loadingProgress;
        // The field gets the application's shared helper, but setUpViews configures whichever
        // helper is passed to it.
        bundleBalanceButtonHelper = alraRelApplication.getBundleBalanceButtonHelper();
        drawerNavHelper = alraRelApplication.getDrawerNavHelper();
        topUpManager = alraRelApplication.getTopUpManager();
        bundledOfferDataSource = alraRelApplication.getBundledOfferDataSource();
        topUpManager.attachListener(this);
        // A fresh map drops buttons that belonged to a previously set-up activity.
        packageIdToButtonMap = new HashMap<>();
    }

    /**
     * Wires the balance button, drawer and top-up manager, then starts in the loading state.
     */
    public void setUpViews(BundleBalanceButtonHelper bundleBalanceButtonHelper) {
        bundleBalanceButtonHelper.setUp(activity, balanceButtonContainer, balanceButtonText, drawerNavButton, balanceButtonWrapper);
        drawerNavHelper.setUp(activity, toolbar);
        topUpManager.setUp();
        loadingOffersText.setText(alraRelApplication.getString(R.string.loading_offers));
        showLoading(false);
        // Reload is only visible in the error state; a tap shows the spinner again and repeats the
        // fetch.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(false);
                doRefresh();
            }
        });
    }

    /**
     * Does nothing when there is no activity or it cannot show dialogs. The work is posted to the
     * UI thread, so network callbacks can call this method directly.
     */
    public void showLoading(final boolean isError) {
        if (activity != null && activity.isValidForDialog()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingInner(isError);
                }
            });
        }
    }

    /**
     * isError true shows the error text and the reload button; false shows the loading text and
     * the spinner. Both cases hide the offer card, the timer, the recharge card and the payment
     * card, so only the loading area remains.
     */
    public void showLoadingInner(boolean isError) {
        if (isError) {
            loadingOffersText.setText(alraRelApplication.getString(R.string.bundle_something_went_wrong));
            reloadButton.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        } else {
            loadingOffersText.setText(alraRelApplication.getString(R.string.loading_offers));
            reloadButton.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
        loadingOffersText.setVisibility(View.VISIBLE);
        offerBundleContainer.setVisibility(View.GONE);
        offerBundleTimer.setVisibility(View.GONE);
        notEnoughRechargeContainerCard.setVisibility(View.GONE);
        offerBundlePaymentCard.setVisibility(View.GONE);
    }


    /**
     * Reverses the loading state for the offer card only; drawOffersUx decides the timer, recharge
     * and payment cards separately.
     */
    public void showOffers() {
        loadingOffersText.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        offerBundleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Any variant above 0 counts as being in the experiment; variant 0 means the member is not.
     */
    public boolean inBundleExperiment() {
        return alraRelApplication.getExperimentManager().getExperimentVariant(R.string.member_offer_bundle) > 0;
    }

    /**
     * Posts to the UI thread, and showLoading then posts its own work again, so the state change
     * lands one message later.
     */
    public void showLoadingOnThread(final boolean error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(error);
            }
        });
    }

    /**
     * A cached bundle is drawn right away only while the corrected server time is at or before its
     * end. For example, with end 1,000 and current time 990 it is drawn; at 1,010 the loading
     * state is shown instead. After that a refresh always follows.
     */
    public void onPostResume() {
        final OfferBundle currentBundle = alraRelApplication.getBundledOfferDataSource().getBundle();
        if (currentBundle != null && getCurrentServerTime(currentBundle) <= currentBundle.getTimestampEndEpochMillis()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawOffersUx(currentBundle, false);
                }
            });
        } else {
            showLoadingOnThread(false);
        }

        // The per-member flag is written before the send, so a second resume takes the plain
        // refresh path. The first run sends with for_first_load true, and onYadupSuccess or
        // onYadupFailure then calls doRefresh.
        if (!alraRelApplication.getSharedPreferences().getBoolean(
                SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.YADUP_RUN_FOR_CURRENT_MEMBER), false)) {
            alraRelApplication.getSharedPreferences().edit()
                    .putBoolean(SharedPreferenceManager.personalizedPrefKey(
                            SharedPreferenceKeys.YADUP_RUN_FOR_CURRENT_MEMBER), true).apply();
            showLoading(false);
            alraRelApplication.getYadupManager().forceSendReportsNowWithCallback(this, true);
        } else {
            alraRelApplication.getYadupManager().uiTiedUpdateSendCleanup(false);
            doRefresh();
        }
        alraRelApplication.getNotificationHelper().handleNotifications();
        alraRelApplication.getBalanceManager().fetchMemberBalance();

    }

    /**
     * Fetches the current bundle. On success it counts the call and passes the response to
     * onOfferBundleLoadSuccess. On error it counts the error type and details and shows the error
     * state with its reload button.
     */
    public void doRefresh() {
        AlraRelRequest<GetOfferBundle> alraRelRequest =
                new AlraRelRequest<>(new GetOfferBundle(), new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        count(alraRelApplication.getString(R.string.k2_api_success),
                                alraRelApplication.getString(R.string.k3_get_offer_bundle),
                                null,
                                null,
                                null);
                        onOfferBundleLoadSuccess((GetOfferBundleResponse) response.getApiResponse());
                    }
                }, new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError error) {
                        count(alraRelApplication.getString(R.string.k2_api_error),
                                alraRelApplication.getString(R.string.k3_get_offer_bundle),
                                error.getErrorType(),
                                error.getErrorDetails(),
                                null);
                        if (activity != null && activity.isValidForDialog()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(true);
                                }
                            });
                        }

                    }
                });
        alraRelApplication.logAndHandleAPIRequest(alraRelRequest);
    }

    /**
     * Every event goes under the k1_offer_bundles category with increment 1. A key for which
     * Strings.isNullOrEmpty holds is sent as "", so callers may pass null. Keys are positional.
     */
    public void count(String key2, String key3, String key4, String key5, String key6) {
        // Each event carries the client's current session id, taken when count is called.
        Client client = alraRelApplication.getAlraRelClient();
        client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_offer_bundles), 1,
                Strings.isNullOrEmpty(key2) ? "" : key2,
                Strings.isNullOrEmpty(key3) ? "" : key3,
                Strings.isNullOrEmpty(key4) ? "" : key4,
                Strings.isNullOrEmpty(key5) ? "" : key5,
                Strings.isNullOrEmpty(key6) ? "" : key6);
    }

    /**
     * Keeps the stored bundle in step with the server. A replaced bundle has its old uninstall set
     * and per-offer keys removed and its offers swapped for the new ones. A continuing bundle only
     * has its fields updated, and if payment has just turned processed, processing becomes
     * complete. In both cases the local complete flag of each new offer is then dropped, so button
     * state comes only from the bundle's completed package set, and the bundle is drawn with
     * fromLoad true.
     */
    public void onOfferBundleLoadSuccess(final GetOfferBundleResponse response) {
        final OfferBundle bundle = response.getOfferBundle();
        List<BundleOffer> offers = response.getBundledOffers();
        // Read before saveOffers replaces it; both branches compare against this old value.
        OfferBundle oldBundle = bundledOfferDataSource.getBundle();
        if (isNewBundle(bundle, oldBundle)) {
            // clear shared prefs
            if (oldBundle != null) {
                removeBundleUninstalledSharedPrefs();
                // The old offers must be read before clearAllOffers, because their package ids are
                // needed to build the keys to remove.
                List<BundleOffer> oldOffers = bundledOfferDataSource.getOffersByBundleId(oldBundle.getBundleId());
                for (BundleOffer offer : oldOffers) {
                    removeOfferSharedPrefs(offer);
                }
            }
            bundledOfferDataSource.clearAllOffers();
            bundledOfferDataSource.saveOffers(bundle, offers);
            // Only counts offers whose app is already on the device; the offers are still stored
            // and drawn.
            checkForInstalledPackages(offers);
        } else {
            // same bundle running
            if (!oldBundle.isPaymentProcessed() && bundle.isPaymentProcessed()) {
                // Only the change from unprocessed to processed sets the complete flag, so a later
                // load of a bundle that was already processed does not show the complete card
                // again.
                clearProcessingSetCompleteSharedPrefs();
            }
            bundledOfferDataSource.updateExistingBundle(bundle);
        }
        for (BundleOffer offer : offers) {
            removeButtonCompleteSharedPref(offer);
        }
        // Recording the seen time makes isItTimeToSendNewBundleActivityGCM return false until the
        // next period starts.
        setOfferBundleNewActivityGCMSentOrNewBundleSeen(bundle);
        if (activity != null && activity.isValidForDialog()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawOffersUx(bundle, true);
                }
            });
        }
    }

    /**
     * Stores the corrected server time, not the client clock, so it is on the same scale as the
     * period boundaries it is compared to later.
     */
    public void setOfferBundleNewActivityGCMSentOrNewBundleSeen(OfferBundle bundle) {
        alraRelApplication.getSharedPreferences().edit()
                .putLong(SharedPreferenceKeys.OFFER_BUNDLE_NEW_ACTIVITY_GCM_SENT_OR_NEW_BUNDLE_SEEN,
                        getCurrentServerTime(bundle)).apply();

    }

    /**
     * Sets complete and clears processing in a single edit, so handleProcessingPaymentCard never
     * sees both flags set because of this method.
     */
    public void clearProcessingSetCompleteSharedPrefs() {
        String completeKey = SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.SHOW_OFFER_BUNDLE_PAYMENT_COMPLETE);
        String processingKey = SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.OFFER_BUNDLE_PAYMENT_PROCESSING);
        alraRelApplication.getSharedPreferences().edit().putBoolean(completeKey, true)
                .putBoolean(processingKey, false).apply();
    }

    /**
     * This key is used without personalizedPrefKey, unlike the payment keys.
     */
    public void removeBundleUninstalledSharedPrefs() {
        alraRelApplication.getSharedPreferences().edit().remove(
                SharedPreferenceKeys.OFFER_BUNDLE_OFFERS_UNINSTALLED).apply();
    }

    /**
     * Removes both per-offer keys, the install-tap time and the button-complete flag, in one edit.
     */
    public void removeOfferSharedPrefs(BundleOffer offer) {
        alraRelApplication.getSharedPreferences().edit()
                .remove(getInstalledTimeKey(offer.getAndroidPackageId()))
                .remove(getButtonStateCompleteKey(offer.getAndroidPackageId())).apply();
    }

    public void removeButtonCompleteSharedPref(BundleOffer offer) {
        alraRelApplication.getSharedPreferences().edit().remove(
                getButtonStateCompleteKey(offer.getAndroidPackageId())).apply();
    }

    /**
     * The uninstall dialog is checked only when fromLoad is true, that is after a network load,
     * not when a cached bundle is drawn on resume. Top-up views are drawn from a cached response,
     * or else TopUpManager.setUp is called.
     */
    public void drawOffersUx(OfferBundle bundle, boolean fromLoad) {
        drawOffers(bundle);
        showOffers();
        if (fromLoad) {
            // checks to see if an app from the bundle has been uninstalled
            checkForUninstallDialog();
        }
        // fires view count
        fireViewCounter(bundle);
        if (topUpManager.isResponseCached()) {
            updateTopUpViews();
        } else {
            topUpManager.setUp();
        }
        handleProcessingPaymentCard(bundle, fromLoad);
        String earnText = getEarnText(bundle);
        // The tutorial listener is bound again on every draw, so the dialog gets the current
        // reward text and app count.
        handleTutorialQuestionMark(earnText, bundle.getNumAppsInBundle());
    }

    /**
     * Formats the bundle reward with the member currency code from preferences, which is "" when
     * none is stored.
     */
    public String getEarnText(OfferBundle bundle) {
        return alraRelApplication.getStringFormatManager().formatAmount(bundle.getRewardAmount(),
                getMemberCurrencyCode());
    }

    /**
     * The values are captured when the listener is bound. The dialog receives them under
     * "earn_text" and "num_apps", so those keys must match what it reads.
     */
    public void handleTutorialQuestionMark(final String earnText, final int numApps) {
        tutorialQuestionMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putString("earn_text", earnText);
                arguments.putInt("num_apps", numApps);
                BundleTutorialDialog dialog = new BundleTutorialDialog();
                dialog.setArguments(arguments);
                count(alraRelApplication.getString(R.string.k2_help_clicked), null, null, null, null);
                alraRelApplication.getDialogManager().showDialog(activity, dialog);
            }
        });
    }

    /**
     * Only emits an invalid count for each offer whose app is already installed; the list itself
     * is not changed.
     */
    public void checkForInstalledPackages(List<BundleOffer> offers) {
        for (BundleOffer offer : offers) {
            if (alraRelApplication.isAppInstalled(offer.getAndroidPackageId())) {
                count(alraRelApplication.getString(R.string.k2_invalid),
                        offer.getBundleId(),
                        offer.getAndroidPackageId(),
                        offer.getCampaignId(),
                        alraRelApplication.getString(R.string.k6_app_exists_on_device));
            }
        }
    }

    /**
     * Logs one view per draw, keyed by bundle id and by the day index from getDayIndex.
     */
    public void fireViewCounter(OfferBundle bundle) {
        count(alraRelApplication.getString(R.string.k2_activity_feed_view),
                bundle.getBundleId(),
                getDayIndex(bundle),
                null,
                null);
    }

    /**
     * Whole days, rounded down, from bundle start to the bundle's own server time, without the
     * client offset that getCurrentServerTime adds. For example, start 0 and server time 36 h,
     * which is 129,600,000 ms, gives "1".
     */
    public String getDayIndex(OfferBundle bundle) {
        return Long.toString(TimeUnit.MILLISECONDS.toDays(bundle.getCurrentServerTime() - bundle.getTimestampStartEpochMillis()));
    }

    /**
     * True when nothing is stored or the ids differ. A stored bundle with an equal id gives false,
     * and only then does onOfferBundleLoadSuccess read oldBundle in its else branch.
     */
    public boolean isNewBundle(OfferBundle bundle, OfferBundle currentBundle) {
        if (currentBundle == null || !currentBundle.getBundleId().equals(bundle.getBundleId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Apps left = apps in the bundle minus the packages completed this period. For example, 3 apps
     * with 1 done gives 2 and the "remaining apps" headline; an inactive bundle, or one with 0
     * left, gets the keep-installed text.
     */
    public void handleInstructionText(OfferBundle bundle) {
        int numAppsLeftToTry = bundle.getNumAppsInBundle() - bundle.getPackageIdsCompleteThisPeriod().size();
        if (bundle.isActive() && numAppsLeftToTry != 0) {
            String earnString = getEarnText(bundle);
            handleActiveInstructionText(earnString, numAppsLeftToTry, bundle.getPackageIdsCompleteThisPeriod().size() == 0);
        } else {
            handleInactiveInstructionText();
        }
    }

    /**
     * Headline in normal weight at 18 dp, with the body text hidden, because nothing is left to
     * open.
     */
    public void handleInactiveInstructionText() {
        instructionCardHeadline.setText(alraRelApplication.getString(R.string.keep_the_apps_installed_for_to_earn_more));
        instructionCardHeadline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, KEEP_THESE_APPS_INSTALLED_HEADLINE_SIZE);
        instructionCardHeadline.setTypeface(Typeface.DEFAULT);
        instructionCardText.setVisibility(View.GONE);
    }

    /**
     * noneOpened picks between "open this app or these apps today" and "open the last app or the
     * remaining apps"; numApps of 1 picks the singular text. The body always shows the reward
     * text, and the headline is bold in every active case.
     */
    public void handleActiveInstructionText(String earnText, int numApps, boolean noneOpened) {
        if (noneOpened) {
            if (numApps == 1) {
                instructionCardHeadline.setText(alraRelApplication.getString(R.string.open_this_app_today));
            } else {
                instructionCardHeadline.setText(
                        alraRelApplication.getString(R.string.open_these_x_apps_today, numApps));
            }
            instructionCardHeadline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, REGULAR_INSTRUCTION_HEADLINE_SIZE);
        } else {
            if (numApps == 1) {
                instructionCardHeadline.setText(
                        alraRelApplication.getString(R.string.open_the_last_app));
            } else {
                instructionCardHeadline.setText(
                        alraRelApplication.getString(R.string.open_the_x_remaining_apps, numApps));
            }
        }
        instructionCardText.setText(alraRelApplication.getString(R.string.earn_x_recharge_every_day,
                earnText));
        instructionCardText.setVisibility(View.VISIBLE);
        instructionCardHeadline.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Takes the server time, moves it forward by the client time elapsed since the bundle was
     * updated, then steps day boundaries from the bundle start until one is at or after that time.
     * For example, start 0 and now 30 h gives boundary 48 h and a result of 18 h, which is
     * 64,800,000 ms. A value under one day fits the int cast.
     */
    public int getMillisUntilNextOfferPeriod(OfferBundle offerBundle) {
        long millisSinceBundleReceived = getServerTimeTimeOffset(
                offerBundle);
        long currentServerTime = offerBundle.getCurrentServerTime() + millisSinceBundleReceived;
        long nextDayTimestamp = offerBundle.getTimestampStartEpochMillis();

        // step forward in whole days from the bundle start to the next period boundary
        while (nextDayTimestamp < currentServerTime) {
            nextDayTimestamp += TimeUnit.DAYS.toMillis(1);
        }
        long millisTillNextDay = nextDayTimestamp - currentServerTime;
        return (int) millisTillNextDay;
    }

    /**
     * Treats getUpdatedAt as a client-clock time in milliseconds; the result is the time elapsed
     * since then on the device clock.
     */
    public long getServerTimeTimeOffset(
            OfferBundle bundle) {
        long clientTimeEquivalent = bundle.getUpdatedAt();
        return getCurrentClientTime() - clientTimeEquivalent;
    }

    /**
     * Wall-clock milliseconds; every client-side offset in this class is measured against it.
     */
    public long getCurrentClientTime() {
        return System.currentTimeMillis();
    }

    /**
     * Shows the timer card and starts a countdown to the next period boundary, with the "earn X
     * more in" text above it.
     */
    public void formatInactiveBundle(OfferBundle bundle) {
        offerBundleTimer.setVisibility(View.VISIBLE);
        countDown(timeUntilNextPeriodText, getMillisUntilNextOfferPeriod(bundle));

        String earnAmount = getEarnText(bundle);
        timerEarnXMoreIn.setText(alraRelApplication.getString(R.string.earn_x_more_in, earnAmount));
    }

    /**
     * Shows count as hours, minutes and seconds, then calls itself 1000 ms later with count -
     * 1000. For example, 3,723,000 ms gives hours 1, minutes 62 - 60 = 2 and seconds 3723 - 3720 =
     * 3, so "01:02:03". When the count reaches 0 or below, it shows loading and fetches the next
     * bundle.
     */
    private void countDown(final TextView tv, final int count) {
        if (count <= 0) {
            showLoading(false);
            doRefresh();
        } else {
            // this counts down
            final long mil = count;
            String timeString = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(mil),
                    TimeUnit.MILLISECONDS.toMinutes(mil) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mil)),
                    TimeUnit.MILLISECONDS.toSeconds(mil) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mil)));
            tv.setText(timeString);
            // An alpha from 1.0 to 1.0 changes nothing on screen; it only serves as a one-second
            // timer bound to the TextView, and its end listener drives the next tick.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation anim) {
                    countDown(tv, count - 1000);
                }

                public void onAnimationRepeat(Animation animation) {
                }

            });
            tv.startAnimation(animation);
        }
    }

    /**
     * Hides the countdown card and enables the offer card for a running period.
     */
    public void formatActiveBundle() {
        offerBundleTimer.setVisibility(View.GONE);
        offerBundleContainer.setEnabled(true);
    }

    /**
     * Draws from the offers stored for the bundle id, not from the response list. Slots are
     * numbered from 1 and every slot after the last one drawn is hidden; for example, 2 offers
     * leave count at 3, so hideOfferView(3) runs. The button map is cleared first so that it only
     * holds buttons drawn this time.
     */
    public void drawOffers(OfferBundle bundle) {
        List<BundleOffer> offers = bundledOfferDataSource.getOffersByBundleId(bundle.getBundleId());
        if (!bundle.isActive()) {
            formatInactiveBundle(bundle);
        } else {
            formatActiveBundle();
        }
        handleInstructionText(bundle);
        int count = 1;
        packageIdToButtonMap.clear();
        for (BundleOffer offer : offers) {
            drawOffer(offer, count, bundle);
            count++;
        }
        if (count < 4) {
            for (int i = count; i < 4; i++) {
                hideOfferView(i);
            }
        }
    }

    /**
     * 3 hides the third container and the second divider; every other value, 2 included, hides the
     * second container and the first divider.
     */
    public void hideOfferView(int i) {
        View container = offerContainerTwo;
        View divider = dividerOne;
        switch (i) {
            case 3:
                container = offerContainerThree;
                divider = dividerTwo;
                break;
            case 2:
                break;
        }
        container.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    /**
     * Slots 2 and 3 pick their own title, logo, button and container, and slot 3 also picks the
     * second divider. Any other count, 1 included, uses the first title, logo and button, and
     * shows offerContainerTwo and dividerOne.
     */
    public void drawOffer(BundleOffer offer, int count, OfferBundle bundle) {
        TextView titleView = offerTitleOne;
        ImageView logoView = offerLogoOne;
        Button button = offerButtonOne;
        View container = offerContainerTwo;
        View divider = dividerOne;
        switch (count) {
            case 2:
                titleView = offerTitleTwo;
                logoView = offerLogoTwo;
                button = offerButtonTwo;
                container = offerContainerTwo;
                break;
            case 3:
                titleView = offerTitleThree;
                logoView = offerLogoThree;
                button = offerButtonThree;
                container = offerContainerThree;
                divider = dividerTwo;
                break;
        }
        loadImage(offer.getLogoUrl(), logoView, R.drawable.default_app_icon);
        titleView.setText(offer.getTitle());
        drawOfferButton(button, offer, bundle);
        container.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Loads through Picasso with the activity as context; the placeholder shows until the image
     * arrives, and fit scales the image to the view's bounds.
     */
    public void loadImage(String imgUrl, ImageView logoView, int placeholder) {
        Picasso.with(activity).load(imgUrl).placeholder(placeholder).fit().into(logoView);
    }

    /**
     * False when the key was never written or has been removed.
     */
    public boolean isButtonStateCompleteSharedPrefSet(BundleOffer offer) {
        return alraRelApplication.getSharedPreferences().getBoolean(
                getButtonStateCompleteKey(offer.getAndroidPackageId()), false);
    }

    /**
     * The button is mapped before its state is chosen, so even completed buttons are tracked. The
     * order of checks sets the priority: completed, either on the server set or by the local flag,
     * comes before installed (Open), which comes before Install.
     */
    public void drawOfferButton(final Button button, final BundleOffer offer, final OfferBundle bundle) {

        packageIdToButtonMap.put(offer.getAndroidPackageId(), button);
        HashSet<String> launchedPackagesThisPeriod = bundle.getPackageIdsCompleteThisPeriod();
        if (launchedPackagesThisPeriod.contains(offer.getAndroidPackageId()) || isButtonStateCompleteSharedPrefSet(offer)) {
            // green and disabled
            setButtonComplete(button);

        } else if (alraRelApplication.isAppInstalled(offer.getAndroidPackageId())) {
            // activate
            setButtonOpen(button, offer, bundle);
        } else {
            // Install button
            setButtonInstall(button, offer, bundle);
        }
    }

    /**
     * Empty text, disabled, with a background that looks the same when disabled; the text colour
     * and size are set even though no text is shown.
     */
    public void setButtonComplete(Button button) {
        button.setText("");
        button.setTextColor(getColor(R.color.progress_bar_green));
        button.setTextSize(20);
        button.setBackgroundResource(R.drawable.alrarel_green_border_button_disabled_looks_same);
        button.setEnabled(false);
    }

    /**
     * The package id is appended inside personalizedPrefKey here, but after it in
     * getInstalledTimeKey. Stored keys depend on each exact form, so the two must stay as they
     * are.
     */
    private String getButtonStateCompleteKey(String packageId) {
        return SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.OFFER_BUNDLE_BUTTON_STATE_COMPLETE + packageId);
    }

    /**
     * A tap logs the launch, opens the app and marks the button complete, both on screen and in
     * preferences, before the server answers. If this tap completes the period, the processing
     * flag is set and the processing card shows. The report request then goes out, and a request
     * error undoes both flags and restores the Open button.
     */
    public void setButtonOpen(final Button button, final BundleOffer offer, final OfferBundle bundle) {
        button.setText(alraRelApplication.getString(R.string.open));
        // Captured because inside the anonymous listener "this" refers to the listener, and the
        // yadup call needs this helper.
        final OfferBundleHelper helper = this;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count(alraRelApplication.getString(R.string.k2_launch), bundle.getBundleId(),
                        getDayIndex(bundle), offer.getCampaignId(), null);
                alraRelApplication.getAppUsageManager().launchActivityForPackageId(
                        alraRelApplication, offer.getAndroidPackageId());
                setButtonComplete(button);
                alraRelApplication
                        .getSharedPreferences()
                        .edit()
                        .putBoolean(getButtonStateCompleteKey(offer.getAndroidPackageId()), true)
                        .apply();
                // Checked against the completed set of the bundle captured when the button was
                // drawn, so taps made since then are not counted in it.
                if (isLastAppOpenForPeriod(bundle, offer)) {
                    alraRelApplication.getSharedPreferences().edit()
                            .putBoolean(SharedPreferenceManager.personalizedPrefKey(
                                    SharedPreferenceKeys.OFFER_BUNDLE_PAYMENT_PROCESSING), true).apply();
                    handleProcessingPaymentCard(bundle, false);
                }
                AlraRelRequest<ReportBundleAppOpened> offerBundleAppLaunchedRequest =
                        new AlraRelRequest<>(new ReportBundleAppOpened(offer.getAndroidPackageId()),
                                new AlraRelResponse.ResponseCallback() {
                                    @Override
                                    public void onResponse(AlraRelResponse response) {
                                        count(alraRelApplication.getString(R.string.k2_api_success),
                                                alraRelApplication.getString(R.string.k3_launch_button),
                                                null, null, null);
                                    }
                                }, new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                count(alraRelApplication.getString(R.string.k2_api_error),
                                        alraRelApplication.getString(R.string.k3_launch_button),
                                        error.getErrorType(), error.getErrorDetails(), null);
                                // The error path removes the processing and complete keys, so the
                                // next draw treats this app as not opened yet.
                                alraRelApplication.getToastHelper().showError(activity);
                                alraRelApplication.getSharedPreferences().edit()
                                        .remove(SharedPreferenceManager.personalizedPrefKey(
                                                SharedPreferenceKeys.OFFER_BUNDLE_PAYMENT_PROCESSING))
                                        .remove(getButtonStateCompleteKey(offer.getAndroidPackageId()))
                                        .apply();
                                if (activity != null && activity.isValidForDialog()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setButtonOpen(button, offer, bundle);
                                            handleProcessingPaymentCard(bundle, false);
                                        }
                                    });
                                }
                            }
                        });
                alraRelApplication.logAndHandleAPIRequest(offerBundleAppLaunchedRequest);
                // The Handler is created in the click callback, so the send runs on the main
                // looper 2 s later. for_first_load false means the yadup callbacks do not refresh.
                new Handler().postDelayed(TraceRunnable.trace(new Runnable() {
                    @Override
                    public void run() {
                        alraRelApplication.getYadupManager().forceSendReportsNowWithCallback(helper, false);
                    }
                }), TimeUnit.SECONDS.toMillis(2));
            }
        });
        button.setTextColor(getColor(R.color.white));
        button.setTextSize(11);
        button.setBackgroundResource(R.drawable.alrarel_green_borderless_button);
        button.setEnabled(true);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(alraRelApplication, id);
    }

    /**
     * args must carry a Boolean under "for_first_load", because the cast unboxes it. Only the
     * first-load send started by onPostResume leads to a refresh.
     */
    @Override
    public void onYadupSuccess(HashMap<String, Object> args) {
        boolean forFirstLoad = (boolean) args.get("for_first_load");
        if (forFirstLoad) {
            doRefresh();
        }
    }

    @Override
    public void onYadupFailure(HashMap<String, Object> args) {
        boolean forFirstLoad = (boolean) args.get("for_first_load");
        if (forFirstLoad) {
            doRefresh();
        }
    }

    /**
     * False when the key is absent.
     */
    public boolean isProcessingPayment() {
        return alraRelApplication.getSharedPreferences().getBoolean(
                SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.OFFER_BUNDLE_PAYMENT_PROCESSING), false);
    }

    /**
     * True only if this tap brings the completed count up to the bundle size and the offer was not
     * already counted. For example, with 3 apps and completed {a, b}, offer c gives 2 + 1 == 3 and
     * returns true; offer a returns false.
     */
    public boolean isLastAppOpenForPeriod(OfferBundle bundle, BundleOffer offer) {
        HashSet<String> completedOffers = bundle.getPackageIdsCompleteThisPeriod();
        int numAppsInBundle = bundle.getNumAppsInBundle();
        return (completedOffers.size() + 1 == numAppsInBundle) && !completedOffers.contains(offer.getAndroidPackageId());
    }

    /**
     * Neither flag set hides the card, and both set is counted as an error and also hidden.
     * Complete alone shows the complete card only when fromLoad is true; otherwise, with
     * processing clear, the card is left as it is. Processing alone shows the processing card.
     */
    public void handleProcessingPaymentCard(final OfferBundle bundle, boolean fromLoad) {
        boolean isProcessingPayment = isProcessingPayment();
        boolean shouldShowPaymentComplete = shouldShowPaymentComplete();

        if (!isProcessingPayment && !shouldShowPaymentComplete) {
            offerBundlePaymentCard.setVisibility(View.GONE);
        } else if (isProcessingPayment && shouldShowPaymentComplete) {
            count(
                    alraRelApplication.getString(R.string.k2_error),
                    alraRelApplication.getString(R.string.k3_payment_card_error),
                    null, null, null
            );
            offerBundlePaymentCard.setVisibility(View.GONE);
        } else if (shouldShowPaymentComplete && fromLoad) {
            // show complete
            String earnText = getEarnText(bundle);
            showPaymentComplete(earnText);
        } else if (isProcessingPayment) {
            // show processing
            showProcessingPayment(bundle);
        }
    }

    /**
     * Read with a plain, non-personalized key; "" when unset.
     */
    private String getMemberCurrencyCode() {
        return alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_CURRENCY_CODE, "");
    }

    /**
     * Shows the spinner, with the reward in gray and the main text in black, while today's credit
     * is being processed.
     */
    public void showProcessingPayment(OfferBundle bundle) {
        offerBundlePaymentCard.setVisibility(View.VISIBLE);
        paymentProgressBar.setVisibility(View.VISIBLE);
        paymentProgressBarComplete.setVisibility(View.GONE);
        String earnText = getEarnText(bundle);
        paymentAmountText.setText(earnText);
        paymentAmountText.setTextColor(getColor(R.color.gray));
        paymentMainText.setTextColor(getColor(R.color.black));
        paymentMainText.setText(alraRelApplication.getString(R.string.processing_todays_credit));
    }

    /**
     * The referrer is sent only when FIRST_OFFER_START_REFERRER_TRACK is set; otherwise it is "".
     * The serial becomes "N/A" when Strings.isNullOrEmpty holds for it. Values are captured now,
     * when the button is drawn, not at tap time.
     */
    public void setButtonInstall(final Button button, final BundleOffer offer, final OfferBundle bundle) {
        final String offerId = offer.getOfferId();
        String refferer = "";
        if (alraRelApplication.getSharedPreferences().getBoolean(
                SharedPreferenceKeys.FIRST_OFFER_START_REFERRER_TRACK, false)) {
            refferer = alraRelApplication.getSharedPreferences().getString(
                    SharedPreferenceKeys.REFERRER_CODE, "");
        }
        button.setText(alraRelApplication.getString(R.string.install_verb));
        final String finalReferrerCode = refferer;
        String serial = Build.SERIAL;
        if (Strings.isNullOrEmpty(serial)) {
            serial = "N/A";
        }
        final String finalSerial = serial;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emulator check runs on each tap, not when the button is drawn. An emulator
                // only gets a count and a toast, and no request is sent.
                EmulatorType emulatorType = alraRelApplication.getEmulatorsManager().getEmulatorType();

                if (EmulatorType.NONE != emulatorType) {
                    count(alraRelApplication.getString(R.string.k2_emulator_detected),
                            emulatorType.getName(),
                            emulatorType.getValue(),
                            offer.getOfferId(),
                            null);

                    // let member know cannot install on emulator
                    alraRelApplication.getToastHelper().showMessage(activity, R.string.offer_not_eligible);
                } else {
                    AlraRelRequest startCPIOffer = new AlraRelRequest(new StartCPIOffer(offerId, finalReferrerCode,
                            finalSerial, "sputnik"),
                            new AlraRelResponse.ResponseCallback() {
                                @Override
                                public void onResponse(AlraRelResponse response) {
                                    count(alraRelApplication.getString(R.string.k2_api_success),
                                            alraRelApplication.getString(R.string.k3_offer_start),
                                            null,
                                            null,
                                            null);
                                    // This local offer shadows the BundleOffer parameter; its
                                    // campaign URL opens in an external view intent, but only
                                    // while the activity is active.
                                    StartCPIOfferResponse startCPIOfferResponse = (StartCPIOfferResponse) response.getApiResponse();
                                    Offer offer = startCPIOfferResponse.getOffer();
                                    Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getCampaignUrl()));
                                    if (activity != null && activity.isActivityActive()) {
                                        activity.startActivity(externalBrowserIntent);
                                    }
                                }
                            }, new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            count(alraRelApplication.getString(R.string.k2_api_error),
                                    alraRelApplication.getString(R.string.k3_offer_start),
                                    error.getErrorType(),
                                    error.getErrorDetails(),
                                    null);
                            // Only these three error classes get handling beyond the count. A
                            // country mismatch clears all stored offers without redrawing; the
                            // other two show toasts, and a device offer limit gets its own
                            // message.
                            if (IpCountryMismatchException.class.isAssignableFrom(error.getClass())) {
                                bundledOfferDataSource.clearAllOffers();
                            } else if (NetworkConnectionError.class.isAssignableFrom(error.getClass())) {
                                alraRelApplication.getToastHelper().showGenericNoInternetToast(activity);
                            } else if (WasteExceptions.class.isAssignableFrom(error.getClass())) {
                                if (bundledOfferDataSource != null) {
                                    WasteExceptions.WasteException wasteType = ((WasteExceptions) error).getExceptionType();
                                    final int errorMsgId;
                                    if (WasteExceptions.WasteException.DEVICEIDOFFERLIMITEXCEEDED.equals(wasteType)) {
                                        errorMsgId = R.string.device_id_starts_exceeded;
                                    } else {
                                        errorMsgId = R.string.offer_not_eligible;
                                    }
                                    alraRelApplication.getToastHelper().showMessage(activity, errorMsgId);
                                }
                            }
                        }
                    });
                    alraRelApplication.logAndHandleAPIRequest(startCPIOffer);
                    // Counted as soon as the request is queued, whatever its outcome.
                    count(alraRelApplication.getString(R.string.k2_install_button_hit),
                            bundle.getBundleId(),
                            getDayIndex(bundle),
                            offer.getCampaignId(),
                            null);

                    // The tap time is stored so handleAppInstallStatusChanged can report how long
                    // the install took after the tap.
                    alraRelApplication.getSharedPreferences().edit()
                            .putLong(getInstalledTimeKey(offer.getAndroidPackageId()), System.currentTimeMillis())
                            .apply();
                }
            }
        });
        button.setTextColor(getColor(R.color.white));
        button.setTextSize(11);
        button.setBackgroundResource(R.drawable.alrarel_borderless_button);
        button.setEnabled(true);
    }

    /**
     * Unlike getButtonStateCompleteKey, the package id is appended after personalizedPrefKey.
     */
    private String getInstalledTimeKey(String packageId) {
        return SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.OFFER_BUNDLE_PACKAGE_INSTALL_BUTTON_HIT) + packageId;
    }

    /**
     * Returns an empty set when nothing is stored. The instance from getStringSet must not be
     * modified, which is why handleAppInstallStatusChanged copies it before changing it.
     */
    public Set<String> getUninstalledPackages() {
        return alraRelApplication.getSharedPreferences().getStringSet(
                SharedPreferenceKeys.OFFER_BUNDLE_OFFERS_UNINSTALLED,
                new HashSet<String>());
    }

    /**
     * Collects the title and logo of each uninstalled package that still has a stored offer; the
     * bundle comes from the first such offer. No dialog is shown if none is found. The set is not
     * cleared here, so the dialog returns on each fresh load until the app is reinstalled or the
     * bundle is replaced.
     */
    public void checkForUninstallDialog() {
        Set<String> uninstalledPackages = getUninstalledPackages();
        // show dialog of uninstalled packages
        if (uninstalledPackages.size() != 0) {
            ArrayList<String> offerTitles = new ArrayList<>();
            ArrayList<String> logos = new ArrayList<>();
            OfferBundle offerBundle = null;
            for (String package_id : uninstalledPackages) {
                BundleOffer offer = bundledOfferDataSource.getOfferByPackageId(package_id);
                if (offer == null) {
                    continue;
                }
                offerTitles.add(offer.getTitle());
                logos.add(offer.getLogoUrl());
                if (offerBundle == null) {
                    offerBundle = bundledOfferDataSource.getBundleBundleById(offer.getBundleId());
                }
            }
            if (offerBundle == null) {
                return;
            }

            BundleUninstallDialog dialog = new BundleUninstallDialog();
            Bundle arguments = new Bundle();
            arguments.putStringArrayList("offer_titles", offerTitles);
            arguments.putStringArrayList("logos", logos);
            // num_apps counts every stored offer of the bundle, not only the uninstalled ones.
            int numApps = bundledOfferDataSource.getOffersByBundleId(offerBundle.getBundleId()).size();
            arguments.putInt("num_apps", numApps);
            String earnString = getEarnText(offerBundle);
            arguments.putString("earn_text", earnString);
            dialog.setArguments(arguments);
            alraRelApplication.getDialogManager().showDialog(activity, dialog);
        }
    }

    /**
     * False when the key is absent.
     */
    public boolean shouldShowPaymentComplete() {
        String showDialogKey = SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.SHOW_OFFER_BUNDLE_PAYMENT_COMPLETE);
        return alraRelApplication.getSharedPreferences().getBoolean(showDialogKey, false);
    }

    /**
     * Returns true once the card update is posted, not when it is drawn. After 10 s it removes the
     * complete and processing flags. The stored earned amount is preferred; earn is used when
     * Strings.isNullOrEmpty holds for it. That amount key is removed only by
     * clearCompleteCardSharedPrefs.
     */
    public boolean showPaymentComplete(final String earn) {
        boolean isShown = false;
        if (activity != null && activity.isValidForDialog() && offerBundlePaymentCard != null) {
            final String key = SharedPreferenceManager.personalizedPrefKey(
                    SharedPreferenceKeys.SHOW_OFFER_BUNDLE_PAYMENT_COMPLETE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After 10 s the complete and processing flags are removed, so a later draw
                    // hides the card, and the compensation notification is cancelled.
                    new Handler().postDelayed(TraceRunnable.trace(new Runnable() {
                        @Override
                        public void run() {
                            alraRelApplication.getSharedPreferences().edit()
                                    .remove(key)
                                    .remove(SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.OFFER_BUNDLE_PAYMENT_PROCESSING))
                                    .apply();
                            alraRelApplication.getNotificationHelper().cancelNotification(AlraRelNotification.BUNDLE_COMPENSATION_NOTIFICATION_ID);
                        }
                    }), TimeUnit.SECONDS.toMillis(10));
                    offerBundlePaymentCard.setVisibility(View.VISIBLE);

                    // The stored earned amount is shown first; the passed text is used only when
                    // nothing is stored.
                    String earnText = alraRelApplication.getSharedPreferences().getString(
                            SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.OFFER_BUNDLE_COMPLETE_EARNED_AMOUNT), "");
                    if (Strings.isNullOrEmpty(earnText)) {
                        earnText = earn;
                    }
                    paymentAmountText.setText(earnText);
                    paymentAmountText.setTextColor(getColor(R.color.white));
                    paymentMainText.setText(alraRelApplication.getString(
                            R.string.congrats_you_earned_x, earnText));
                    paymentMainText.setTextColor(getColor(R.color.match_color));
                    paymentProgressBar.setVisibility(View.GONE);
                    paymentProgressBarComplete.setVisibility(View.VISIBLE);
                }
            });
            isShown = true;
        }
        return isShown;
    }

    /**
     * Can run before setUp: it falls back to AlraRelApplication.getInstance and the application's
     * data source. Packages with no stored bundle offer are ignored. Install removes the package
     * from the uninstall set, logs the millis since the install tap (0 if none was recorded) and
     * turns a drawn button into Open. Uninstall adds it to the set, and checkForUninstallDialog
     * shows it on the next fresh load.
     */
    public void handleAppInstallStatusChanged(String packageId, boolean installed) {
        if (!Strings.isNullOrEmpty(packageId)) {
            if (alraRelApplication == null) {
                alraRelApplication = AlraRelApplication.getInstance();
            }
            if (bundledOfferDataSource == null) {
                bundledOfferDataSource = alraRelApplication.getBundledOfferDataSource();
            }
            BundleOffer offer = bundledOfferDataSource.getOfferByPackageId(packageId);
            if (offer != null) {
                String key = SharedPreferenceKeys.OFFER_BUNDLE_OFFERS_UNINSTALLED;
                if (installed) {
                    // Copied into a new HashSet before it is changed, so the instance returned by
                    // getStringSet is left untouched.
                    Set<String> uninstalledApps = new HashSet<>(
                            alraRelApplication.getSharedPreferences().getStringSet(key, new HashSet<String>()));
                    if (uninstalledApps.contains(packageId)) {
                        // reinstalled
                        count(alraRelApplication.getString(R.string.k2_re_install),
                                offer.getBundleId(),
                                offer.getCampaignId(),
                                null,
                                null);
                        uninstalledApps.remove(packageId);
                        alraRelApplication.getSharedPreferences().edit().
                                putStringSet(key, uninstalledApps).apply();
                    }
                    long installButtonHitTime = alraRelApplication.getSharedPreferences().getLong(
                            getInstalledTimeKey(packageId), 0);
                    // 0 means no install tap was recorded. For example, a tap followed by an
                    // install 45,000 ms later logs "45000".
                    long timeSinceButtonHit = 0;
                    if (installButtonHitTime > 0) {
                        timeSinceButtonHit = System.currentTimeMillis() - installButtonHitTime;
                    }
                    count(alraRelApplication.getString(R.string.k2_installed),
                            offer.getBundleId(),
                            String.valueOf(timeSinceButtonHit),
                            offer.getCampaignId(),
                            null);

                    // Only buttons from the latest drawOffers are in the map. The offer and bundle
                    // are read from storage again, and the button gets a fresh Open listener.
                    if (activity != null && activity.isValidForDialog() && bundledOfferDataSource != null) {
                        Button button = packageIdToButtonMap.get(packageId);
                        if (button != null) {
                            setButtonOpen(button, bundledOfferDataSource.getOfferByPackageId(packageId),
                                    bundledOfferDataSource.getBundle());
                        }
                    }
                } else {
                    Set<String> uninstalledApps = new HashSet<>(
                            alraRelApplication.getSharedPreferences().getStringSet(key, new HashSet<String>()));
                    uninstalledApps.add(packageId);
                    alraRelApplication.getSharedPreferences().edit().
                            putStringSet(key, uninstalledApps).apply();
                    count(alraRelApplication.getString(R.string.k2_un_install),
                            offer.getBundleId(),
                            offer.getCampaignId(),
                            null,
                            null);
                }
            }
        }
    }

    /**
     * Remainder = next payout amount minus current balance. For example, 10.0 - 6.5 = 3.5, and if
     * payout is unavailable the recharge card is shown. The outer card stays hidden while the
     * loading text is visible, but the inner container is always made visible.
     */
    @Override
    public void updateTopUpViews() {
        if (notEnoughRechargeContainerCard != null && activity.isValidForDialog() && alraRelApplication != null) {
            final MemberBalance memberBalance = alraRelApplication.getBalanceManager().getBalance();
            final float topUpRemainder = memberBalance.getNextPayoutAmount() - memberBalance.getAmount();
            final String currencyCode = memberBalance.getCurrencyCode();
            if (topUpRemainder > 0 && !memberBalance.isPayoutAvailable()) {
                // not enough for recharge
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingOffersText.getVisibility() != View.VISIBLE) {
                            notEnoughRechargeContainerCard.setVisibility(View.VISIBLE);
                        }
                        notEnoughRechargeContainerCard
                                .findViewById(R.id.not_enough_for_recharge_container)
                                .setVisibility(View.VISIBLE);
                        alraRelApplication.getTopUpPageHelper().handleNotEnoughRechargeForBundle(
                                memberBalance,
                                topUpRemainder,
                                currencyCode,
                                (TextView) notEnoughRechargeContainerCard.findViewById(R.id.percentage_to_recharge),
                                (ImageView) notEnoughRechargeContainerCard.findViewById(R.id.recharge_progress_bar_arc),
                                (TextView) notEnoughRechargeContainerCard.findViewById(R.id.current_balance),
                                (TextView) notEnoughRechargeContainerCard.findViewById(R.id.you_need_x_more_for_minimum_recharge),
                                activity,
                                alraRelApplication);
                    }
                });
            } else {
                // This branch runs on the calling thread; only the showing branch is posted to the
                // UI thread.
                notEnoughRechargeContainerCard.setVisibility(View.GONE);
                notEnoughRechargeContainerCard.findViewById(R.id.not_enough_for_recharge_container).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns "OfferBundleHelper", the tag under which this listener is identified.
     */
    @Override
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Removes the complete flag, the stored earned amount and the launched-apps key; it is the
     * only method here that removes the earned amount.
     */
    public void clearCompleteCardSharedPrefs() {
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        sharedPreferences.edit().remove(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.SHOW_OFFER_BUNDLE_PAYMENT_COMPLETE))
                .remove(SharedPreferenceManager.personalizedPrefKey(
                        SharedPreferenceKeys.OFFER_BUNDLE_COMPLETE_EARNED_AMOUNT))
                .remove(SharedPreferenceManager.personalizedPrefKey(
                        SharedPreferenceKeys.OFFER_BUNDLE_LAUNCHED_APPS)).apply();

    }

    /**
     * Null until setUp.
     */
    public BaseAlraRelActionBarActivity getActivity() {
        return activity;
    }

    /**
     * The server time at fetch plus the client time elapsed since the update. For example, server
     * time 1,000,000, update at 500,000 and client now 560,000 give 1,060,000.
     */
    public long getCurrentServerTime(OfferBundle offerBundle) {
        long serverTimeOffset = getServerTimeTimeOffset(offerBundle);
        return offerBundle.getCurrentServerTime() + serverTimeOffset;
    }

    /**
     * The action and extra keys must match what receivers of com.alrarel.app.GCM_RECEIVE read.
     */
    public void sendNewBundleActivityGCM(String earnText, String memberId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.alrarel.app.GCM_RECEIVE");
        broadcastIntent.putExtra("message_key", "new_bundle_activity_notification");
        broadcastIntent.putExtra("earn_text", earnText);
        broadcastIntent.putExtra("member_id", memberId);
        // Sent as a broadcast through the application context, so receivers registered for the
        // action get it.
        alraRelApplication.sendBroadcast(broadcastIntent);
    }

    /**
     * Advances the boundary while now is more than a day past it; for example, start 0 and now 50
     * h stop at 48 h. Returns true if the stored time is before the start of that period; an unset
     * value of 0 returns true whenever the period start is positive. When now is exactly a day
     * past a boundary, the loop stops at the earlier boundary.
     */
    public boolean isItTimeToSendNewBundleActivityGCM(OfferBundle offerBundle) {
        long timeLastGCMSentOrBundleSeen = alraRelApplication.getSharedPreferences()
                .getLong(SharedPreferenceKeys.OFFER_BUNDLE_NEW_ACTIVITY_GCM_SENT_OR_NEW_BUNDLE_SEEN, 0);
        long currentServerTime = getCurrentServerTime(offerBundle);
        long periodBoundary = offerBundle.getTimestampStartEpochMillis();
        while (currentServerTime > periodBoundary + TimeUnit.DAYS.toMillis(1)) {
            periodBoundary += TimeUnit.DAYS.toMillis(1);
        }
        long currentPeriodStart = periodBoundary;
        return timeLastGCMSentOrBundleSeen < currentPeriodStart;
    }

}
