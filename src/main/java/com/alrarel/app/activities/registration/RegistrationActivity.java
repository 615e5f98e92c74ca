/*
 * Registration screen: it inflates its layout, binds the views and hands them all to a
 * RegistrationHelper taken from the application. The resume and submit calls then go to that
 * helper. NotificationHelper and LocalyticsManager, also from the application, handle pending
 * notifications on resume and the registration view event on pause. onActivityCreate must run
 * before the other hooks, since they use the helpers it fetches. The click handlers open the terms
 * URL in a browser while counting funnel events, forward submission to the helper, or start
 * LoginActivity. Instance state is never saved.
 */
package com.alrarel.app.activities.registration;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActivity;
import com.alrarel.app.activities.LoginActivity;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.NotificationHelper;
import com.alrarel.app.utilities.localytics.LocalyticsManager;
import com.alrarel.app.utilities.registration.RegistrationHelper;

/**
 * This is a subclass of BaseAlraRelActivity that represents
 * the Registration module of the alraRel application.
 */
public class RegistrationActivity extends BaseAlraRelActivity {
    private static final String TAG = "RegistrationActivity";

    /**
     * The bound fields are package-private because the injector class in this package assigns them
     * directly.
     */
    @BindView(R.id.registration_country_spinner)
    KeyValueSpinner<CharSequence> countrySpinner;

    @BindView(R.id.registration_phone_number_explanation)
    TextView explanationText;

    @BindView(R.id.registration_known_device_warning)
    TextView knownDeviceWarningText;

    @BindView(R.id.registration_language_spinner)
    KeyValueSpinner<CharSequence> languageSpinner;

    @BindView(R.id.registration_login_button)
    Button loginButton;

    @BindView(R.id.manual_referral_input)
    EditText manualReferralInput;

    @BindView(R.id.registration_password_container_s1)
    LinearLayout passwordContainerS1;

    @BindView(R.id.registration_password_input)
    EditText passwordInput;

    @BindView(R.id.registration_phone_number_country_code_input)
    EditText phoneNumberCountyCodeInput;

    @BindView(R.id.registration_phone_number_input)
    EditText phoneNumberInput;

    @BindView(R.id.registration_action_button)
    Button registrationButton;

    @BindView(R.id.registration_layout_overlay)
    View registrationLayoutOverLay;

    @BindView(R.id.registration_scroll_view)
    ScrollView registrationScrollView;

    @BindView(R.id.registration_buttons_wrapper)
    View registrationsButtonWrapper;

    @BindView(R.id.registration_show_password)
    SwitchCompat showPasswordSwitch;

    @BindView(R.id.registration_terms_and_conditions_button)
    Button termsAndConditionsButton;

    /**
     * All three are fetched from mApplication in onActivityCreate and stay null until then.
     */
    private LocalyticsManager localyticsManager;
    private NotificationHelper notificationHelper;
    private RegistrationHelper registrationHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which finds every field's view in it
        // and throws if a required id is absent.
        setContentView(R.layout.activity_registration); // Set View.
        ButterKnife.bind(this); // Init ButterKnife.
        // setUp(this) gives the helper this activity before setUpViews hands it the views bound
        // just above.
        registrationHelper = mApplication.getRegistrationHelper();
        registrationHelper.setUp(this);
        notificationHelper = mApplication.getNotificationHelper();
        notificationHelper.setUp(this);
        // The argument order must match setUpViews's parameters. Four EditTexts and three Buttons
        // share types, so swapping two of them still compiles but wires the wrong views.
        registrationHelper.setUpViews(passwordInput, showPasswordSwitch, registrationButton,
                loginButton, termsAndConditionsButton, phoneNumberCountyCodeInput, phoneNumberInput,
                manualReferralInput, registrationLayoutOverLay, registrationScrollView,
                explanationText, knownDeviceWarningText, countrySpinner, languageSpinner,
                registrationsButtonWrapper, passwordContainerS1);
        // onActivityPause dereferences this field, so it must be set here before any pause.
        this.localyticsManager = mApplication.getLocalyticsManager();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        // Each resume first handles pending notifications, then refreshes the helper's strings,
        // then resumes the helper.
        notificationHelper.handleNotifications();
        registrationHelper.setStrings();
        registrationHelper.resume();
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        this.localyticsManager.stopRegistrationViewEvent();
    }

    /**
     * Overridden to disable the saving of instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Counts a click in the registration funnel before trying to open the terms URL with
     * ACTION_VIEW. If no installed app can handle the intent, it counts an error event with the
     * reason "ActivityNotFound" and shows an error toast instead of crashing. The View parameter
     * lets it serve as an onClick handler.
     */
    public void startTermsAndConditionsIntent(View view){
        mAlraRelClient.count(getString(R.string.k2_registration_funnel),
            getString(R.string.k3_read_terms_and_conditions), getString(R.string.k4_click));
        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.terms_and_conditions_url)));
            startActivity(browserIntent);
        } catch(ActivityNotFoundException e){
            mAlraRelClient.count(getString(R.string.k2_registration_funnel),
                getString(R.string.k3_read_terms_and_conditions), getString(R.string.k4_error),
                "ActivityNotFound");
            mApplication.getToastHelper().showError(this);
        }
    }

    /*************************************************
     * BUTTON TRIGGERED METHODS
     *************************************************/

    public void onSubmitRegistration(View view) {
        // The helper receives the submit with no checks done here.
        registrationHelper.handleSubmit();
    }

    /**
     * Prevents transparency button from responding to click events.
     */
    public void doNothing(View view) {

    }

    /**
     * Opens the login screen, marking the login as requested by the user.
     */
    public void onSubmitLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The "requestedLogin" key must match the one LoginActivity reads for this flag.
        intent.putExtra("requestedLogin", true);
        startActivity(intent);
    }
}
