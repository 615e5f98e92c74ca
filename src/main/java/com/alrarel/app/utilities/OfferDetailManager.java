/*
 * Drives an offer detail screen. setUp receives the activity and its views, and handleResume
 * registers on the event bus, shows the loading view and calls loadOffer. loadOffer looks up the
 * offer named by the intent's "offer_id" on a new thread, stores it and requests fresh details
 * unless the campaign is completed. A successful response merges app status and CPE list into the
 * stored offer, saves it, updates directives and buttons, and posts a LoadOfferCompleteEvent that
 * produceEvent also hands to later subscribers. completeOnResume fills the views and restores any
 * embedded-browser download stage, while handlePause undoes the bus and preference registrations.
 */
package com.alrarel.app.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.DirectivesView;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.dialogs.CpeUninstallDialog;
import com.alrarel.app.utilities.browser.DownloadAPKHelper;
import com.alrarel.app.utilities.browser.OfferDownloadStats;
import com.alrarel.app.utilities.browser.OfferDownloadStatsHelper;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.exceptions.OfferNotAvailableError;
import com.alrarel.client.api.offers.GetOfferDetail;
import com.alrarel.client.api.offers.GetOfferDetailResponse;
import com.alrarel.client.model.AppStatus;
import com.alrarel.client.model.MemberCampaignStatus;
import com.alrarel.client.model.MemberCpiStatus;
import com.alrarel.client.model.Offer;
import com.alrarel.profiler.TraceRunnable;
import com.squareup.otto.Produce;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Map;

public class OfferDetailManager {

    public static final String TAG = "OfferDetailsHelper";

    private AlraRelApplication alraRelApplication;
    private BaseAlraRelActionBarActivity activity;
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;
    private DeepLinkingHelper deepLinkingHelper;
    /**
     * Set by loadOffer's worker thread before refreshOffer runs, and null until a lookup succeeds;
     * completeOnResume, the merge step and the notification code all read this field rather than a
     * parameter.
     */
    private Offer offer;
    /**
     * Last event posted after a successful refresh, returned by produceEvent to subscribers that
     * register later; handlePause clears it, so it is null until the next successful refresh.
     */
    private OttoEvents.LoadOfferCompleteEvent loadOfferCompleteEvent;
    private TextView title;
    private RatingBar ratingBar;
    private TextView downloadSize;
    private TextView headline;
    private TextView description;
    private ImageView logo;
    private View offerNotificationView;
    private DirectivesView directivesView;
    private Button openAppButton;
    private StartOfferHelper startOfferHelper;
    private OpenAppHelper openAppHelper;

    private SharedPreferences sharedPreferences;
    private Client alraRelClient;
    private DialogManager dialogManager;
    private RelativeLayout relativeLayout;
    private LinearLayout loadingView;
    private DataUsageManager dataUsageManager;

    /**
     * Becomes true only when a refresh moves the offer from not completed to completed;
     * populateViews then runs runPostOfferUpdates, which resets it to false.
     */
    private boolean shouldRunPostCompleteUpdate = false;

    private final String applicationPackageName;

    public OfferDetailManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.alraRelClient = alraRelApplication.getAlraRelClient();
        this.dialogManager = alraRelApplication.getDialogManager();
        this.dataUsageManager = alraRelApplication.getDataUsageManager();
        this.applicationPackageName = alraRelApplication.getApplicationContext().getPackageName();
    }

    public void setUp(BaseAlraRelActionBarActivity activity, TextView title,
            RatingBar ratingBar, TextView downloadSize, TextView headline, TextView description,
            ImageView logo, DirectivesView directivesView, View offerNotificationView, LinearLayout loadingView, RelativeLayout relativeLayout, Button openAppButton) {
        this.activity = activity;
        this.title = title;
        this.ratingBar = ratingBar;
        this.downloadSize = downloadSize;
        this.headline = headline;
        this.description = description;
        this.logo = logo;
        this.directivesView = directivesView;
        this.offerNotificationView = offerNotificationView;
        this.loadingView = loadingView;
        this.relativeLayout = relativeLayout;
        this.openAppButton = openAppButton;
        this.startOfferHelper = alraRelApplication.getStartOfferHelper();
        this.openAppHelper = alraRelApplication.getOpenAppHelper();
        this.deepLinkingHelper = alraRelApplication.getDeepLinkingHelper();
    }

    /**
     * Only finishes the activity and builds no intent, so the user returns to whatever screen is
     * beneath it.
     */
    public void sendToHomeActivity() {
        activity.finish();
    }

    /**
     * The flag lets HomeActivity show a not-available dialog; nullToEmpty keeps both extras
     * non-null strings when the offer lacks a logo or id, and with a null offer the two extras are
     * left out.
     */
    public void handleOfferNotAvailable(Offer offer) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("show_offer_not_available_dialog", true);
        if (offer != null) {
            intent.putExtra("offer_logo_url", Strings.nullToEmpty(offer.getLogoUrl()));
            intent.putExtra("offer_id", Strings.nullToEmpty(offer.getOfferId()));
        }
        activity.startActivity(intent);
        activity.finish();
    }

    public void loadOffer() {

        // Both the lookup and the request setup run on this new thread, so when the offer is not
        // found, sendToHomeActivity is called from this thread.
        new Thread(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                String offerId = activity.getIntent().getStringExtra("offer_id");
                final Offer offer = alraRelApplication.getOfferDataSource().getOfferByOfferId(offerId);
                // An offer absent from the local data source ends the screen without any request.
                if (offer == null) {
                    OfferDetailManager.this.sendToHomeActivity();
                } else {
                    OfferDetailManager.this.setOffer(offer);
                    alraRelApplication.runInstalledAppDetection(offer, true);
                    OfferDetailManager.this.refreshOffer(offer);
                    deepLinkingHelper.startGoogleIndexView(offer);
                }
            }
        })).start();

    }

    /**
     * Uses the stored offer, which is still null if loadOffer has not found one.
     */
    public void stopGoogleIndexView() {
        deepLinkingHelper.stopGoogleIndexView(offer);
    }

    /**
     * Builds the GetOfferDetail parameters (data usage, referrer code, offer-id state map, source)
     * and sends the request through the application, whose callbacks update the stored offer and
     * the UI.
     */
    private void refreshOffer(final Offer targetOffer) {

        String dataUsage;
        final String finalReferrerCode;

        // Data usage is reported only for in-progress campaigns; for example, a measured usage of
        // 2048 is sent as "2048", and every other status sends "0".
        if (MemberCampaignStatus.IN_PROGRESS.equals(targetOffer.getMemberCampaignStatus())) {
            long dataUsageForPackageId = this.dataUsageManager
                    .getDataUsageForPackageId(targetOffer.getAndroidPackageId());
            dataUsage = String.valueOf(dataUsageForPackageId);
        } else {
            dataUsage = "0";
        }

        // The referrer code goes out only while the first-view flag is set; the success callback
        // removes that flag, so only the first successful fetch after it was set carries the code.
        if (sharedPreferences.getBoolean(SharedPreferenceKeys.FIRST_OFFER_VIEW_DETAILS_REFERRER_TRACK, false)) {
            finalReferrerCode = sharedPreferences.getString(SharedPreferenceKeys.REFERRER_CODE, "");
        } else {
            finalReferrerCode = "";
        }

        Map<String, String> offerIdStateMap = Maps.newHashMap();
        alraRelApplication.updateOfferIDStateMap(targetOffer, offerIdStateMap);

        // Completed campaigns are never refreshed, so neither callback runs and no
        // LoadOfferCompleteEvent is posted for them.
        if (!MemberCampaignStatus.COMPLETED.equals(targetOffer.getMemberCampaignStatus())) {
            AlraRelResponse.ResponseCallback success = new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {
                    GetOfferDetailResponse offerDetailResponse =
                            (GetOfferDetailResponse) response.getApiResponse();
                    Offer fetchedOffer = offerDetailResponse.getOffer();

                    if (fetchedOffer != null) {
                        // Merging first means doUITasksAfterSuccessfulRefresh, which passes the
                        // stored offer to the open-app button, sees the fetched app status.
                        updateRelevantOfferAttributes(targetOffer, fetchedOffer);
                        doUITasksAfterSuccessfulRefresh(fetchedOffer);
                        sharedPreferences.edit().remove(SharedPreferenceKeys.FIRST_OFFER_VIEW_DETAILS_REFERRER_TRACK).apply();
                        loadOfferCompleteEvent = new OttoEvents.LoadOfferCompleteEvent(fetchedOffer);
                        alraRelApplication.getBus().post(loadOfferCompleteEvent);
                    } else {
                        // A response without an offer is counted as an offer-details error and the
                        // screen is closed.
                        alraRelClient.count(
                                alraRelApplication.getString(R.string.k2_engagement_offer_details),
                                alraRelApplication.getString(R.string.k3_error),
                                alraRelApplication.getString(R.string.k4_offer_is_null));
                        sendToHomeActivity();
                    }
                }
            };

            AlraRelResponse.ErrorResponseCallback error = new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {
                    // isAssignableFrom also matches subclasses; error types other than these two
                    // get no handling here, so the screen stays as it is.
                    if (OfferNotAvailableError.class.isAssignableFrom(error.getClass())) {
                        handleOfferNotAvailable(((OfferNotAvailableError) error).getOffer());
                    } else if (NetworkConnectionError.class.isAssignableFrom(error.getClass())) {
                        alraRelApplication.getToastHelper().showGenericNoInternetToast(activity);
                        sendToHomeActivity();
                    }
                }
            };

            alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest(
                    new GetOfferDetail(targetOffer.getOfferId(), finalReferrerCode, offerIdStateMap, dataUsage, targetOffer.getSource()),
                    success, error));
        }
    }

    /**
     * Returns true only if the notification was shown; this needs a stored offer and a hidden
     * loading view, which populateViews guarantees by hiding it first.
     */
    private boolean showCompletionNotificationIfNecessary() {
        boolean shownCompletionNotification = false;
        if (offer != null && loadingView.getVisibility() != View.VISIBLE) {
            float instantCompensation = sharedPreferences.getFloat(
                    SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_AMOUNT,
                    0f);
            long instantCompensationOfferCompleteTime = sharedPreferences.getLong(
                    SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_TIME,
                    0L);
            // The two defaults differ: with no member ID stored, memberID is null and
            // "".equals(null) is false, so no notification is shown.
            String mID = sharedPreferences.getString(SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_MID, "");
            String memberID = sharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, null);

            // If the CPI compensation value has been recorded for this member and 5 minutes have not
            // elapsed yet since it was recorded, display the CPI confirmation notification
            if (instantCompensation != 0 && ((new Date()).getTime()
                    - instantCompensationOfferCompleteTime <= Constants.FIVE_MINUTES) &&
                    mID.equals(memberID)) {
                alraRelApplication.getFacebookHelper().clearActivePromptLocation();
                showCompletionNotification(instantCompensation, offer.hasCpeOffers());
                shownCompletionNotification = true;
            }
        }
        return shownCompletionNotification;
    }

    /**
     * Flattens the action bar, formats the amount in the offer's currency for the member's country
     * and language, then slides the notification in.
     */
    private void showCompletionNotification(
            Float instantCompensation, Boolean shouldShowDetails) {
        activity.getSupportActionBar().setElevation(0f);

        TextView notificationTitle = (TextView) offerNotificationView
                .findViewById(R.id.instant_completion_notification_title);

        // The details section is only ever made visible here and is never hidden again.
        if (shouldShowDetails) {
            View notificationDetails = offerNotificationView
                    .findViewById(R.id.instant_completion_notification_details);
            notificationDetails.setVisibility(View.VISIBLE);
        }

        String country = alraRelApplication.getLocaleManager().getMemberCountry();
        String language = alraRelApplication.getLocaleManager().getMemberLanguage();
        String formattedInstantAmount = StringFormatManager.formatAmount(
                instantCompensation,
                offer.getCompensationCurrencyCode(),
                country,
                language);
        notificationTitle.setText(alraRelApplication.getResources().getString(
                R.string.notification_single_offer_title, formattedInstantAmount));
        offerNotificationView.setVisibility(View.VISIBLE);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(alraRelApplication, R.anim.slide_down_then_up);
        offerNotificationView.startAnimation(slideDownAnimation);
        alraRelApplication.getOfferTutorialHelper().dismissOfferActivityCard();
    }

    /**
     * Only app status and CPE list are copied, and into the stored offer rather than targetOffer;
     * these are the same object when called from loadOffer, because setOffer runs before
     * refreshOffer.
     */
    private void updateRelevantOfferAttributes(Offer targetOffer, Offer fetchedOffer) {
        OfferDataSource offerDataSource = this.alraRelApplication.getOfferDataSource();
        // Read before the copy so the transition check below compares the old state with the new
        // one.
        boolean wasCompleted = targetOffer.inCompletedState();
        this.offer.setAppStatus(fetchedOffer.getAppStatus());
        this.offer.setCpeList(fetchedOffer.getCpeList());
        if (this.offer.inCompletedState() && !wasCompleted) {
            shouldRunPostCompleteUpdate = true;
        }
        // Persists the merged offer so the local data source reflects the fetched status.
        offerDataSource.updateOffer(this.offer, null);
    }

    private void doUITasksAfterSuccessfulRefresh(Offer fetchedOffer) {
        // The caller only passes a non-null offer; the uninstall dialog takes priority, and the
        // incentive prompt is considered only when there are no uninstall titles.
        if (!fetchedOffer.getCpeUninstallDialogTitles().isEmpty()) {
            CpeUninstallDialog dialog = new CpeUninstallDialog();
            Bundle dialogArgs = new Bundle();
            dialogArgs.putStringArrayList("offer_titles",
                    fetchedOffer.getCpeUninstallDialogTitles());
            dialog.setArguments(dialogArgs);
            dialogManager.showDialog(activity, dialog);
        } else if (fetchedOffer != null && (MemberCpiStatus.STARTED.equals(fetchedOffer.getMemberCpiStatus())
                                || fetchedOffer.isInProgress())) {
            alraRelApplication.getFacebookHelper().showIncentivePrompt(activity);
        }
        // Either in-progress signal switches the directives to the in-progress style with a gray
        // separator before they are set.
        if (fetchedOffer.isInProgress()
                || MemberCampaignStatus.IN_PROGRESS.equals(fetchedOffer.getMemberCampaignStatus())) {
            directivesView.setShownInProgressView(true);
            directivesView.setUseGraySeparator(true);
        }
        directivesView.setOfferDirectives(fetchedOffer, true);
        directivesView.setVisibility(View.VISIBLE);
        startOfferHelper.showStartButton(fetchedOffer);
        // Passes the stored, merged offer rather than fetchedOffer, so button visibility follows
        // the app status copied above.
        openAppHelper.setupOpenAppButton(offer, activity, openAppButton, R.string.k4_offer_details);
        FabricService.offerViewEvent(fetchedOffer.getOfferId());
    }

    /**
     * Swaps the loading view for the content, then fills the fields from the given offer.
     */
    private void populateViews(final Offer offer) {
        loadingView.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.VISIBLE);
        // title
        String appTitle = offer.getTitle();
        String appSize = offer.getAppSize();
        double appRating = offer.getAppRating();
        title.setText(appTitle);

        // size, rating, headline
        if (!Strings.isNullOrEmpty(appSize) && !appSize.equals(Offer.DEVICE_SPECIFIC_APP_SIZE)) {
            downloadSize.setText(appSize + "   ");
        }
        // A rating of 0 or less leaves the rating bar at whatever visibility it already has.
        if (appRating > 0) {
            ratingBar.setRating((float) appRating);
            ratingBar.setVisibility(View.VISIBLE);
        }
        headline.setText(offer.getHeadline());

        // directives
        if (offer.isInProgress()) {
            directivesView.setShownInProgressView(true);
            directivesView.setUseGraySeparator(true);
        }

        // description
        description.setText(Html.fromHtml(offer.getDescription()));

        // logo
        if (!Strings.isNullOrEmpty(offer.getLogoUrl())) {
            Picasso.with(alraRelApplication)
                    .load(offer.getLogoUrl())
                    .placeholder(R.drawable.placeholder_logo)
                    .into(logo);
        } else {
            logo.setImageResource(R.drawable.default_app_icon);
        }

        // completion notification
        if (shouldRunPostCompleteUpdate) {
            runPostOfferUpdates();
        } else {
            // SharedPreferences holds its listeners weakly, so keeping the listener in a field
            // keeps it alive until handlePause unregisters it.
            mSharedPreferenceChangeListener
                    = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs,
                                                      String sharedPreferenceKey) {
                    if (sharedPreferenceKey.equals(
                            SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_OFFER_ID)) {
                        showCompletionNotificationIfNecessary();
                    }
                }
            };

            sharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        }
    }

    public Offer getOffer() {
        return offer;
    }

    /**
     * Clearing the event makes produceEvent return null until the next successful refresh.
     */
    public void handlePause() {
        alraRelApplication.getBus().unregister(this);
        loadOfferCompleteEvent = null;

        // unregister mSharedPreferenceChangeListener
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    /**
     * Every resume resets the screen to the loading state and reloads the offer from scratch.
     */
    public void handleResume() {
        alraRelApplication.getBus().register(this);
        loadingView.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.GONE);
        loadOffer();
    }

    private void setOffer(Offer offer){
        this.offer = offer;
    }

    /**
     * Dereferences the stored offer, so a loaded offer is required before calling this.
     */
    public void completeOnResume(){
        populateViews(offer);
        startOfferHelper.setOfferId(offer);

        // Rebuilds the embedded-browser download stage from the stored download stats for this
        // offer.
        if (startOfferHelper.isEmbeddedBrowserExperimentOn()) {
            startOfferHelper.hideConnectingStage();
            String offerId = offer.getOfferId();
            OfferDownloadStatsHelper offerDownloadStatsHelper = alraRelApplication.getOfferDownloadStatsHelper();

            // Any detected app status means the download flow is over, so its stats and the
            // download-complete stage are cleared.
            if (!AppStatus.INSTALL_NOT_DETECTED.equals(offer.getAppStatus())) {
                offerDownloadStatsHelper.removeOffer(offerId, true);
                startOfferHelper.hideDownloadCompleteStage();
            } else {
                int offerStatus = offerDownloadStatsHelper.getDownloadStatus(offerId);
                switch(offerStatus) {
                    // A started download whose manager row is gone or failed is forgotten;
                    // otherwise the downloading stage is shown and a helper resumes tracking it.
                    case OfferDownloadStats.STATUS_DOWNLOAD_STARTED:
                        if (isApkDownloadFailed(offerDownloadStatsHelper.getDownloadId(offerId))) {
                            offerDownloadStatsHelper.removeOffer(offerId, true);
                        } else {
                            startOfferHelper.showDownloadingStage();
                            new DownloadAPKHelper(alraRelApplication, activity, offer, offer.getCampaignUrl())
                                    .startDownloadAPKHelper(offerId, true);
                        }
                        break;
                    case OfferDownloadStats.STATUS_START_INSTALLING:
                        startOfferHelper.showDownloadCompleteStage(offerId);
                        break;
                    case OfferDownloadStats.STATUS_ERROR:
                        offerDownloadStatsHelper.removeOffer(offerId, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns true when the download manager has no row for the id or reports STATUS_FAILED;
     * pending, running, paused and successful downloads give false.
     */
    private boolean isApkDownloadFailed(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final Cursor cursor = downloadManager.query(query);
        // a download removed from the download manager has no row left
        if (!cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        cursor.close();
        return status == DownloadManager.STATUS_FAILED;
    }

    /**
     * Records the earned amount, offer id, time and member ID as the instant-completion
     * confirmation, and zeroes this offer's in-progress fetch timestamp.
     */
    private void runPostOfferUpdates() {
        this.alraRelApplication.getSharedPreferences().edit()
                .putFloat(SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_AMOUNT, offer.getEarnedCompensation().floatValue())
                .putString(SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_OFFER_ID, offer.getOfferId())
                .putLong(SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_TIME, (new Date()).getTime())
                .putString(SharedPreferenceKeys.IMMEDIATE_CPI_COMPLETION_CONFIRMATION_MID, this.alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, ""))
                .putLong(".in_progress_offer_fetch_timestamp." + offer.getOfferId(), 0)
                .commit();

        this.alraRelApplication.getPostOfferCompletionCheckHelper().makePostOfferCompletionCheckRequest();

        showCompletionNotificationIfNecessary();
        shouldRunPostCompleteUpdate = false;
    }

    /**
     * Otto calls this when a subscriber for this event type registers while this object is on the
     * bus; a null result is not dispatched.
     */
    @Produce
    public OttoEvents.LoadOfferCompleteEvent produceEvent() {
        return loadOfferCompleteEvent;
    }
}
