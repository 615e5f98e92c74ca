/*
 * Builds the shared API client and wires the app-wide handling of every request sent through it.
 * init stores the application and its preferences in static fields and passes three callbacks to
 * APIClient.getClient: a ready/failure pair that does the session-start bookkeeping, a process
 * callback that stamps network type and timings, and an error handler that counts JSON errors.
 * logAndHandleAPIRequest later reads those static fields, so init must run first; it attaches
 * checksums, pre- and post-processors and callback threading before handing the request to the
 * client. Each response's preprocessor calls updateConfigurationData to store experiment, checksum
 * and review prompt data.
 */
package com.alrarel.app.utilities.configurations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.app.receivers.PackageAddedRemovedReceiver;
import com.alrarel.app.services.BackgroundService;
import com.alrarel.app.utilities.APIClient;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.LocaleManager;
import com.alrarel.app.utilities.ManagerRepository;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.attribution.AttributionServiceHandler;
import com.alrarel.app.utilities.performance.PerformanceProfiler;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.common.StartSessionResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.impl.VolleyAlraRelRequestHandler;
import com.alrarel.client.model.Offer;

import java.util.HashMap;
import java.util.List;

public class ClientManager {
    /**
     * The callbacks built in init read this static field rather than a local variable, so they use
     * the instance that getClient returns.
     */
    private static Client client = null;
    /**
     * updateConfigurationData skips all its work while this is still null.
     */
    private static AlraRelApplication application = null;
    private static SharedPreferences sharedPreferences = null;

    /**
     * Initiate the SDK
     *
     * @param alraRelApplication
     * @param context
     * @return
     */
    public static Client init(final AlraRelApplication alraRelApplication, final Context context) {
        // The statics are set before the client is built, so the callbacks that read application
        // and sharedPreferences find them filled in.
        application = alraRelApplication;
        sharedPreferences = alraRelApplication.getSharedPreferences();

        // The client returned here is both kept in the static field and returned to the caller.
        client = APIClient.getClient(alraRelApplication,
                new Client.ReadyCallback() {
                    @Override
                    public void onReady(StartSessionResponse startSessionResponse) {

                        String reportedDeviceCountry = client.getDeviceInfo().getReportedDeviceCountry();

                        LocaleManager localeManager = alraRelApplication.getLocaleManager();
                        ExperimentManager experimentManager = alraRelApplication.getExperimentManager();
                        ManagerRepository managerRepository = alraRelApplication.getManagerRepository();

                        // The locale is updated from the session first; the country comparison
                        // further down in this callback goes through the same locale manager.
                        localeManager.updateLanguageCountryFromSession(startSessionResponse, reportedDeviceCountry);
                        alraRelApplication.countInstallerSource(alraRelApplication);
                        experimentManager.storeExperimentData(startSessionResponse);

                        // One editor collects the credential resets and session fields below, and
                        // all of these are written by the single apply near the end of this
                        // callback.
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        // This apply writes only the removal staged so far, so the running marker
                        // is cleared before the rest of the callback runs.
                        editor.remove("com.alrarel.app.session_start_running").apply();

                        alraRelApplication.getShareManager().storeReferralData(startSessionResponse.getReferralData());
                        managerRepository.getAirtimeGiftingHelper().storeAirtimeGiftData(startSessionResponse.getAirtimeGiftData());
                        managerRepository.getManualReferralCodeHelper().setReferralCodeFromApk();
                        alraRelApplication.getReviewPromptHelper().storeReviewPromptData(startSessionResponse.getReviewPromptData());

                        String sessionId = client.getSessionId();
                        String savedAuthToken = sharedPreferences.getString("com.alrarel.app.auth_token", null);
                        String savedConfToken = sharedPreferences.getString("com.alrarel.app.confirmation_token", null);

                        boolean invalidAuth = false;
                        boolean invalidConfirmation = false;

                        // Login state and pending registration are read once here and decide which
                        // saved token is checked against the new session id.
                        boolean hasMemberUUID = alraRelApplication.memberLoggedIn();
                        boolean hasPendingRegistrationUUID = alraRelApplication.pendingRegistration();

                        // A member whose saved auth token differs from the new session id loses
                        // every stored member field; otherwise a pending registration whose
                        // confirmation token differs loses its confirmation fields. The branches
                        // exclude each other, so at most one reset happens and at most one
                        // broadcast follows.
                        if (hasMemberUUID && !savedAuthToken.equals(sessionId)) {
                            // Reset auth credentials.
                            editor.remove("com.alrarel.app.auth_token")
                                    .remove("com.alrarel.app.id")
                                    .remove("com.alrarel.app.referral_attributes")
                                    .remove("com.alrarel.app.member_code")
                                    .remove("com.alrarel.app.member_name")
                                    .remove("com.alrarel.app.member_balance")
                                    .remove("com.alrarel.app.member_country")
                                    .remove("com.alrarel.app.member_language")
                                    .remove("com.alrarel.app.member_currency_code")
                                    .remove("com.alrarel.app.next_payout_amount")
                                    .remove("com.alrarel.app.payout_available")
                                    .remove("com.alrarel.app.pending_phones")
                                    .remove("com.alrarel.app.seen_completed_offers")
                                    .remove("com.alrarel.app.new_completed_offer_count")
                                    .remove("com.alrarel.app.show_all_hidden_offers");

                            invalidAuth = true;
                        } else if (hasPendingRegistrationUUID && !savedConfToken.equals(sessionId)) {
                            // Reset verification status
                            editor.remove("com.alrarel.app.confirmation_token")
                                    .remove("com.alrarel.app.confirmation_code_requested")
                                    .remove("com.alrarel.app.confirmation_country")
                                    .remove("com.alrarel.app.confirmation_phone_number")
                                    .remove("com.alrarel.app.confirmation_language");

                            invalidConfirmation = true;
                        }

                        // When both a member and a pending registration exist, the member country
                        // key is used.
                        if (hasMemberUUID || hasPendingRegistrationUUID) {
                            String apiCountry;

                            String memberCountryKey =
                                    hasMemberUUID ? "com.alrarel.app.member_country" : "com.alrarel.app.confirmation_country";

                            // The removals above have not been applied yet, so this read still
                            // returns the country that was saved before any reset.
                            apiCountry = sharedPreferences.getString(memberCountryKey, "");

                            localeManager.trackCountryDifferences(apiCountry);
                        }

                        // Session time, device hash and registration id are staged together with
                        // any resets and written by the one apply below.
                        editor.putLong("com.alrarel.app.last_session_start", System.currentTimeMillis());
                        editor.putInt("com.alrarel.app.device_hash", client.getDeviceHash());
                        editor.putString("com.alrarel.app.gcm_registration_id", client.getGcmRegistrationId());

                        editor.apply();

                        // The broadcast goes out only after apply, so receivers that read
                        // preferences already see the cleared credentials; setPackage limits
                        // delivery to this app's own receivers.
                        if (invalidAuth) {
                            Intent i = new Intent("com.alrarel.app.UNAUTHORIZED_API_REQUEST").setPackage(context.getPackageName());
                            context.sendBroadcast(i);
                        } else if (invalidConfirmation) {
                            Intent i = new Intent("com.alrarel.app.INVALID_CONFIRMATION_TOKEN").setPackage(context.getPackageName());
                            context.sendBroadcast(i);
                        }

                        // The background service is started on every successful session start,
                        // whatever the credential checks found.
                        Intent serviceIntent = new Intent(context, BackgroundService.class);
                        alraRelApplication.startService(serviceIntent);

                        // Both back-fills are guarded by stored flags and are skipped once their
                        // flag is true; the APK one sets its flag only after its whole loop
                        // finishes, so a run that stops early is repeated on the next session
                        // start.
                        if (!sharedPreferences.getBoolean("com.alrarel.app.yadup.backfill_done", false)) {
                            alraRelApplication.getYadupManager().backFillYadupApps();
                        }

                        // APK engagement back filling all the previously downloaded apps which user has
                        if (!sharedPreferences.getBoolean("com.alrarel.app.has_back_filled_apk_engagement", false)) {
                            backFillAPKEngagements(alraRelApplication);
                        }

                        managerRepository.getBalanceManager().updateBalanceData(startSessionResponse);
                        alraRelApplication.getKnownDeviceHelper().storeRegistrationFlow(startSessionResponse);

                        PerformanceProfiler.setSessionStarted();

                        application.recordDeviceYear();

                        // getHandler must return a VolleyAlraRelRequestHandler or this cast
                        // throws; the request queue's cache is then cleared, so responses cached
                        // before this session are not served.
                        VolleyAlraRelRequestHandler volleyAlraRelRequestHandler = (VolleyAlraRelRequestHandler) client.getHandler();
                        volleyAlraRelRequestHandler.getRequestQueue(alraRelApplication).getCache().clear();

                        alraRelApplication.getAppboyHelper().setUp();
                        // The client is marked ready only after all the setup above, and
                        // attribution is notified last of all.
                        alraRelApplication.setClientReady(true);
                        AttributionServiceHandler.onClientReady(alraRelApplication);
                    }

                    @Override
                    public void onFailure(AlraRelError alraRelError) {
                        // A failed session start only records the flag. This path leaves
                        // com.alrarel.app.session_start_running in place.
                        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
                        sharedPreferences.edit().putBoolean("com.alrarel.app.session_start_failed", true).apply();
                    }
                },
                new Client.ProcessCallback() {
                    @Override
                    public void requestPreprocess(AlraRelRequest alraRelRequest) {
                        // Runs before every request the client sends; a blank connection type
                        // leaves the request's network type unchanged.
                        String networkType = application.getNetworkConnectivityManager().getConnectionType();

                        if (!Strings.isBlank(networkType))
                            alraRelRequest.setNetworkType(networkType);
                    }

                    @Override
                    public void responsePreprocess(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse) {
                        // This stamp and the post-process stamp together bracket the handling of
                        // each response, and the timing is recorded once both are set.
                        alraRelRequest.setResponsePreprocessAt(System.currentTimeMillis());
                    }

                    @Override
                    public void responsePostprocess(AlraRelRequest alraRelRequest,AlraRelResponse alraRelResponse) {
                        alraRelRequest.setResponsePostprocessAt(System.currentTimeMillis());

                        PerformanceProfiler.recordRequestTiming(alraRelRequest, alraRelResponse);
                    }
                },
                new Client.DefaultAlraRelErrorHandler() {
                    @Override
                    public void onError(AlraRelError alraRelError) {
                        // Only JSON errors are counted, keyed by error type, with a null type sent
                        // as an empty string; other errors get no action here.
                        if (alraRelError instanceof AlrarelJsonError) {
                            String errorType = alraRelError.getErrorType() == null ? "" : alraRelError.getErrorType();
                            client.count(alraRelApplication.getString(R.string.k2_api_response_json_exception), errorType);
                        }

                    }
                });
        return client;
    }

    /**
     * Creates an APKEngagement for each launchable app that has none yet, and links it to a
     * started offer when a member id is stored.
     */
    private static void backFillAPKEngagements(AlraRelApplication alraRelApplication) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flag 0 with a MAIN/LAUNCHER intent lists every launcher activity, so an app with several
        // launcher activities yields more than one entry.
        List<ResolveInfo> resolveInfoList = alraRelApplication.getPackageManager().queryIntentActivities(intent, 0);

        APKEngagementDataSource apkEngagementDataSource = alraRelApplication.getAPKEngagementDataSource();
        PackageAddedRemovedReceiver packageAddedRemovedReceiver = new PackageAddedRemovedReceiver();

        List<Offer> offersFromCache = packageAddedRemovedReceiver.getPotentialOffers(alraRelApplication);
        HashMap<String, Offer> offerHashMap = new HashMap<String, Offer>();

        // Faster lookup if offers are already in a hash map so the lookup becomes constant time O(1)
        for (Offer offer : offersFromCache) {
            // Offers that share a package id overwrite each other in the map, so the last one in
            // cache order is kept.
            offerHashMap.put(offer.getAndroidPackageId(), offer);
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {

            ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
            String packageId = info.packageName;

            List<APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsByPackageId(packageId);

            // APK engagement already exist
            if (!apkEngagements.isEmpty()) {
                continue;
            }

            // dummy download time
            long downloadedTime = 0L;

            // dummy install source
            String installSource = "_";

            // The current data usage for the package becomes the engagement's initial value.
            long initialDataUsage = alraRelApplication.getDataUsageSnapshot(packageId);

            APKEngagement apkEngagement = new APKEngagement(packageId,
                    installSource,
                    null,
                    initialDataUsage,
                    null,
                    downloadedTime);

            // The member id is read again for each app; without one, the engagement gets no id and
            // no offer link.
            String memberId = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.id", null);

            // If app is installed, status should be "is_installed", else its "was_uninstalled"
            String status = alraRelApplication.isAppInstalled(packageId) ? "is_installed" : "was_uninstalled";
            apkEngagement.setStatus(status);

            if (!Strings.isBlank(memberId)) {
                // The id joins package and member with a colon: package com.example.app and member
                // 42 give com.example.app:42.
                apkEngagement.setId(packageId + ":" + memberId);
                Offer existingOffer = offerHashMap.get(packageId);

                // containsKey keeps getMemberCpiStatus from being called on the null that get
                // returns for an unknown package; the package id is passed as both of the first
                // two arguments.
                if (offerHashMap.containsKey(packageId) &&
                        packageAddedRemovedReceiver.isOfferStarted(packageId, packageId, existingOffer.getMemberCpiStatus())) {
                    apkEngagement.setOfferId(existingOffer.getOfferId());
                    apkEngagement.setCampaignId(existingOffer.getCampaignId());
                }
            }

            // The engagement is saved whether or not an offer matched.
            apkEngagementDataSource.saveAPKEngagement(apkEngagement);

        }

        // Setting the flag only after all the work is done.
        alraRelApplication.getSharedPreferences().edit().putBoolean("com.alrarel.app.has_back_filled_apk_engagement", true).apply();
    }

    /**
     * Stores experiment and checksum data, and separately review prompt data, only for requests
     * that declare they update them and only when a parsed ApiResponse exists; it does nothing
     * until init has set application.
     */
    public static void updateConfigurationData(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse) {
        if (application != null) {
          if (alraRelRequest.updatesExperimentData()) {
            ApiResponse apiResponse = alraRelResponse.getApiResponse();
            if (apiResponse != null) {
              application.getExperimentManager().storeExperimentData(apiResponse);
              // The checksums stored here are the ones appendChecksumToRequest sends on the next
              // request that updates experiment data.
              ChecksumHelper.storeCheckSumData(application.getSharedPreferences(), apiResponse.getCheckSum());
            }
          }
        }

        if (application != null) {
          if (alraRelRequest.updatesReviewPromptData()) {
            ApiResponse apiResponse = alraRelResponse.getApiResponse();
            if (apiResponse != null) {
              application.getReviewPromptHelper().storeReviewPromptData(apiResponse.getReviewPromptData());
            }
          }
        }
    }

    /**
     * Instance form that asks for callbacks in the background; the static version still applies
     * the feature flag to that request.
     */
    public void logAndHandleAPIRequest(final AlraRelRequest alraRelRequest){
        logAndHandleAPIRequest(alraRelRequest, true);
    }

    /**
        * @param alraRelRequest
        * @param runCallbackInBackground
        */
    public static void logAndHandleAPIRequest(final AlraRelRequest alraRelRequest, boolean runCallbackInBackground) {
        // application, sharedPreferences and client all come from the fields init sets; the
        // checksums are added to the params before the processors are attached and before the
        // request is sent.
        alraRelRequest.setTrack(PerformanceProfiler.profileRequestTimings());
        ExperimentManager experimentManager = application.getExperimentManager();

        ChecksumHelper.appendChecksumToRequest(sharedPreferences, experimentManager, alraRelRequest);

        alraRelRequest.setPreprocessors(
            new AlraRelRequest.RequestPreprocess() {
                @Override
                public void preprocess(AlraRelRequest request) {
                    Log.d("APIProfiler", request.getRequest().getEndpoint() + " started...");

                    // Sampling started here is stopped in the response preprocessor, so each
                    // sample spans from sending to the first response.
                    application.getManagerRepository().getNetworkConnectionSampler().startSampling();

                    AlraRelApplication.logToCrashlytics(alraRelRequest.getLoggingTag() + " request sent");

                    if (alraRelRequest.updatesExperimentData()) {
                        // Marks experiment data as updating before the response arrives;
                        // updateConfigurationData in the response preprocessor then stores the new
                        // data.
                        application.getExperimentManager().setExperimentDataUpdating();
                    }

                    String networkType = application.getNetworkConnectivityManager().getConnectionType();

                    if (!Strings.isBlank(networkType))
                        request.setNetworkType(networkType);
                }
            },
            new AlraRelResponse.ResponsePreprocess() {
                @Override
                public void preprocess(AlraRelRequest request, AlraRelResponse response) {
                    application.getManagerRepository().getNetworkConnectionSampler().stopSampling();

                    request.setResponsePreprocessAt(System.currentTimeMillis());
                    // Configuration is stored before the timing logs, so experiment, checksum and
                    // review prompt data are saved as soon as the response arrives, ahead of
                    // post-processing.
                    ClientManager.updateConfigurationData(alraRelRequest, response);

                    Long executionTime = alraRelRequest.calculateExecutionTime();

                    // TTFB is logged from the request start time to the preprocess stamp set a few
                    // steps above.
                    PerformanceProfiler.logRequestTiming(
                            request.getRequest().getEndpoint(),
                            "TTFB",
                            request.getPreprocessResponseAt(),
                            request.getStartTime()
                    );

                    AlraRelApplication.logToCrashlytics(
                        alraRelRequest.getShortLoggingTag() + " response received in " + executionTime + " ms"
                    );
                }
            }
        );

        alraRelRequest.setPostProcessors(
            new AlraRelResponse.ResponsePostProcess() {
                @Override
                public void postProcess(AlraRelRequest request, AlraRelResponse response) {
                    request.setResponsePostprocessAt(System.currentTimeMillis());

                    PerformanceProfiler.recordRequestTiming(
                            request,
                            response
                    );

                    // Response processing time is logged from the preprocess stamp to the
                    // post-process stamp set at the top of this method.
                    PerformanceProfiler.logRequestTiming(
                            request.getRequest().getEndpoint(),
                            "response processing",
                            request.getPostprocessResponseAt(),
                            request.getPreprocessResponseAt()
                    );
                }
            }
        );

        // Callbacks can run in the background only when the feature flag is on; with the flag off,
        // setCallbackInBackground(false) is used whatever the caller asked.
        if (experimentManager.isFeatureFlagEnabled(FeatureFlags.CALLBACK_IN_BACKGROUND)) {
            alraRelRequest.setCallbackInBackground(runCallbackInBackground);
        } else {
            alraRelRequest.setCallbackInBackground(false);
        }

        // The request is handed to the shared client only after its checksums, processors and
        // callback threading are all set.
        client.handle(alraRelRequest);
    }
}
