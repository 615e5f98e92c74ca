/*
 * Runs the offer screen's start button through its stages and sends the request that starts an
 * offer. startOffer sends a high-priority StartCPIOffer request. On success it marks the offer
 * STARTED, saves it, opens its campaign URL and polls every five seconds for the app to be
 * installed and detected as running. On error it reacts by error type, then finishes the activity
 * and clears dialogs. Download progress and error events are acted on only when their id matches
 * the offerId stored by setOfferId. The view fields stay null until the seven-argument setUp, and
 * the view methods skip any view that is null.
 */
package com.alrarel.app.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.customviews.StartOfferProgressBar;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.emulators.EmulatorsManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.IpCountryMismatchException;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.exceptions.WasteExceptions;
import com.alrarel.client.api.offers.StartCPIOffer;
import com.alrarel.client.api.offers.StartCPIOfferResponse;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.MemberCpiStatus;
import com.alrarel.client.model.Offer;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.TraceRunnable;

import java.util.List;
import java.util.Map;

public class StartOfferHelper {
    public static final String TAG = "StartOfferHelper";

    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;
    private ExperimentManager experimentManager;
    private EmulatorsManager emulatorsManager;
    /**
     * Null until a setUp call; the response callbacks start activities only when it is set, but
     * pass it unchecked to the toast helper.
     */
    private BaseAlraRelActionBarActivity activity;
    /**
     * Set only by setOfferId and never by startOffer; while it is null, every progress and error
     * event is ignored.
     */
    private String offerId;
    private Client alraRelClient;

    public StartOfferHelper(AlraRelApplication application){
        alraRelApplication = application;
        sharedPreferences = alraRelApplication.getSharedPreferences();
        emulatorsManager = application.getEmulatorsManager();
        experimentManager = application.getExperimentManager();
        alraRelClient = application.getAlraRelClient();
    }

    /**
     * With only the activity set, the view fields stay null and the button and stage methods
     * change nothing on screen.
     */
    public void setUp(BaseAlraRelActionBarActivity activity){
        this.activity = activity;
    }

    private Button startOfferButton;
    private View startOfferButtonBackground;
    private View startOfferButtonTransparentBackground;
    private StartOfferProgressBar startOfferProgressBar;
    private View connectingStageWrapper;
    private WebView webViewHiddenBlock;

    /**
     * The offer screen's start button and the stages it goes through: connecting, downloading
     * (with a progress bar) and download complete.
     */
    public void setUp(BaseAlraRelActionBarActivity activity, Button startOfferButton, View startOfferButtonBackground,
                      View startOfferButtonTransparentBackground, StartOfferProgressBar startOfferProgressBar,
                      View connectingStageWrapper, WebView webViewHiddenBlock) {
        setUp(activity);
        this.startOfferButton = startOfferButton;
        this.startOfferButtonBackground = startOfferButtonBackground;
        this.startOfferButtonTransparentBackground = startOfferButtonTransparentBackground;
        this.startOfferProgressBar = startOfferProgressBar;
        this.connectingStageWrapper = connectingStageWrapper;
        this.webViewHiddenBlock = webViewHiddenBlock;
    }

    /**
     * Whether offers are downloaded inside the app (with the progress stages) for this member.
     */
    public boolean isEmbeddedBrowserExperimentOn() {
        // A missing manager, a missing variant or variant 0 mean off; variant 2, for example,
        // means on.
        Integer variant = experimentManager == null ? null : experimentManager.getExperimentVariant("embedded_browser");
        return variant != null && variant > 0;
    }

    private void setStartButtonVisibility(int visibility) {
        // The button and its two backgrounds are always shown or hidden together, and null entries
        // are skipped.
        for (View view : new View[]{startOfferButton, startOfferButtonBackground, startOfferButtonTransparentBackground}) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Shows the start button for an offer that can still be started; a tap starts it.
     */
    public void showStartButton(final Offer offer) {
        // Does nothing until the seven-argument setUp has supplied the button.
        if (startOfferButton == null) {
            return;
        }
        // A null offer or one already in its completed state hides the button instead of wiring a
        // tap.
        if (offer == null || offer.inCompletedState()) {
            setStartButtonVisibility(View.GONE);
            return;
        }
        setStartButtonVisibility(View.VISIBLE);
        // The listener captures this offer; calling again replaces the listener. The connecting
        // stage is shown before the request is sent and is hidden again by a progress or error
        // event for the offer.
        startOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectingStageWrapper != null) {
                    connectingStageWrapper.setVisibility(View.VISIBLE);
                }
                startOffer(offer);
            }
        });
    }

    public void hideConnectingStage() {
        if (connectingStageWrapper != null) {
            connectingStageWrapper.setVisibility(View.GONE);
        }
        if (webViewHiddenBlock != null) {
            webViewHiddenBlock.setVisibility(View.GONE);
        }
    }

    public void showDownloadingStage() {
        setStartButtonVisibility(View.GONE);
        if (startOfferProgressBar != null) {
            startOfferProgressBar.showProgressBar();
        }
    }

    public void showDownloadCompleteStage(String offerId) {
        setStartButtonVisibility(View.GONE);
        if (startOfferProgressBar != null) {
            // The download id is looked up by offer id so the progress bar can refer to that
            // download.
            long downloadId = alraRelApplication.getOfferDownloadStatsHelper().getDownloadId(offerId);
            startOfferProgressBar.setDownloadComplete(activity, downloadId, offerId);
        }
    }

    public void hideDownloadCompleteStage() {
        if (startOfferProgressBar != null) {
            startOfferProgressBar.hideProgressBar();
        }
        setStartButtonVisibility(View.VISIBLE);
    }

    /**
     * A download progress event for the offer on screen moves its progress bar.
     */
    public void startOfferProgressUpdated(String eventOfferId, int progress) {
        // Events for other offers, or any event before setOfferId has been called, are ignored.
        if (startOfferProgressBar == null || eventOfferId == null || !eventOfferId.equals(offerId)) {
            return;
        }
        // The first progress event ends the connecting stage and keeps the start button hidden
        // while downloading.
        hideConnectingStage();
        setStartButtonVisibility(View.GONE);
        long downloadId = alraRelApplication.getOfferDownloadStatsHelper().getDownloadId(eventOfferId);
        startOfferProgressBar.setProgress(progress, activity, downloadId, eventOfferId);
    }

    /**
     * A failed start of the offer on screen: the message is shown and the member is taken to the
     * given screen.
     */
    public void startOfferErrorReceived(String eventOfferId, String message, Class<?> destination) {
        // The activity is required here because this method may start another screen and finish
        // the current one.
        if (activity == null || eventOfferId == null || !eventOfferId.equals(offerId)) {
            return;
        }
        hideConnectingStage();
        if (startOfferProgressBar != null) {
            startOfferProgressBar.hideProgressBar();
        }
        // The start button comes back so the member can try again.
        setStartButtonVisibility(View.VISIBLE);
        if (!Strings.isBlank(message)) {
            alraRelApplication.getToastHelper().showMessage(activity, message);
        }
        // Navigates only when the current activity is not already the destination type; CLEAR_TOP
        // together with finish returns to the destination instead of stacking a new copy.
        if (destination != null && !destination.isInstance(activity)) {
            Intent intent = new Intent(activity, destination);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public void startOffer(final Offer offerToStart){
        // This local shadows the offerId field, which this method leaves unchanged.
        final String offerId = offerToStart.getOfferId();
        final String source = offerToStart.getSource();

        final Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("offer_id", offerId);

        // Build.SERIAL can be blank on some devices, in which case "N/A" is sent.
        String device_serial = Build.SERIAL;
        if (Strings.isBlank(device_serial)) {
            device_serial = "N/A";
        }
        // This flag is removed by the response callback only.


        String referrerCode = "";
        // The referrer code is sent only while this flag is set. The success callback removes the
        // flag, so only the first successful start carries the code, while a failed start leaves
        // it for the next attempt.
        boolean trackReferrerOnStart = sharedPreferences.getBoolean("com.alrarel.app.first_offer_start_referrer_track", false);
        if (trackReferrerOnStart){
            referrerCode = sharedPreferences.getString("com.alrarel.app.referrer_code", "");
        }

        // Fired before the request is sent, so it runs whether or not the start succeeds.
        alraRelApplication.getRemainingStorageHelper().fireRemainingStorageCounterOnStart(offerId);

        AlraRelRequest offerStartRequest = new AlraRelRequest<>(new StartCPIOffer(offerId, referrerCode, device_serial, source),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse alraRelResponse) {
                        FabricService.offerStartEvent(offerId);
                        // The cast relies on the StartCPIOffer request producing a
                        // StartCPIOfferResponse.
                        StartCPIOfferResponse startCPIOfferResp = (StartCPIOfferResponse) alraRelResponse.getApiResponse();

                        try {
                            // The offer is marked STARTED and saved before the URL check, so the
                            // stored state changes even when no campaign URL comes back.
                            updateOfferWithResponse(offerToStart, startCPIOfferResp);
                            alraRelApplication.getOfferDataSource().updateOffer(offerToStart, null);

                            // The return inside the try leaves onResponse entirely, so with a
                            // blank URL neither the install polling nor the removal of the
                            // referrer flag happens.
                            if (Strings.isBlank(offerToStart.getCampaignUrl())){
                                alraRelClient.count(alraRelApplication.getString(R.string.k2_offers), alraRelApplication.getString(R.string.k3_offer_start),
                                                  alraRelApplication.getString(R.string.k4_error), offerId, alraRelApplication.getString(R.string.k6_no_campaign_url));
                                alraRelApplication.getToastHelper().showError(activity);

                                return;
                            }

                            // ACTION_VIEW hands the URL to whatever app handles it. With no such
                            // app, startActivity throws ActivityNotFoundException. With no
                            // activity, nothing is opened, but polling still runs.
                            Intent campaignIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offerToStart.getCampaignUrl()));
                            if (activity != null) {
                                activity.startActivity(campaignIntent);
                            }
                        } catch (ActivityNotFoundException exception) {
                            alraRelClient.count(alraRelApplication.getString(R.string.k2_offers), alraRelApplication.getString(R.string.k3_offer_start),
                                              alraRelApplication.getString(R.string.k4_error), offerId, "ActivityNotFoundException");

                            alraRelApplication.getToastHelper().showError(activity);
                            // Unable to start app from campaign URL.
                        } catch (SecurityException securityException) {
                            alraRelClient.count(alraRelApplication.getString(R.string.k2_offers), alraRelApplication.getString(R.string.k3_offer_start),
                                              alraRelApplication.getString(R.string.k4_error), offerId, "SecurityException");
                            alraRelApplication.getToastHelper().showError(activity);
                        }

                        // Posted to the main thread because checkForInstall creates a Handler with
                        // no Looper argument, which binds to the calling thread's Looper.
                        ThreadPoolUtils.startMainThreadTask(new Runnable() {
                            @Override
                            public void run() {
                                checkForInstall(offerToStart, 0);
                            }
                        });
                        
                        sharedPreferences.edit().remove("com.alrarel.app.first_offer_start_referrer_track").apply();
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError alraRelError) {
                        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();

                        // isAssignableFrom also matches subclasses. The checks run in this order
                        // and only the first match is handled.
                        if (IpCountryMismatchException.class.isAssignableFrom(alraRelError.getClass())) {
                            offerDataSource.clearAllOffers();
                        } else if (NetworkConnectionError.class.isAssignableFrom(alraRelError.getClass())) {
                            alraRelApplication.getToastHelper().showGenericNoInternetToast(activity);
                        } else if (WasteExceptions.class.isAssignableFrom(alraRelError.getClass())
                                && offerDataSource != null) {
                            WasteExceptions.WasteException wasteType = ((WasteExceptions)alraRelError).getExceptionType();
                            int errorMsgId;
                            // The two device-limit cases share one message; every other waste type
                            // gets the not-eligible message.
                            switch (wasteType) {
                                case DEVICEIDOFFERLIMITEXCEEDED:
                                case DIOLE:
                                    errorMsgId = R.string.device_id_starts_exceeded;
                                    break;
                                default:
                                    errorMsgId = R.string.offer_not_eligible;
                            }
                            alraRelApplication.getToastHelper().showMessage(activity, errorMsgId);
                            // The offer is deleted locally along with each of its CPE offers,
                            // keyed by both the parent and the child offer ids.
                            offerDataSource.deleteCPIOffer(offerId);

                            if (offerToStart.hasCpeOffers()) {
                                List<CpeOffer> cpeList = offerToStart.getCpeList();
                                for (CpeOffer eachItem : cpeList) {
                                    offerDataSource.deleteCPEOffer(offerId, eachItem.getOfferId());
                                }
                            }
                        }

                        // Reached for every error type, including ones none of the branches above
                        // match, so any failed start closes the screen and clears open dialogs.
                        if (activity != null) {
                            activity.finish();
                        }
                        alraRelApplication.getDialogManager().clearDialogs();
                    }
                });
        // HIGH priority asks Volley to serve this request ahead of normal-priority ones in its
        // queue.
        offerStartRequest.setPriority(Request.Priority.HIGH);

        alraRelApplication.logAndHandleAPIRequest(offerStartRequest);
    }
    
    /**
     * The campaign URL is replaced only when the response carries a non-blank one, otherwise the
     * offer keeps its existing URL; the STARTED status is set either way. The response must
     * contain an offer.
     */
    public void updateOfferWithResponse(final Offer offerToUpdate, StartCPIOfferResponse startCPIOfferResponse){
        Offer responseOffer = startCPIOfferResponse.getOffer();

        String responseCampaignURL = responseOffer.getCampaignUrl();
        if (!Strings.isBlank(responseCampaignURL)){
            offerToUpdate.setCampaignUrl(responseCampaignURL);
        }
        
        offerToUpdate.setMemberCpiStatus(MemberCpiStatus.STARTED);
    }

    /**
     * Each check runs five seconds after it is scheduled. Checks run for tries 0 through 24 and
     * the call with tries 25 returns at once, so there are at most 25 checks, the last about 125
     * seconds after the first was scheduled. Polling stops early once the app is installed and
     * reported as running.
     */
    private void checkForInstall(final Offer offer, final int tries){
        new Handler().postDelayed(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {

                if(tries > 24){
                    return;
                }

                boolean isAppInstalled = alraRelApplication.isAppInstalled(offer.getAndroidPackageId());

                if (isAppInstalled){
                    // The returned map is keyed by offer id; a missing entry or any state other
                    // than running-detected schedules another check.
                    Map<String, String> offerStateMap = alraRelApplication.getAppDetectionManager().reportRunningAppDetection(offer);
                    String offerState = offerStateMap.get(offer.getOfferId());

                    if ( (offerState == null) ||
                            !offerState.equals(alraRelApplication.getString(R.string.k4_app_running_detected))){
                        checkForInstall(offer, tries + 1);
                    }
                } else {
                    checkForInstall(offer, tries + 1);
                }

            }
        }), 5000L);
    }

    /**
     * Must be called with the offer on screen before progress or error events for it are acted on.
     */
    public void setOfferId(Offer offer) {
        offerId = offer.getOfferId();
    }
}
