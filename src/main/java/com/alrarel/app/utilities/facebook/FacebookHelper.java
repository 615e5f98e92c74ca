/*
 * Wraps the Facebook SDK for the app: it starts the SDK on a worker thread, logs app events, runs
 * login and logout, syncs the member's Facebook profile and picture to the app's server, and
 * drives the connect screen, the bonus prompts and a Facebook-gated registration confirmation.
 * Events are queued until the SDK is ready and are then drained. A login result flows through
 * afterConnectResult into loadProfileData, then sendProfileData, then getProfilePictureDetails and
 * finally updateProfilePictureDetails. Connection state, timestamps, prompt locations and bonus
 * data live in SharedPreferences, many under member-personalized keys. setUp must supply an
 * activity before any navigation or screen method runs.
 */
package com.alrarel.app.utilities.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.FacebookConnectActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.registration.RegistrationActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.dialogs.facebook.FacebookConnectPromptDialog;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.MobileAppTrackerHelper;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.SupportActionBarHelper;
import com.alrarel.app.utilities.emulators.EmulatorsManager;
import com.alrarel.app.utilities.registration.BaseRegistrationHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.common.FBConnectBonus;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.FacebookProfile;
import com.alrarel.client.api.member.FacebookProfileImageStatus;
import com.alrarel.client.api.member.RegisterConfirmation;
import com.alrarel.client.api.member.RegisterConfirmationResponse;
import com.alrarel.client.model.EmulatorType;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.ReferralData;
import com.alrarel.client.model.Session;
import com.alrarel.client.model.referral.ReferralEvent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the registration helper, from which it takes alraRelApplication, client,
 * sharedPreferences, getString and the view and funnel helpers used here; one instance is reached
 * through alraRelApplication.getFacebookHelper().
 */
public class FacebookHelper extends BaseRegistrationHelper {
    private static final String TAG = "FacebookHelper";

    /**
     * Intent extra key under which sendToFacebookConnect passes the lowercase paramValue of the
     * source that opened the connect screen.
     */
    public static String SOURCE_INTENT_KEY = "source";
    /**
     * JSON key added to the uploaded profile so the server learns which prompt led to the
     * connection; it gets an empty string when no source is stored.
     */
    public static String PROMPT_SOURCE_PARAM = "prompt_source";
    /**
     * Intent extra keys that confirmRegistrationAndRedirect reads from the hosting activity's
     * intent; a missing extra becomes an empty string.
     */
    public static String PHONE_CONFIRMATION_CODE = "phone_confirmation_code";
    public static String PHONE_CONFIRMATION_METHOD = "phone_confirmation_method";
    /**
     * Sources whose prompt is the full-screen connect layout, where bonus text is written into the
     * stored TextViews; every other source shows a FacebookConnectPromptDialog instead.
     */
    List<FacebookHelper.ConnectPromptSource> activityConnectSources = Lists.newArrayList(ConnectPromptSource.REGISTRATION,
            ConnectPromptSource.SETTINGS,
            ConnectPromptSource.PROFILE);

    /**
     * Holds events logged before the SDK logger exists; it is a concurrent queue because the setup
     * worker thread and callers can drain it at the same time.
     */
    ConcurrentLinkedQueue<FacebookEvent> pendingEventQueue;
    /**
     * Host activity set by setUp. Navigation, toasts and login all dereference it, so it must be
     * set before those calls.
     */
    BaseAlraRelActionBarActivity activity;
    volatile boolean initialized;
    /**
     * Minimum age of the last profile check before loadProfileData fetches again, compared with
     * wall-clock millisecond differences.
     */
    private Long TIMEOUT_PERIOD = Constants.A_DAY_IN_MILLISECONDS;
    /**
     * Window during which a sync started by setSyncInProgress still counts as in progress.
     */
    private Long SYNC_TIMEOUT_PERIOD = Constants.FIFTEEN_MINUTES;
    /**
     * Stays null until the setup task runs; login wiring and onActivityResult forwarding are
     * skipped while it is null.
     */
    CallbackManager callbackManager;
    /**
     * Token and profile of the current connection; afterConnectResult replaces them and
     * setFacebookConnected(false) clears them.
     */
    AccessToken currentAccessToken;
    Profile currentProfile;

    /**
     * Views of the connect screen, set by setUpActivityLayout or setUpPartialActivityLayout. The
     * partial setup fills only the button and the two texts, so incentive code null-checks each
     * view before use.
     */
    LoginButton connectButton;
    TextView titleText;
    TextView descriptionText;
    TextView readPrivacyTermsLink;
    ImageView closeIcon;
                ImageView funImage;
    View progressLayoutOverLay;

    /**
     * Created lazily by getFacebookEventLogger, and only after initialization.
     */
    AppEventsLogger facebookEventLogger;

    /**
     * Read permissions requested both on the connect button and in loginWithToken.
     */
    private final List<String> permissions =
            Arrays.asList("public_profile", "user_friends", "email");
    /**
     * Graph fields requested for the member; loadProfileData joins them with ", " into the
     * "fields" parameter. updated_time is the field profileDataUpdated relies on.
     */
    private final List<String> profileDataItems =
            Arrays.asList("id", "name", "email", "first_name", "last_name", "age_range", "link",
            "gender", "locale", "timezone", "updated_time", "verified");


    /**
     * Queues events and launches SDK setup in the background, so the helper is usable at once but
     * reports isInitialized() false until the worker finishes.
     */
    public FacebookHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        pendingEventQueue = new ConcurrentLinkedQueue<>();
        runSetupFacebookConnectTask();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null until the SDK is initialized, then builds the logger once and reuses it.
     */
    public AppEventsLogger getFacebookEventLogger() {
        if (facebookEventLogger == null && initialized) {
            facebookEventLogger = AppEventsLogger.newLogger(alraRelApplication);
        }
        return facebookEventLogger;
    }

    /**
     * Logs right away when the logger exists, otherwise queues the event. The drain covers the
     * case where initialization finished after the logger check but before the event was queued.
     */
    public void logFacebookEvent(int eventResourceId) {
        if (getFacebookEventLogger() != null) {
            facebookEventLogger.logEvent(getString(eventResourceId));
        } else {
            pendingEventQueue.add(new FacebookEvent(eventResourceId, null));
            if (initialized) {
                drainPendingFacebookEvents();
            }
        }
    }

    /**
     * Same as the single-argument form but keeps the extras Bundle with the queued event, so it is
     * replayed through this overload.
     */
    public void logFacebookEvent(int eventResourceId, Bundle extras) {
        if (getFacebookEventLogger() != null) {
            facebookEventLogger.logEvent(getString(eventResourceId), extras);
        } else {
            pendingEventQueue.add(new FacebookEvent(eventResourceId, extras));
            if (initialized) {
                drainPendingFacebookEvents();
            }
        }
    }

    /**
     * Queued event: a string resource id naming the event plus optional parameters.
     */
    private class FacebookEvent {
        public int resourceId;
        public Bundle extras;

        public FacebookEvent(int resourceId, Bundle extras) {
            this.resourceId = resourceId;
            this.extras = extras;
        }
    }

    /**
     * Each event is removed before it is logged, and is skipped if the remove fails, so two
     * concurrent drains never log the same event twice. Replay goes back through logFacebookEvent,
     * which logs directly now that the logger can be created.
     */
    private void drainPendingFacebookEvents() {
        for (FacebookEvent e: pendingEventQueue) {
            if (!pendingEventQueue.remove(e)) {
                continue;
            }
            if (e.extras != null) {
                logFacebookEvent(e.resourceId, e.extras);
            } else {
                logFacebookEvent(e.resourceId);
            }
        }
    }

    /**
     * Order matters in the task: initialized must be true before the drain, or
     * getFacebookEventLogger would still return null and the drained events would just be queued
     * again. After init, a logged-in member with a stored token hash gets the SDK's cached token
     * and profile restored and a profile refresh started. An SDK failure is swallowed, leaving the
     * helper uninitialized.
     */
    public void runSetupFacebookConnectTask() {
        alraRelApplication.getThreadPoolManager().createWorkerTask("setup_facebook_connect", new Runnable() {
            @Override
            public void run() {
                try {
                    FacebookSdk.sdkInitialize(alraRelApplication);
                    callbackManager = CallbackManager.Factory.create();
                    initialized = true;
                    alraRelApplication.getBus().post(new OttoEvents.FacebookSdkInitializedEvent());
                    drainPendingFacebookEvents();
                    if (fbConnectAvailable() && alraRelApplication.memberLoggedIn()) {
                        if (getTokenHash() != null) {
                            currentAccessToken = AccessToken.getCurrentAccessToken();
                            currentProfile = Profile.getCurrentProfile();
                            loadProfileData();
                        }
                    }
                } catch (FacebookException e) { /* ignore unable to init SDK */ }
            }
        });
    }

    /**
     * Must be called by each hosting activity before navigation, login or layout methods, since
     * those use this reference.
     */
    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks only that setUp has supplied an activity.
     */
    public boolean isActivityValid() {
        return activity != null;
    }

    /**
     * Always stores the source for later profile uploads. Permissions and the login callback are
     * attached only if SDK setup has already created callbackManager; before that the button is
     * left unwired.
     */
    public void setUpConnectButton(LoginButton connectButton, final ConnectPromptSource source) {
        setConnectSource(source);
        if (callbackManager != null) {
            connectButton.setReadPermissions(permissions);
            connectButton.registerCallback(callbackManager, getloginCallbackHandler(source));
        }
    }

    /**
     * Keeps the views for later incentive updates, wires the button and starts loading incentive
     * data for the source. The settings source keeps the action bar and hides the close and
     * decorative images. Other sources hide the action bar and offer the close icon only when
     * connecting is optional. Because the required-connect description is set after
     * loadIncentiveData, it replaces any bonus text that was shown synchronously.
     */
    public void setUpActivityLayout(final ConnectPromptSource source, SupportActionBarHelper supportActionBarHelper, LoginButton connectButton,
                                    TextView titleText, TextView descriptionText, TextView readPrivacyTermsLink, ImageView closeIcon,
                                    ImageView funImage, View progressLayoutOverlay) {
        this.connectButton = connectButton;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.readPrivacyTermsLink = readPrivacyTermsLink;
        this.closeIcon = closeIcon;
        this.funImage = funImage;
        this.progressLayoutOverLay = progressLayoutOverlay;

        setUpConnectButton(connectButton, source);

        String readPrivacyTerms = getString(R.string.read_privacy_terms);
        // The privacy-terms string resource contains HTML, so it is rendered as styled text.
        readPrivacyTermsLink.setText(Html.fromHtml(readPrivacyTerms));

        showView(descriptionText);

        loadIncentiveData(source);
        boolean fromSettings = ConnectPromptSource.SETTINGS.equals(source);
        if (fromSettings) {
            supportActionBarHelper.showActionBar();
            hideViews(closeIcon, funImage);
        } else {
            supportActionBarHelper.hideActionBar();
            showView(funImage);
            if (requireFbConnect()) {
                descriptionText.setText(R.string.please_connect_to_facebook);
            } else {
                showView(closeIcon);
            }
            // Counts a view of the screen tagged with whether connecting is required; the settings
            // source is not counted.
            client.count(alraRelApplication.getString(R.string.k2_fb_connect),
                    alraRelApplication.getString(R.string.k3_view),
                    alraRelApplication.getString(requireFbConnect() ? R.string.k4_fb_required : R.string.k4_fb_optional));
        }
    }

    /**
     * Lighter variant for screens that have only a button, title and description; the close icon,
     * image and overlay fields keep whatever values they had.
     */
    public void setUpPartialActivityLayout(final ConnectPromptSource source, LoginButton connectButton, TextView titleText, TextView descriptionText) {
        this.connectButton = connectButton;
        this.titleText = titleText;
        this.descriptionText = descriptionText;

        setUpConnectButton(connectButton, source);
    }

    /**
     * Counts the skip and returns to wherever the given source leads, with no connection made.
     */
    public void skipThisStep(ConnectPromptSource source) {
        client.count(getString(R.string.k2_fb_connect),
                getString(R.string.k3_skip_this_step),
                getString(R.string.k4_click));
        sendBackToSourceActivity(source);
    }

    /**
     * When connecting is required the member cannot go back to the source, so registration starts
     * over; otherwise this behaves like a skip.
     */
    public void goBack(ConnectPromptSource source) {
        client.count(getString(R.string.k2_fb_connect),
                getString(R.string.k3_back_pressed));
        if (requireFbConnect()) {
            restartRegistration();
        } else {
            sendBackToSourceActivity(source);
        }
    }

    /**
     * Opens the terms URL from resources in whatever app handles ACTION_VIEW.
     */
    public void startTermsAndConditionsIntent() {
        client.count(getString(R.string.k2_fb_connect),
                getString(R.string.k3_read_terms_and_conditions),
                getString(R.string.k4_click));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_and_conditions_url)));
        activity.startActivity(browserIntent);
    }

    /**
     * Dropping the stored confirmation token makes the registration activity start a fresh flow;
     * the current activity is finished so Back does not return here.
     */
    public void restartRegistration() {
        client.count(getString(R.string.k2_fb_connect),
                getString(R.string.k3_fb_start_over));
        sharedPreferences.edit().remove(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY).apply();
        Intent intent = new Intent(activity, RegistrationActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Runs only with a token and when the last check is older than TIMEOUT_PERIOD; with no check
     * ever recorded the timestamp is 0, so the data counts as stale. The "me" and friends requests
     * go out in one batch. Only the "me" result is used: it stamps the check time and feeds
     * sendProfileData.
     */
    private void loadProfileData() {
        if (currentAccessToken != null && profileDataStale()) {
            // Marks a sync as started; the only removal is in the picture-status response,
            // otherwise isSyncInProgress lapses once SYNC_TIMEOUT_PERIOD passes.
            setSyncInProgress(true);
            // fetch profile data
            GraphRequest meRequest = GraphRequest.newMeRequest(
                    currentAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject fbProfileData,
                                GraphResponse response) {
                            // Stamped before the upload, even when fbProfileData is null, so a
                            // failed response still waits a full TIMEOUT_PERIOD before the next
                            // fetch.
                            setLastProfileCheckedTimestamp();
                            sendProfileData(fbProfileData);
                        }
                    });

            Bundle meParams = new Bundle();
            String fields = Joiner.on(", ").join(profileDataItems);
            meParams.putString("fields", fields);
            meRequest.setParameters(meParams);

            //fetch friends data
            GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(
                    currentAccessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(
                                JSONArray jsonArray,
                                GraphResponse graphResponse) {
                            Log.d(TAG, "friendsRequest done");
                        }
                    });

            GraphRequestBatch batch = new GraphRequestBatch(meRequest, friendsRequest);
            batch.executeAsync();
        }
    }

    /**
     * Stores the start time as the marker when true, and removes the key when false.
     */
    private void setSyncInProgress(Boolean inProgress) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String key = SharedPreferenceKeys.FB_CONNECT_SYNC_IN_PROGRESS;
        if (inProgress) {
            editor.putLong(key, System.currentTimeMillis());
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * An absent key reads as 0, making the difference the whole current time; in that case the
     * result is true only if that exceeds no more than SYNC_TIMEOUT_PERIOD.
     */
    public boolean isSyncInProgress() {
        long lastTimestamp = getSyncInProgressTimestamp();
        long diff = System.currentTimeMillis() - lastTimestamp;
        return diff <= SYNC_TIMEOUT_PERIOD;
    }

    /**
     * Queries the member's picture edge for the token's user id; redirect=false makes the Graph
     * API return JSON metadata instead of the image. Failures while building the request and while
     * handling the response are counted, not thrown.
     */
    private void getProfilePictureDetails(){
        try {
            // Check to see if there is photo data
            if (currentAccessToken != null && !Strings.isNullOrEmpty(currentAccessToken.getUserId())) {
                // Get the profile details via gp request
                String fbId = currentAccessToken.getUserId();

                Bundle pictureParams = new Bundle();
                pictureParams.putBoolean("redirect", false);

                GraphRequest pictureRequest =
                        new GraphRequest(currentAccessToken, "/" + fbId + "/picture", pictureParams,HttpMethod.GET,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    try {
                                        JSONObject graphObject = response.getJSONObject();
                                        if (graphObject != null) {
                                            // Only a non-null "data" object is passed on; its
                                            // is_silhouette flag says whether the member has a
                                            // real picture.
                                            if (!graphObject.isNull("data")) {
                                                updateProfilePictureDetails(graphObject.getJSONObject("data"));
                                            }
                                        }
                                    } catch(Exception e) {
                                        client.count(alraRelApplication.getString(R.string.k2_fb_connect_data),
                                                alraRelApplication.getString(R.string.k3_fb_connect_data_invalid),
                                                alraRelApplication.getString(R.string.k4_fb_profile_image_data),
                                                e.getClass().getSimpleName());
                                    }
                                }
                            });

                pictureRequest.executeAsync();
            }
        } catch(Exception e) {
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_fb_connect_data),
                    alraRelApplication.getString(R.string.k3_fb_connect_data_invalid),
                    alraRelApplication.getString(R.string.k4_fb_profile_image_data),
                    e.getClass().getSimpleName());
        }
    }

    /**
     * Tells the server only when the picture state changed. Example: the stored flag defaults to
     * false and is_silhouette is false, so the new value true differs and a status request is
     * sent. Only on its response is the local flag updated, the returned profile stored and the
     * sync marker cleared. A missing is_silhouette throws JSONException and is only logged.
     */
    private void updateProfilePictureDetails(JSONObject json){
        try {
            Boolean isSilhouette = json.getBoolean("is_silhouette");
            Boolean currentlyHasProfilePicture = hasProfilePicture();
            final Boolean updatedHasProfilePicture = !isSilhouette;

            if (!currentlyHasProfilePicture.equals(updatedHasProfilePicture)) {
                AlraRelRequest fbProfileImageStatus = new AlraRelRequest(new FacebookProfileImageStatus(updatedHasProfilePicture),
                        new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                    setHasProfilePicture(updatedHasProfilePicture);
                                    alraRelApplication.getAlraRelProfileHelper().storeProfileData(response.getApiResponse());
                                    setSyncInProgress(false);
                                }
                            });

                alraRelApplication.logAndHandleAPIRequest(fbProfileImageStatus);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Unable to update FB photo data at this time");
        }
    }

    /**
     * Returns false when Facebook's updated_time equals the one stored locally, and false on any
     * read or parse failure (the failure is counted). The pattern expects an offset such as +0000
     * after the seconds. The parsed time is saved before comparing, so the next call compares
     * against this one.
     */
    private boolean profileDataUpdated(JSONObject json) {
        // don't bother updating if nothing has actually changed
        boolean updated = true;
        try {
            String updatedTime = json.getString("updated_time");
            Long lastUpdatedLocal = getLastProfileUpdateTimestamp();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date date = sdf.parse(updatedTime);
            Long lastUpdatedProfile = date.getTime();
            sharedPreferences.edit()
                    .putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FB_PROFILE_UPDATED_AT), date.getTime())
                    .apply();

            if (lastUpdatedLocal.equals(lastUpdatedProfile)) {
                updated = false;
            }
        } catch (Exception e) {
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_fb_connect_data),
                                                alraRelApplication.getString(R.string.k3_fb_connect_data_invalid),
                                                e.getClass().getSimpleName());
            updated = false;
        }
        return updated;
    }

    /**
     * A null response from the "me" request is ignored. An unchanged profile skips the upload but
     * still re-checks the picture; a changed one is tagged with the prompt source, uploaded, and
     * then the picture is checked from the server's response callback.
     */
    private void sendProfileData(JSONObject json) {
        if (json != null) {

            // only store if the profile was actually updated
            if (profileDataUpdated(json)) {
                ConnectPromptSource promptSource = getConnectSource();
                try {
                    json.put(PROMPT_SOURCE_PARAM, promptSource == null ? "" : promptSource.paramValue());
                } catch (JSONException e) { /* ignore */ }

                AlraRelRequest fbProfileRequest = new AlraRelRequest(new FacebookProfile(json),
                        new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                // check the profile photo and store the saved member profile
                                getProfilePictureDetails();
                                alraRelApplication.getAlraRelProfileHelper().storeProfileData(response.getApiResponse());
                                alraRelApplication.getBalanceManager().updateBalanceData(response.getApiResponse());
                            }
                        });

                alraRelApplication.logAndHandleAPIRequest(fbProfileRequest);
            } else {
                getProfilePictureDetails();
            }
        }
    }

    /**
     * A stored, matching, unexpired token lets the SDK log in directly from the current activity;
     * otherwise the member is sent to the connect screen, which needs a non-null source.
     */
    public void doFacebookConnect(ConnectPromptSource source) {
        if(hasValidToken()) {
            loginWithToken();
        } else {
            sendToFacebookConnect(source);
        }
    }

    /**
     * Registers a handler with no source, so a successful login here updates state without
     * navigating away. The callback only fires if the activity forwards results through
     * onActivityResult.
     */
    private void loginWithToken() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, getloginCallbackHandler());
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public FacebookCallback<LoginResult> getloginCallbackHandler() { return getloginCallbackHandler(null); };

    /**
     * Builds the login callback bound to a source; each outcome is counted with the source's
     * paramValue. When connecting is required, cancel and error map to FB_CANCEL and FB_ERROR.
     * sendBackToSourceActivity sends those to its default branch, which only dismisses a showing
     * prompt dialog.
     */
    public FacebookCallback<LoginResult> getloginCallbackHandler(final ConnectPromptSource source) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_fb_connect),
                        alraRelApplication.getString(R.string.k3_fb_connect_success),
                        source == null ? "" : source.paramValue());

                // The profile is read from the SDK's static current profile, not from loginResult.
                afterConnectResult(loginResult.getAccessToken(), Profile.getCurrentProfile(), source, true);
            }

            @Override
            public void onCancel() {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_fb_connect),
                        alraRelApplication.getString(R.string.k3_fb_connect_cancel),
                        source == null ? "" : source.paramValue());

                ConnectPromptSource resultSource = requireFbConnect() ? ConnectPromptSource.FB_CANCEL : source;
                afterConnectResult(null, null, resultSource, false);
            }

            @Override
            public void onError(FacebookException exception) {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_fb_connect),
                        alraRelApplication.getString(R.string.k3_fb_connect_error),
                        source == null ? "" : source.paramValue(), Strings.nullToEmpty(exception.getMessage()));
                if (activity != null) {
                    alraRelApplication.getToastHelper().showErrorFromContext(activity);
                }

                ConnectPromptSource resultSource = requireFbConnect() ? ConnectPromptSource.FB_ERROR : source;
                afterConnectResult(null, null, resultSource, false);
            }
        };
    }

    /**
     * The token must be assigned before setFacebookConnected, which hashes currentAccessToken when
     * connected is true, so a success call needs a non-null token. Profile data is fetched only
     * for a logged-in member. Navigation happens only when a source is given.
     */
    public void afterConnectResult(AccessToken accessToken, Profile profile, ConnectPromptSource source, boolean connected) {
        currentAccessToken = accessToken;
        currentProfile = profile;
        setFacebookConnected(connected);
        // only fetch profile data when a member is logged in
        if(connected && alraRelApplication.memberLoggedIn()) {
            loadProfileData();
        }

        if (source != null) {
            sendBackToSourceActivity(source);
        }
    }

    /**
     * Hosting activities must call this from their own onActivityResult, or LoginManager and
     * LoginButton callbacks never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Example: with a last check 25 hours ago and a one-day period, the difference exceeds
     * TIMEOUT_PERIOD, so the data is stale.
     */
    public Boolean profileDataStale() {
        long lastTimestamp = getLastProfileCheckedTimestamp();
        long diff = System.currentTimeMillis() - lastTimestamp;
        return diff > TIMEOUT_PERIOD;
    }

    /**
     * Valid means the SDK is available, the token is present and unexpired, and its hashCode
     * equals the hash saved by setFacebookConnected. A match also starts a background refresh of
     * the SDK's current token.
     */
    public boolean hasValidToken() {
        boolean valid = false;
        if (fbConnectAvailable() && currentAccessToken != null && !currentAccessToken.isExpired()) {
            Integer tokenHash = getTokenHash();
            if (Integer.valueOf(currentAccessToken.hashCode()).equals(tokenHash)) {
                AccessToken.refreshCurrentAccessTokenAsync();
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Runtime failures from the SDK logout are counted and swallowed; in that case the stored
     * connection state is left as it was.
     */
    public void doFacebookDisconnect() {
        try {
            LoginManager.getInstance().logOut();
            setFacebookConnected(false);
        } catch (RuntimeException re) {
            client.count(alraRelApplication.getString(R.string.k2_fb_connect),
                         alraRelApplication.getString(R.string.k3_logout), alraRelApplication.getString(R.string.k4_error),
                         re.getClass().getSimpleName());
        }
    }

    /**
     * Connected stores the current token's hash under the member's key. Disconnected clears the
     * in-memory token and profile, and also the last-checked and updated-at timestamps, so a later
     * connection refetches and re-uploads the profile.
     */
    private void setFacebookConnected(boolean connected) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (connected) {
            editor.putInt(getTokenKey(), currentAccessToken.hashCode());
        } else {
            currentAccessToken = null;
            currentProfile = null;
            editor
            .remove(getTokenKey())
            .remove(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_FB_PROFILE_CHECKED_TIMESTAMP))
            .remove(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FB_PROFILE_UPDATED_AT));
        }
        editor.apply();
    }

    /**
     * A null source is counted and treated like registration, going home. Settings simply closes
     * the screen, the required-registration flow submits the confirmation, and every other source
     * only dismisses the prompt dialog if it is showing.
     */
    public void sendBackToSourceActivity(ConnectPromptSource source) {
        if (source == null) {
            client.count(getString(R.string.k2_fb_helper),
                    getString(R.string.k3_send_to_source),
                    getString(R.string.k4_source_missing));
            sendToHome();
        } else {
            client.count(getString(R.string.k2_fb_helper),
                    getString(R.string.k3_send_to_source),
                    source.paramValue());
            switch (source) {
                case SETTINGS:
                    sendToSettings();
                    break;
                case REGISTRATION_FB_REQUIRED:
                    confirmRegistrationAndRedirect();
                    break;
                case REGISTRATION:
                    sendToHome();
                    break;
                default:
                    BaseAlraRelDialogFragment fbPromptDialog =
                            alraRelApplication.getDialogManager().getActiveDialog(FacebookConnectPromptDialog.TAG);
                    if (fbPromptDialog != null && fbPromptDialog.isShown()) {
                        fbPromptDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Needs a non-null source because it writes the source's paramValue into the intent.
     */
    public void sendToFacebookConnect(ConnectPromptSource source) {
        Intent intent = new Intent(activity, FacebookConnectActivity.class);
        intent.putExtra(SOURCE_INTENT_KEY, source.paramValue());
        activity.startActivity(intent);
    }

    /**
     * Finishing the connect screen returns the member to the settings screen beneath it.
     */
    public void sendToSettings() {
        activity.finish();
    }

    /**
     * Clears the task so home becomes the only screen. loginCredential and autoSmsConfirmed are
     * passed along from the intent of the current activity.
     */
    public void sendToHome() {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("refreshOffers", true);
        intent.putExtra("showLoadingOffers", true);
        intent.putExtra("loginCredential", activity.getIntent().getStringExtra("loginCredential"));
        intent.putExtra("justRegistered", true);
        intent.putExtra("autoSmsConfirmed", activity.getIntent().getBooleanExtra("autoSmsConfirmed", false));
        intent.putExtra(alraRelApplication.getString(R.string.offer_load_initial), true);
        activity.startActivity(intent);
    }

    /**
     * Submits the registration confirmation for the Facebook-required flow.
     * FB_ATTEMPTING_CONFIRMATION is set only when an overlay exists, and it is removed on each
     * exit path: blank code, blocked emulator, server success, server error, or any exception,
     * which is rethrown after cleanup.
     */
    public void confirmRegistrationAndRedirect() {
        try {
            if (progressLayoutOverLay != null) {
                progressLayoutOverLay.setVisibility(View.VISIBLE);
                sharedPreferences.edit().putBoolean(SharedPreferenceKeys.FB_ATTEMPTING_CONFIRMATION, true).apply();
            }

            // The confirmation token defaults to an empty string when absent; the code and method
            // come from the intent extras.
            String confirmationToken = sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY, "");
            String confirmationCodeInput = activity.getIntent().getStringExtra(PHONE_CONFIRMATION_CODE);
            String confirmationMethodInput = activity.getIntent().getStringExtra(PHONE_CONFIRMATION_METHOD);

            final String confirmationCode = Strings.nullToEmpty(confirmationCodeInput);
            final String confirmationMethod = Strings.nullToEmpty(confirmationMethodInput);

            String referrerCode = "";
            String trafficCode = "";
            String referredOfferId = "";

            countRegFunnnelEvent(R.string.k3_flow_fb, R.string.k4_s3_submit_conf);

            // Referral codes are sent only when the registration-referral tracking flag is set;
            // otherwise they stay empty.
            boolean trackReferrerAction =
                    sharedPreferences.getBoolean(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK, false);
            if (trackReferrerAction) {
                referrerCode = sharedPreferences.getString(SharedPreferenceKeys.REFERRER_CODE, "");
                trafficCode = sharedPreferences.getString(SharedPreferenceKeys.TRAFFIC_CODE, "");
                referredOfferId = sharedPreferences.getString(SharedPreferenceKeys.REFERRED_OFFER_ID, "");
            }

            // make sure confirmation code isn't blank
            if (Strings.isNullOrEmpty(confirmationCode)) {
                alraRelApplication.getToastHelper().showMessage(activity, R.string.invalid_confirmation_code);
                countRegFunnnelEvent(R.string.k3_flow_fb, R.string.k4_s3_blank_code);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(SharedPreferenceKeys.FB_ATTEMPTING_CONFIRMATION);
                editor.apply();
                restartRegistration();

            } else {
                EmulatorsManager emulatorsManager = alraRelApplication.getEmulatorsManager();
                EmulatorType emulatorType = emulatorsManager.getEmulatorType();

                // Any detected emulator type is counted and refused with an unauthorized message;
                // no request is sent.
                if (EmulatorType.NONE != emulatorType) {
                    client.count(client.getSessionId(), getString(R.string.k1_waste),
                            Integer.valueOf(1),
                            getString(R.string.k2_registration),
                            getString(R.string.k3_emulator_blocked),
                            emulatorType.getName(),
                            emulatorType.getValue());

                    alraRelApplication.getToastHelper().showMessage(activity, R.string.unauthorized_error);

                    if (progressLayoutOverLay != null) {
                        progressLayoutOverLay.setVisibility(View.GONE);
                    }
                    sharedPreferences.edit().remove(SharedPreferenceKeys.FB_ATTEMPTING_CONFIRMATION).apply();

                    countRegFunnnelEvent(R.string.k3_emulator_blocked);
                } else {
                    // The stored request time is treated as a System.nanoTime reading and both
                    // readings are truncated to seconds. Example: a stored 5,000,000,000 ns is 5
                    // s, a current reading of 65,000,000,000 ns is 65 s, so 60 is reported. A
                    // stored 0 means no request time and nothing is reported.
                    Long requestedTime = sharedPreferences.getLong(SharedPreferenceKeys.CONFIRMATION_CODE_REQUESTED, 0L);
                    if (requestedTime > 0L) {
                        Long started = TimeUnit.SECONDS.convert(requestedTime, TimeUnit.NANOSECONDS);
                        Long now = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
                        Long secondsElapsed = now - started;
                        countRegFunnnelEvent(getString(R.string.k3_flow_fb), getString(R.string.k4_s3_submit_timespan), secondsElapsed.toString(), confirmationMethod);
                    }

                    // The Facebook token goes with the confirmation only if a connection exists;
                    // otherwise null is sent.
                    String fbAccessToken = null;
                    if (currentAccessToken != null) {
                        fbAccessToken = currentAccessToken.getToken();
                    }

                    AlraRelRequest auth = new AlraRelRequest(new RegisterConfirmation(confirmationToken, confirmationCode,
                            client.getDeviceInfo(), referrerCode, trafficCode, referredOfferId, confirmationMethod, fbAccessToken),
                            new AlraRelResponse.ResponseCallback() {
                                @Override
                                public void onResponse(AlraRelResponse response) {
                                    countRegFunnnelEvent(R.string.k3_flow_fb, R.string.k4_s3_complete_received);
                                    // The success callback assumes a RegisterConfirmationResponse
                                    // carrying a session and a member.
                                    RegisterConfirmationResponse resp = (RegisterConfirmationResponse) response.getApiResponse();
                                    alraRelApplication.getAlraRelProfileHelper().storeProfileData(resp);
                                    alraRelApplication.getLocalyticsManager().setConfirmationSuccess(true);

                                    alraRelApplication.getMobileAppTrackerHelper().trackEvent(MobileAppTrackerHelper.TrackingEvents.REGISTRATION);

                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    Session session = resp.getSession();
                                    Member member = resp.getMember();


                                    FabricService.signUpEvent(confirmationMethod,
                                            sharedPreferences.getString(SharedPreferenceKeys.REFERRER_CODE, ""),
                                            sharedPreferences.getString(SharedPreferenceKeys.TRAFFIC_CODE, ""),
                                            sharedPreferences.getString(SharedPreferenceKeys.REFERRED_OFFER_ID, ""),
                                            true);
                                    float firstTimeBonus = resp.getFirstTimeBonus();
                                    String firstTimeBonusCurrencyCode = resp.getFirstTimeBonusCurrencyCode();
                                    alraRelApplication.getFacebookHelper().storeIncentivePromptData(resp, ConnectPromptSource.REGISTRATION);
                                    // The tracking flag is read again here before the batch below
                                    // removes it, so the referral event still fires for this
                                    // registration.
                                    boolean trackReferrerAction = sharedPreferences.getBoolean(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK, false);
                                    if (trackReferrerAction) {
                                        alraRelApplication.getShareManager().recordReferralEvent(ReferralEvent.REFERREE_REGISTRATION_COMPLETE);
                                    }

                                    String authToken = session.getToken();
                                    ReferralData referralData = resp.getReferralData();

                                    // set the auth token on the client
                                    client.setAuthToken(authToken);

                                    // load member data
                                    String phoneNumber = sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER, "");
                                    alraRelApplication.loadMemberData(member, phoneNumber);

                                    // One batch saves the bonus and auth token and removes every
                                    // registration-time key, including the attempt flag; it is
                                    // applied only after the values above were read.
                                    edit.putFloat(SharedPreferenceKeys.FIRST_TIME_BONUS, firstTimeBonus);
                                    edit.putString(SharedPreferenceKeys.FIRST_TIME_BONUS_CURRENCYCODE, firstTimeBonusCurrencyCode);
                                    edit.putString(SharedPreferenceKeys.AUTH_TOKEN_KEY, authToken);
                                    edit.remove(SharedPreferenceKeys.CONFIRMATION_COUNTRY);
                                    edit.remove(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER);
                                    edit.remove(SharedPreferenceKeys.CONFIRMATION_LANGUAGE);
                                    edit.remove(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY);
                                    edit.remove(SharedPreferenceKeys.CONFIRMATION_CODE_REQUESTED);
                                    edit.remove(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK);
                                    edit.remove(SharedPreferenceKeys.LOGIN_COMPLETE_REFERRER_TRACK);
                                    edit.remove(SharedPreferenceKeys.LAST_OFFERS_UPDATE);
                                    edit.remove(SharedPreferenceKeys.LAST_AUTO_UPDATE_MS);
                                    edit.remove(SharedPreferenceKeys.FB_ATTEMPTING_CONFIRMATION);
                                    edit.apply();
                                    alraRelApplication.getShareManager().storeReferralData(referralData);

                                    // if messaging is on, log in the messenger too
                                    if (alraRelApplication.getLayerMessengerManager().isMessagingOn()) {
                                        alraRelApplication.getLayerMessengerManager().loginToMessaging();
                                    }

                                    alraRelApplication.getDailyBonusHelper().storeDailyBonusData(resp.getDailyBonusData());
                                    alraRelApplication.getAirtimeGiftingHelper().storeAirtimeGiftData(resp.getAirtimeGiftData());
                                    alraRelApplication.getRewardsHelper().storeRewardsSettings(resp);
                                    alraRelApplication.getLocaleManager().trackCountryDifferences(member.getCountry());
                                    alraRelApplication.getLocaleManager().trackLanguageDifferences(member.getLanguage());

                                    // count install source
                                    alraRelApplication.countInstallSource(alraRelApplication,
                                            R.string.k2_registration_install_source);

                                    // The method counts as auto-confirmed only when it equals the
                                    // auto-detect resource string.
                                    boolean autoConfirmed = alraRelApplication.getString(R.string.confirmation_method_auto_detect).equals(confirmationMethod);

                                    Intent intent = new Intent(alraRelApplication, HomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("refreshOffers", true);
                                    intent.putExtra("showLoadingOffers", true);
                                    intent.putExtra("justRegistered", true);
                                    intent.putExtra(alraRelApplication.getString(R.string.offer_load_initial), true);
                                    intent.putExtra("loginCredential", phoneNumber);
                                    intent.putExtra("autoSmsConfirmed", autoConfirmed);
                                    // Tells home to store Facebook profile data, and the cleared
                                    // task removes the registration screens.
                                    intent.putExtra("store_fb_profile_data", true);
                                    countRegFunnnelEvent(R.string.k3_flow_fb, R.string.k4_s3_registered);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            },
                            new AlraRelResponse.ErrorResponseCallback() {
                                @Override
                                public void onErrorResponse(AlraRelError error) {
                                    // On failure the sign-up is recorded as unsuccessful and
                                    // Facebook is disconnected, so a retry needs a fresh
                                    // connection. The overlay and attempt flag are cleared so the
                                    // screen becomes usable again.
                                    FabricService.signUpEvent(confirmationMethod,
                                            sharedPreferences.getString(SharedPreferenceKeys.REFERRER_CODE,""),
                                            sharedPreferences.getString(SharedPreferenceKeys.TRAFFIC_CODE,""),
                                            sharedPreferences.getString(SharedPreferenceKeys.REFERRED_OFFER_ID,""),
                                            false);
                                    countRegFunnnelEvent(R.string.k3_flow_fb, R.string.k4_s3_error_received);
                                    alraRelApplication.getToastHelper().showError( activity, error );
                                    doFacebookDisconnect();
                                    if (progressLayoutOverLay != null) {
                                        progressLayoutOverLay.setVisibility(View.GONE);
                                    }
                                    sharedPreferences.edit().remove(SharedPreferenceKeys.FB_ATTEMPTING_CONFIRMATION).apply();
                                }
                            });

                    alraRelApplication.logAndHandleAPIRequest(auth);
                }
            }
        } catch (Exception e) {
            sharedPreferences.edit().remove(SharedPreferenceKeys.FB_ATTEMPTING_CONFIRMATION).apply();
            throw e;
        }
    }

    /**
     * Master feature flag; every other availability check below requires it.
     */
    public boolean fbConnectActive() {
        return alraRelApplication.getExperimentManager().isFeatureFlagEnabled(R.string.fb_connect_active);
    }

    /**
     * Usable only when the flag is on and SDK init has succeeded.
     */
    public boolean fbConnectAvailable() {
        return fbConnectActive() && initialized;
    }

    public boolean showFbConnectPostRegistration() {
        boolean enabled =
                alraRelApplication.getExperimentManager().isFeatureFlagEnabled(R.string.fb_connect_after_registration);
        return fbConnectActive() && initialized && enabled;
    }

    /**
     * Unlike the other checks this one ignores initialized: any experiment variant above 0,
     * together with the master flag, makes connecting mandatory.
     */
    public boolean requireFbConnect() {
        boolean enabled =
                alraRelApplication.getExperimentManager().getExperimentVariant(R.string.fb_connect_required_for_login) > 0;
        return fbConnectActive() && enabled;
    }

    public boolean showFbConnectOnProfile() {
        boolean enabled =
                alraRelApplication.getExperimentManager().isFeatureFlagEnabled(R.string.fb_connect_from_profile);
        return fbConnectActive() && initialized && enabled;
    }

    /**
     * Member-specific flag; it defaults to false until a picture status response stores a value.
     */
    public Boolean hasProfilePicture() {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.HAS_FB_PROFILE_PICTURE);
        return sharedPreferences.getBoolean(key, false);
    }

    public void setHasProfilePicture(boolean hasProfilePicture) {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.HAS_FB_PROFILE_PICTURE);
        alraRelApplication.updateSharedPreferences(key, hasProfilePicture);
    }

    /**
     * Returns 0 when no check was ever recorded, which profileDataStale treats as stale.
     */
    public Long getLastProfileCheckedTimestamp() {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_FB_PROFILE_CHECKED_TIMESTAMP);
        return sharedPreferences.getLong(key, 0l);
    }

    /**
     * Unlike most keys here, this one is not personalized per member.
     */
    public Long getSyncInProgressTimestamp() {
        return sharedPreferences.getLong(SharedPreferenceKeys.FB_CONNECT_SYNC_IN_PROGRESS, 0l);
    }

    public void setLastProfileCheckedTimestamp() {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_FB_PROFILE_CHECKED_TIMESTAMP);
        alraRelApplication.updateSharedPreferences(key, System.currentTimeMillis());
    }

    /**
     * Returns 0 until profileDataUpdated stores the parsed updated_time.
     */
    public Long getLastProfileUpdateTimestamp() {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FB_PROFILE_UPDATED_AT);
        return sharedPreferences.getLong(key, 0l);
    }

    public Long setLastProfileUpdateTimestamp() {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FB_PROFILE_UPDATED_AT);
        return sharedPreferences.getLong(key, 0l);
    }

    /**
     * Personalized so each member on the device keeps a separate token hash.
     */
    public String getTokenKey() {
        return alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FB_ACCESS_TOKEN);
    }

    /**
     * -1 marks "nothing stored" and maps to null, so a stored hash of exactly -1 also reads as
     * null.
     */
    public Integer getTokenHash() {
        int storedTokenHash = sharedPreferences.getInt(getTokenKey(), -1);
        return storedTokenHash == -1 ? null : Integer.valueOf(storedTokenHash);
    }

    // incentive data

    public FacebookConnectIncentive getCurrentIncentive() {
        return new FacebookConnectIncentive();
    }

    /**
     * When the response names no bonus source, stored bonus data is cleared only if it belonged to
     * the requested source, leaving other locations' bonuses intact. The requested source must not
     * be null. A named source goes to the private overload for validation.
     */
    public void storeIncentivePromptData(ApiResponse apiResponse, ConnectPromptSource requestedSource) {
        String facebookConnectSource = apiResponse.getFacebookConnecBonusSource();
        if (Strings.isNullOrEmpty(facebookConnectSource)) {
            ConnectPromptSource incentivePromptLocation = getIncentivePromptLocation();
            if (requestedSource.equals(incentivePromptLocation)) {
                clearIncentiveData();
                clearActivePromptLocation();
            }
        } else {
            storeIncentivePromptData(apiResponse);
        }
    }

    /**
     * Stores amount, currency and source together, and only when the amount is positive, the
     * currency is non-empty and the source maps to a known ConnectPromptSource; otherwise nothing
     * changes.
     */
    private void storeIncentivePromptData(ApiResponse apiResponse) {
        Float facebookConnectBonus = apiResponse.getFacebookConnectBonus();
        if (Float.NaN != facebookConnectBonus && facebookConnectBonus > 0) {
            String facebookConnectCurrencyCode = apiResponse.getFacebookConnectCurrencyCode();
            if (!Strings.isNullOrEmpty(facebookConnectCurrencyCode)) {
                String facebookConnectSource = apiResponse.getFacebookConnecBonusSource();
                if (!Strings.isNullOrEmpty(facebookConnectSource) && ConnectPromptSource.get(facebookConnectSource) != null) {
                    sharedPreferences.edit()
                            .putFloat(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_AMOUNT, facebookConnectBonus)
                            .putString(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_CURRENCYCODE, facebookConnectCurrencyCode)
                            .putString(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_SOURCE, facebookConnectSource)
                            .apply();
                }
            }
        }
    }

    /**
     * Per-member opt-out that makes showIncentivePrompt discard any bonus prompt; it is counted
     * when set.
     */
    public void setBlockIncentivePrompt() {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BLOCK_FB_PROMPT);
        sharedPreferences.edit().putBoolean(key, true).apply();
        client.count(alraRelApplication.getString(R.string.k2_fb_connect),
                alraRelApplication.getString(R.string.k3_do_not_show_again));
    }

    public boolean blockIncentivePrompt() {
        String key = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.BLOCK_FB_PROMPT);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * The location the server attached the bonus to, or null when none is stored or the stored
     * text is unknown.
     */
    public ConnectPromptSource getIncentivePromptLocation() {
        return getConnectPromptSource(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_SOURCE);
    }

    /**
     * Stores the enum name; get upper-cases on read, so the value round-trips.
     */
    public void setActivePromptLocation(ConnectPromptSource source) {
        sharedPreferences.edit().putString(SharedPreferenceKeys.FB_PROMPT_LOCATION, source.toString()).apply();
    }

    /**
     * The location currently waiting to show a prompt; showIncentivePrompt acts only when it
     * matches the bonus location.
     */
    public ConnectPromptSource getActivePromptLocation() {
        ConnectPromptSource activeSource = getConnectPromptSource(SharedPreferenceKeys.FB_PROMPT_LOCATION);
        return activeSource;
    }

    public void clearActivePromptLocation() {
        sharedPreferences.edit().remove(SharedPreferenceKeys.FB_PROMPT_LOCATION).apply();
    }

    /**
     * Needs a non-null source. sendProfileData later reads it back into the upload's
     * prompt_source.
     */
    public void setConnectSource(ConnectPromptSource source) {
        sharedPreferences.edit().putString(SharedPreferenceKeys.FB_CONNECT_SOURCE, source.toString()).apply();
    }

    public ConnectPromptSource getConnectSource() {
        return getConnectPromptSource(SharedPreferenceKeys.FB_CONNECT_SOURCE);
    }

    /**
     * A missing key or unrecognized text yields null.
     */
    private ConnectPromptSource getConnectPromptSource(String key) {
        String connectSourceString = sharedPreferences.getString(key, null);
        ConnectPromptSource connectSource =  ConnectPromptSource.get(connectSourceString);
        return connectSource;
    }

    /**
     * Records where the member is, then tries to show the prompt for it.
     */
    public void showIncentivePrompt(Activity activity, ConnectPromptSource activePromptLocation) {
        setActivePromptLocation(activePromptLocation);
        showIncentivePrompt(activity);
    }

    /**
     * Acts only when the active location equals the bonus location. If the member opted out,
     * already has a valid token or already has a connected profile, the bonus and location are
     * cleared. A valid bonus updates the screen for activity sources (keeping the location) or
     * shows a dialog and clears it. An invalid bonus is cleared.
     */
    public void showIncentivePrompt(Activity activity) {
        ConnectPromptSource activePromptLocation = getActivePromptLocation();
        ConnectPromptSource incentivePromptLocation = getIncentivePromptLocation();
        if (activePromptLocation != null && activePromptLocation.equals(incentivePromptLocation)) {
            if (blockIncentivePrompt() || hasValidToken() || alraRelApplication.getAlraRelProfileHelper().hasFbConnectedProfile()) {
                clearIncentiveData();
                clearActivePromptLocation();
            } else {
                FacebookConnectIncentive facebookConnectIncentive = getCurrentIncentive();
                if (facebookConnectIncentive.isValid()) {
                    if (activityConnectSources.contains(activePromptLocation)) {
                        showActivityIncentivePrompt(facebookConnectIncentive, activePromptLocation);
                    } else {
                        showPromptDialog(activity, activePromptLocation);
                        clearActivePromptLocation();
                    }
                } else {
                    clearIncentiveData();
                    clearActivePromptLocation();
                }
            }
        }
    }

    /**
     * Shown only in incentivize experiment variants 1 and up. The amount is formatted for the
     * member's country and language and put into HTML title and description strings; missing views
     * are skipped.
     */
    private void showActivityIncentivePrompt(FacebookConnectIncentive facebookConnectIncentive, ConnectPromptSource activePromptLocation) {
        if (alraRelApplication.getExperimentManager().getExperimentVariant(R.string.incentivize_fb_connect) >= 1) {

            String memberCountry = alraRelApplication.getLocaleManager().getMemberCountry();
            String memberLanguage = alraRelApplication.getLocaleManager().getMemberLanguage();
            String formattedAmount = StringFormatManager.formatAmount(facebookConnectIncentive.getBonusAmount(), facebookConnectIncentive.getCurrencyCode(), memberCountry, memberLanguage);

            Spanned bonusText = Html.fromHtml(getString(R.string.incentivize_fb_connect_text, formattedAmount));
            Spanned bonusTitle = Html.fromHtml(getString(R.string.incentivize_fb_connect_title, formattedAmount));

            if (descriptionText != null) {
                descriptionText.setText(bonusText);
            }
            if (titleText != null) {
                titleText.setText(bonusTitle);
            }

            countPromptDisplay(R.string.incentivize_fb_connect, activePromptLocation);
        }
    }

    /**
     * Needs a BaseAlraRelActionBarActivity for the dialog manager and checks again that the
     * location still matches the bonus before showing and counting the dialog.
     */
    private void showPromptDialog(Activity activity, ConnectPromptSource activePromptLocation) {
        if (alraRelApplication.getExperimentManager().getExperimentVariant(R.string.incent_fb_connect_prompts) >= 1) {
            if (activity instanceof BaseAlraRelActionBarActivity) {
                ConnectPromptSource incentivePromptLocation = getIncentivePromptLocation();
                if (activePromptLocation.equals(incentivePromptLocation)) {
                    FacebookConnectPromptDialog dialog = FacebookConnectPromptDialog.newInstance(activePromptLocation);
                    alraRelApplication.getDialogManager().showDialog((BaseAlraRelActionBarActivity) activity, dialog);
                    countPromptDisplay(R.string.incent_fb_connect_prompts, activePromptLocation);
                }
            }
        }
    }

    /**
     * Reads a fresh incentive snapshot, so the counted amount is whatever is stored at display
     * time.
     */
    private void countPromptDisplay(int experimentId, ConnectPromptSource activePromptLocation) {
        String s = activePromptLocation != null ? activePromptLocation.toString() : "";
        FacebookConnectIncentive facebookConnectIncentive = getCurrentIncentive();
        client.count(alraRelApplication.getString(R.string.k2_fb_connect),
                alraRelApplication.getString(R.string.k3_display_prompt),
                s,
                alraRelApplication.getString(experimentId),
                Float.toString(facebookConnectIncentive.getBonusAmount()));
    }

    /**
     * Removes all three bonus keys together so a partial bonus is never left behind.
     */
    public void clearIncentiveData() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_AMOUNT);
        edit.remove(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_CURRENCYCODE);
        edit.remove(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_SOURCE);
        edit.apply();
    }

    /**
     * For activity sources on an activity that can show dialogs, it shows the prompt and restores
     * the views hidden by loadIncentiveData while hiding the overlay. Otherwise it only records
     * the location, so a later showIncentivePrompt(activity) can pick it up. setUp must have
     * provided the activity.
     */
    private void completeLoadIncentiveData(ConnectPromptSource source) {
        if (activityConnectSources.contains(source) && activity.isValidForDialog()) {
            showIncentivePrompt(activity, source);

            if (connectButton != null) {
                connectButton.setVisibility(View.VISIBLE);
            }
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
                descriptionText.setVisibility(View.VISIBLE);
            }
            if (progressLayoutOverLay != null) {
                progressLayoutOverLay.setVisibility(View.GONE);
            }
        } else {
            // activity / dialog was not shown, go ahead and set the active prompt location
            setActivePromptLocation(source);
        }
    }

    /**
     * No server call is made when the member is already connected, when the incentive experiment
     * is off, or when a stored valid bonus already belongs to this source. Otherwise the connect
     * views are hidden behind the progress overlay while the bonus is fetched. Both success and
     * error end in completeLoadIncentiveData, which shows the views again.
     */
    public void loadIncentiveData(final ConnectPromptSource source) {
        if (alraRelApplication.getAlraRelProfileHelper().hasFbConnectedProfile()) {
            completeLoadIncentiveData(source);
        } else {
            boolean incentExperimentActive = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.incentivize_fb_connect, false) > 0;

            if (! incentExperimentActive) {
                completeLoadIncentiveData(source);
            } else {
                FacebookConnectIncentive incentive = getCurrentIncentive();
                if (incentive.isValid() && source.equals(incentive.getSource())) {
                    completeLoadIncentiveData(source);
                } else {

                    if (activityConnectSources.contains(source) && activity.isValidForDialog()) {
                        if (connectButton != null) {
                            connectButton.setVisibility(View.GONE);
                        }
                        if (titleText != null) {
                            titleText.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                        if (progressLayoutOverLay != null) {
                            progressLayoutOverLay.setVisibility(View.VISIBLE);
                        }
                    }

                    alraRelApplication.logAndHandleAPIRequest(
                            new AlraRelRequest(new FBConnectBonus(source.toString()),
                                    new AlraRelResponse.ResponseCallback() {
                                        @Override
                                        public void onResponse(AlraRelResponse response) {
                                            storeIncentivePromptData(response.getApiResponse(), source);
                                            completeLoadIncentiveData(source);
                                        }
                                    },
                                    new AlraRelResponse.ErrorResponseCallback() {
                                        @Override
                                        public void onErrorResponse(AlraRelError error) {
                                            client.count(alraRelApplication.getString(R.string.k2_fb_connect_data),
                                                     alraRelApplication.getString(R.string.k3_fb_connect_bonus_fetch),
                                                     alraRelApplication.getString(R.string.k4_error),
                                                     error.getClass().getSimpleName());
                                            completeLoadIncentiveData(source);
                                        }
                                    }));
                }
            }
        }
    }

    /**
     * Snapshot of the stored bonus, read once at construction; the setters change only this
     * object, not SharedPreferences.
     */
    public class FacebookConnectIncentive {
        private Float bonusAmount = 0f;
        private String currencyCode;
        private ConnectPromptSource source;


        FacebookConnectIncentive() {
            SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
            // A missing amount reads as NaN, making the snapshot invalid; a missing currency falls
            // back to USD.
            Float bonusAmount = sharedPreferences.getFloat(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_AMOUNT, Float.NaN);
            String currencyCode = sharedPreferences.getString(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_CURRENCYCODE, "USD");
            String sourceString = sharedPreferences.getString(SharedPreferenceKeys.FACEBOOK_CONNECT_BONUS_SOURCE, null);
            setBonusAmount(bonusAmount);
            setCurrencyCode(currencyCode);
            setSource(ConnectPromptSource.get(sourceString));
        }

        /**
         * Example: NaN fails, 0 fails, 0.5 passes; only positive real amounts count as a bonus.
         */
        public boolean isValid() {
            return ! bonusAmount.isNaN() && bonusAmount > 0;
        }

        public float getBonusAmount() {
            return bonusAmount;
        }

        public void setBonusAmount(float bonusAmount) {
            this.bonusAmount = bonusAmount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public ConnectPromptSource getSource() {
            return source;
        }

        public void setSource(ConnectPromptSource source) {
            this.source = source;
        }

        /**
         * Empty when there is no valid bonus; otherwise the app's formatter renders the amount
         * with its currency.
         */
        public String getIncentiveAmountDisplay() {
            return ! isValid() ?
                    "" :
                    alraRelApplication.getStringFormatManager().formatAmount(bonusAmount, currencyCode);
        }
    }

    /**
     * Where a connect prompt was shown or where a login result came from; FB_CANCEL and FB_ERROR
     * mark failed logins when connecting is required.
     */
    public enum ConnectPromptSource {
        REGISTRATION, REGISTRATION_FB_REQUIRED, PROFILE, SETTINGS, OFFER_START, TOP_UP_START, AIRTIME_GIFT_SENT, REFERRAL_SENT, FB_CANCEL, FB_ERROR;

        /**
         * Example: REGISTRATION_FB_REQUIRED gives "registration_fb_required", the form used in
         * counts and intent extras.
         */
        public String paramValue() {
            return toString().toLowerCase();
        }

        /**
         * Case-insensitive lookup: "settings" and "SETTINGS" both give SETTINGS, while null, empty
         * or unknown text gives null instead of throwing.
         */
        public static ConnectPromptSource get(String key) {
            ConnectPromptSource source = null;
            if (! Strings.isNullOrEmpty(key)) {
                try {
                    source = ConnectPromptSource.valueOf(key.toUpperCase());
                } catch (IllegalArgumentException e) {
                    // bad key format, ignore & return null
                }
            }
            return source;
        }
    }
}
