package com.alrarel.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.registration.RegistrationActivity;
import com.alrarel.app.activities.registration.RegistrationConfirmActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.DailyBonusHelper;
import com.alrarel.app.utilities.DeepLinkingHelper;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.HasSetOperatorHelper;
import com.alrarel.app.utilities.ReviewPromptHelper;
import com.alrarel.app.utilities.Validators;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.app.utilities.messenger.MessagingCompensationHelper;
import com.alrarel.app.utilities.performance.PerformanceProfiler;
import com.alrarel.app.utilities.registration.RegistrationHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.Login;
import com.alrarel.client.api.member.LoginResponse;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.ReferralData;
import com.alrarel.client.model.Session;
import com.alrarel.client.model.referral.ReferralEvent;

/**
 * The Login Activity handles collecting login credentials from the user and
 * offers the Register flow to users who want to register.
 *
 * If login is successful, starts the HomeActivity.
 */
public class LoginActivity extends BaseAlraRelActivity {
    /** Constant to pass to an intent to signify that the user's session credentials
     * were invalidated and they must login again. */
    public static final String LOGIN_REQUIRED = "LOGIN_REQUIRED";
    private static final String TAG = "LoginActivity";
    AirtimeGiftingHelper airtimeGiftingHelper;
    DailyBonusHelper dailyBonusHelper;
    DeepLinkingHelper deepLinkingHelper;
    /** The TextView that will contain the error message from a known device authentication request */
    TextView knownDeviceWarningText;
    /** The Button that when clicked will log the user into alraRel */
    Button loginButton;
    /** The Button that when clicked will start the flow for a user who wants to register with alraRel */
    Button registerButton;
    /** Overlay shown over the activity controls while a login request is pending */
    View loginLayoutOverLay;
    /** The EditText containing the member's mobile phone number */
    EditText loginPhoneNumberInput;
    /** The EditText containing the member's password */
    EditText loginPasswordInput;
    /** The phone number of the device */
    String devicePhoneNumber;
    ReviewPromptHelper reviewPromptHelper;
    RegistrationHelper registrationHelper;
    LocationHelper locationHelper;

    /**
     * Sets up the login form controls, reads the device phone number and
     * obtains the helpers used by this activity.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        Resources r = mApplication.getResources();
        setContentView(R.layout.activity_login);

        // set forgot password text
        TextView forgotPasswordButton = (TextView) findViewById(R.id.login_forgot_password_button);

        if (forgotPasswordButton != null) {
            String forgotPasswordText = getString(R.string.login_forgot_password);
            forgotPasswordButton.setText(Html.fromHtml(forgotPasswordText));
        }

        loginLayoutOverLay = findViewById(R.id.login_layout_overlay);

        knownDeviceWarningText = (TextView) findViewById(R.id.login_known_device_warning);

        // Phone number input
        loginPhoneNumberInput = (EditText) findViewById(R.id.login_phone_number);
        // Set styles for phone number input
        loginPhoneNumberInput.getBackground().setColorFilter(r.getColor(R.color.white),
                PorterDuff.Mode.SRC_IN);
        loginPhoneNumberInput.setHintTextColor(r.getColor(R.color.alt_hint_text));
        loginPhoneNumberInput.setTypeface(Typeface.DEFAULT);

        // Password input
        loginPasswordInput = (EditText) findViewById(R.id.login_password);
        // Set styles for password input
        loginPasswordInput.getBackground().setColorFilter(r.getColor(R.color.white),
                PorterDuff.Mode.SRC_IN);
        loginPasswordInput.setHintTextColor(r.getColor(R.color.alt_hint_text));
        loginPasswordInput.setTypeface(Typeface.DEFAULT);
        loginPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        // Set up the login button
        loginButton = (Button) findViewById(R.id.login_action_button);

        // Set up the register button
        registerButton = (Button) findViewById(R.id.register_button);

        // Set up large scroll view
        final ScrollView splashScrollView = (ScrollView) findViewById(R.id.splash_scroll_view);
        splashScrollView.requestFocus();
        // we have to keep track of the scroll view's height in order to determine if the keyboard is shown
        final int lastScrollViewHeight[] = new int[] {splashScrollView.getHeight()};
        splashScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newHeight = splashScrollView.getHeight();

                // A smaller height than on the previous pass is taken as the keyboard opening. The
                // view then scrolls down so the lower controls stay in view. The listener is never
                // removed, so this runs on every layout pass.
                if (newHeight < lastScrollViewHeight[0]) {
                    splashScrollView.smoothScrollTo(0, 9999);
                }

                lastScrollViewHeight[0] = newHeight;
            }
        });

        // The keyboard's Done action on the password field goes through the same path as tapping
        // the login button. Other actions return false and keep their default handling.
        loginPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,
                                          int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                    handled = true;
                }

                return handled;
            }
        });

        try {
            TelephonyManager telM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            devicePhoneNumber = telM.getLine1Number();
        } catch (SecurityException e) {
            devicePhoneNumber = "";
        }

        airtimeGiftingHelper = mApplication.getAirtimeGiftingHelper();

        locationHelper = mApplication.getLocationHelper();
        locationHelper.setUp(this);
        reviewPromptHelper = mApplication.getReviewPromptHelper();
        registrationHelper = mApplication.getRegistrationHelper();
        deepLinkingHelper = mApplication.getDeepLinkingHelper();

        // Configures the warning text and register button from the known-device state.
        RegistrationHelper.setupKnownDeviceWarningForLogin(mApplication.getKnownDeviceHelper(), knownDeviceWarningText, registerButton);
    }

    /**
     * @see BaseAlraRelActivity#onActivityResume() 
     * Goes to the home screen if the member is already logged in, otherwise
     * pre-fills the phone number input when a stored credential is available.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();

        locationHelper.lookupLocationData();
        AlraRelApplication.logToCrashlytics(getString(R.string.scr_login));

        // Created once per activity instance. The login success callback uses it, so it must exist
        // before the login button can be used.
        if(dailyBonusHelper == null) {
            dailyBonusHelper = new DailyBonusHelper(mApplication);
        }

        String lastLoginPhoneNumber = mSharedPreferences
                .getString(SharedPreferenceKeys.LAST_LOGIN_CREDENTIAL_KEY, null);

        boolean requestedLogin = getIntent().getBooleanExtra("requestedLogin", false);
        Intent loadActivityIntent = null;

        if(mApplication.memberLoggedIn()) {
            loadActivityIntent = new Intent(this, HomeActivity.class);
            loadActivityIntent.putExtra(mApplication.getString(R.string.offer_load_initial), true);
            // CLEAR_TOP removes any activities above an existing HomeActivity in the task.
            loadActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loadActivityIntent);

            // The home-screen widgets are refreshed whenever a logged-in member is sent on from
            // this screen.
            mApplication.getManagerRepository().getDataUsageWidgetHelper().updateWidget();
            mApplication.getManagerRepository().getPreviewWidgetHelper().updateWidget();
            mApplication.getManagerRepository().getTopAppsWidgetHelper().updateWidget();

        } else if (!requestedLogin && mApplication.pendingRegistration()) {
            // If there is a pending registration, take the user to the Registration Confirm Activity
            loadActivityIntent = new Intent(this, RegistrationConfirmActivity.class);
            startActivity(loadActivityIntent);
        } else {
            // If there is a last known member, default to this member, else to the device number
            if (!Strings.isNullOrEmpty(lastLoginPhoneNumber)) {
                loginPhoneNumberInput.setText(lastLoginPhoneNumber);
            } else if(!Strings.isNullOrEmpty(devicePhoneNumber)) {
                loginPhoneNumberInput.setText(devicePhoneNumber);
            }
        }

        // These funnel counts run on every resume, including resumes that redirect to another
        // screen.
        mAlraRelClient.count(getString(R.string.k2_explicit_login_funnel), getString(R.string.k3_view));
        registrationHelper.countRegFunnnelEvent(R.string.k3_s0_login_view);

        boolean unauthorized = getIntent().getBooleanExtra(LOGIN_REQUIRED, false);

        if (unauthorized) {
            mAlraRelClient.count(getString(R.string.k2_explicit_login_funnel), getString(R.string.k3_redirected_for_auth));
            mApplication.getToastHelper().showMessage(this, R.string.unauthorized_request);
            // Removing the extra makes the toast and the redirect count fire once per intent
            // rather than on every later resume.
            getIntent().removeExtra(LOGIN_REQUIRED);
        }
    }

    /**
     * Called on the click event for the login button. Attempts to log
     * the member in with the login credentials.
     *
     * @param v The View that was clicked
     */
    public void userLogin(View v) {
        // The keyboard is hidden first so it does not cover the overlay while the request is
        // pending.
        hideSoftKeyboard();
        // The overlay is shown before the inputs are checked. Every path that stays on this screen
        // must hide it again: the missing-fields branch and the error callback both do. The
        // success path leaves it up because it navigates away.
        showProgressActivity();

        String userPhoneNumber;
        String userPass;

        // Text that is null is carried as a null string into the required-field check below.
        if (loginPhoneNumberInput.getText() != null) {
            userPhoneNumber = loginPhoneNumberInput.getText().toString();
        } else {
            userPhoneNumber = null;
        }

        if (loginPasswordInput.getText() != null) {
            userPass = loginPasswordInput.getText().toString();
        } else {
            userPass = null;
        }

        if (!Strings.isNullOrEmpty(userPhoneNumber) && !Strings.isNullOrEmpty(userPass)) {
            // Digits only, e.g. "+1 (555) 010-0199" becomes "15550100199". This stripped form is
            // what is sent, stored as the login number and passed to the home screen.
            final String phoneNumber = Validators.stripNonNumericChars(userPhoneNumber);
            String referrerCode = "";

            // The referrer code is sent only while this flag is set. The flag is removed only on a
            // successful response, so a failed login sends the code again on retry.
            if (mSharedPreferences.getBoolean(SharedPreferenceKeys.LOGIN_COMPLETE_REFERRER_TRACK, false)) {
                referrerCode = mSharedPreferences.getString(SharedPreferenceKeys.REFERRER_CODE, "");
            }

            String traffic_code = "";

            if (mSharedPreferences.getBoolean(SharedPreferenceKeys.SAVE_TRAFFIC_CODE_ON_MEMBER_DOC, false)) {
                traffic_code = mSharedPreferences.getString(SharedPreferenceKeys.TRAFFIC_CODE, "");
                // The traffic code flag is removed before the request is sent. The code is
                // therefore sent at most once, even if this login fails.
                mSharedPreferences.edit().remove(SharedPreferenceKeys.SAVE_TRAFFIC_CODE_ON_MEMBER_DOC).apply();
            }

            Login loginRequest = new Login(mAlraRelClient.getSessionId(), phoneNumber, userPass, mAlraRelClient.getDeviceInfo(), referrerCode, traffic_code);

            AlraRelRequest<LoginResponse> loginPostRequest = new AlraRelRequest<LoginResponse>(loginRequest,
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {

                            LoginResponse resp = (LoginResponse) response.getApiResponse();
                            Session session = resp.getSession();
                            Member member = resp.getMember();

                            FabricService.logInEvent(getString(R.string.login_method_default), true);

                            String authToken = session.getToken();
                            ReferralData nar = resp.getReferralData();

                            // Store the auth token in the AlraRelClient and for future session validation
                            mAlraRelClient.setAuthToken(authToken);
                            mApplication.loadMemberData(member, resp, phoneNumber);

                            // This reads the flag before the editor below removes it, so the
                            // referral event is recorded at most once per flagged login.
                            if (mSharedPreferences.getBoolean(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK, false)) {
                                mApplication.getShareManager().recordReferralEvent(ReferralEvent.REFERREE_LOGIN_COMPLETE);
                            }

                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString(SharedPreferenceKeys.AUTH_TOKEN_KEY, authToken);

                            // Clears leftover registration-confirmation state and both
                            // referrer-tracking flags once a login has succeeded.
                            editor.remove(SharedPreferenceKeys.CONFIRMATION_CODE_REQUESTED);
                            editor.remove(SharedPreferenceKeys.CONFIRMATION_COUNTRY);
                            editor.remove(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER);
                            editor.remove(SharedPreferenceKeys.CONFIRMATION_LANGUAGE);
                            editor.remove(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY);
                            editor.remove(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK);
                            editor.remove(SharedPreferenceKeys.LOGIN_COMPLETE_REFERRER_TRACK);

                            // invalidate the last offer update time
                            editor.remove(SharedPreferenceKeys.LAST_OFFERS_UPDATE);
                            editor.remove(SharedPreferenceKeys.LAST_AUTO_UPDATE_MS);

                            editor.putString(SharedPreferenceKeys.MEMBER_LOGIN_NUMBER, phoneNumber);
                            editor.apply();

                            // Store referral data
                            mApplication.getShareManager().storeReferralData(nar);

                            // Store daily bonus settings
                            dailyBonusHelper.storeDailyBonusData(resp.getDailyBonusData());

                            // Store airtime gift settings
                            airtimeGiftingHelper.storeAirtimeGiftData(resp.getAirtimeGiftData());

                            // Store app review prompt settings
                            reviewPromptHelper.storeReviewPromptData(resp.getReviewPromptData());

                            // Check operator setting and update it if necessary
                            new HasSetOperatorHelper(mApplication).queryOperatorData();

                            mApplication.getRewardsHelper().storeRewardsSettings(resp);

                            mApplication.getLocaleManager().trackCountryDifferences(member.getCountry());

                            if (mApplication.getLayerMessengerManager().isMessagingOn()) {
                                mApplication.getLayerMessengerManager().loginToMessaging();
                            }

                            // Store messenger contact data
                            Boolean contactsUpdated = mApplication.getLayerMessengerManager().storeMessengerContactList(resp.getMessengerContactsData());

                            // The Boolean is unboxed here, so a null return from
                            // storeMessengerContactList would throw a NullPointerException.
                            if (contactsUpdated) {
                                mApplication.getAddressBookManager().refreshContactsCache();
                                mApplication.getMessengerContactsProvider().runLoadParticipantsTask();
                            }

                            // Store Messaging Compensation settings
                            MessagingCompensationHelper messagingCompensationHelper = mApplication.getMessagingCompensationHelper();
                            messagingCompensationHelper.storeData(resp.getMessagingCompensationData());

                            // Refresh the Top Apps cache
                            mApplication.getTopAppsWidgetHelper().refreshTopAppsCache(true);

                            // Update the Data Usage Widget
                            mApplication.getDataUsageWidgetHelper().updateWidget();

                            Intent loadActivityIntent;

                            // A pending deep link replaces the usual jump to the home screen.
                            if (deepLinkingHelper.hasPendingDeepLink()) {
                                mAlraRelClient.count(getString(R.string.k2_offer_deep_link_login), deepLinkingHelper.getPendingDeepLinkId());
                                deepLinkingHelper.launchDeepLink();
                            } else {
                                loadActivityIntent = new Intent(mApplication, HomeActivity.class);
                                loadActivityIntent.putExtra(mApplication.getString(R.string.offer_load_initial), true);
                                // CLEAR_TASK only takes effect together with NEW_TASK. Together
                                // they drop the existing task, including this login screen, so
                                // Back from home does not return here.
                                loadActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                loadActivityIntent.putExtra("loginCredential", phoneNumber);
                                LoginActivity.this.startActivity(loadActivityIntent);

                                // Presession counters are flushed and cleared only on this path. A
                                // pending deep link skips them.
                                PerformanceProfiler.flushPreSessionCounters();
                            }
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError e) {
                            // Hiding the overlay makes the form usable again after a failed login.
                            FabricService.logInEvent(getString(R.string.login_method_default), false);
                            mAlraRelClient.count(getString(R.string.k2_login),getString(R.string.k3_error), e.getErrorType());
                            mApplication.getToastHelper().showError(LoginActivity.this, e);

                            hideProgressActivity();
                        }
            });

            // Execute the login operation
            mApplication.logAndHandleAPIRequest(loginPostRequest, true);
        } else {
            // Missing phone number or password: no request is made and the form is unlocked again.
            mApplication.getToastHelper().showMessage(LoginActivity.this, R.string.missing_required_fields);
            hideProgressActivity();
        }
    }

    /**
     * Displays the loading overlay. Request has been sent to the server
     * and a response is pending.
     */
    public void showProgressActivity () {
        loginLayoutOverLay.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading overlay. Reverts the activity to its default state
     * and shows input and button controls
     */
    public void hideProgressActivity () {
        loginLayoutOverLay.setVisibility(View.GONE);
    }

    /**
     * Launches the Forgot Password activity.
     *
     * @param v The view that was clicked
     */
    public void startForgotPasswordIntent(View v) {
        mAlraRelClient.count(getString(R.string.k2_explicit_login_funnel), getString(R.string.k3_forgot_password),
                getString(R.string.k4_click));
        hideSoftKeyboard();

        Intent forgotPasswordIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        LoginActivity.this.startActivity(forgotPasswordIntent);
    }

    /**
     * Launches the FAQ activity.
     *
     * @param v The view that was clicked
     */
    public void startFaqIntent(View v) {
        mAlraRelClient.count(getString(R.string.k2_explicit_login_funnel), getString(R.string.k3_help),
                getString(R.string.k4_click));

        hideSoftKeyboard();

        Intent faqIntent = new Intent(LoginActivity.this, FaqActivity.class);
        LoginActivity.this.startActivity(faqIntent);
    }

    /**
     * Launches the Registration activity.
     *
     * @param v The view that was clicked
     */
    public void startRegisterIntent(View v) {
        registrationHelper.countRegFunnnelEvent(R.string.k3_s0_login_reg_click);
        hideSoftKeyboard();

        Intent registerIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
        LoginActivity.this.startActivity(registerIntent);
    }

    /**
     * Hides the android soft keyboard.
     */
    public void hideSoftKeyboard () {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginPasswordInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(loginPhoneNumberInput.getWindowToken(), 0);
    }

    /**
     * Click handler that consumes the click without doing anything.
     *
     * @param v The view that was clicked
     */
    public void doNothing(View v) { }
}
