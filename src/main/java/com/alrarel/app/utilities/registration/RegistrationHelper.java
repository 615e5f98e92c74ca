/*
 * Drives the first registration screen: it wires up the phone, password, referral, country and
 * language views passed to setUpViews, keeps the chosen country and language in step with the
 * stored confirmation settings, and submits a Register request. setUpViews must run first, because
 * initViews and every handler read the view fields it assigns; resume then prefills the phone
 * number and records funnel analytics. Country and language picks go through
 * handleCountrySelection and handleLanguageSelection into shared preferences and the locale
 * manager, then come back through setStrings and updateLanguageSpinner, which rebuild both
 * spinners. handleSubmit checks the inputs in a fixed order, sends the request, and on success
 * stores the returned token and member data before it starts the confirmation activity.
 */
package com.alrarel.app.utilities.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.registration.RegistrationConfirmActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.customviews.LinkedText;
import com.alrarel.app.knowndevices.KnownDeviceHelper;
import com.alrarel.app.utilities.CountryLanguageMapper;
import com.alrarel.app.utilities.ResourceHelper;
import com.alrarel.app.utilities.ViewHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.Register;
import com.alrarel.client.api.member.RegisterResponse;

import java.util.Map;

public class RegistrationHelper extends BaseRegistrationHelper {
    Button termsAndConditionsButton;
    Button registrationButton;
    Button loginButton;
    LinearLayout passwordContainerS1;
    SwitchCompat showPasswordSwitch;
    KeyValueSpinner<CharSequence> countrySpinner;
    KeyValueSpinner<CharSequence> languageSpinner;
    EditText passwordInput;
    EditText phoneNumberInput;
    EditText manualReferralInput;
    TextView explanationText;
    TextView knownDeviceWarningText;
    EditText phoneNumberCountryCode;
    View registrationsButtonWrapper;
    /**
     * Country key last applied by setStrings. It stays null until setStrings first runs, and the
     * funnel checks in setStrings and handleCountrySelection test for that to count only the first
     * country selection.
     */
    private String selectedCountry;
    /**
     * Language key that the Register request and the analytics calls send. updateLanguageSpinner
     * or handleLanguageSelection sets it, and the response callbacks read the field when they run,
     * not when the request is submitted.
     */
    private String selectedLanguage;
    ScrollView registrationScrollView;

    public RegistrationHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Stores every view before calling initViews, which attaches adapters and listeners to them.
     * Calling any other public method before this one would read unset fields. The parameter
     * phoneNumberCountyCode fills the phoneNumberCountryCode field.
     */
    public void setUpViews(EditText passwordInput,
                           SwitchCompat showPasswordSwitch,
                           Button registrationButton,
                           Button loginButton,
                           Button termsAndConditionsButton,
                           EditText phoneNumberCountyCode,
                           EditText phoneNumberInput,
                           EditText manualReferralInput,
                           View registrationLayoutOverLay,
                           ScrollView registrationScrollView,
                           TextView explanationText,
                           TextView knownDeviceWarningText,
                           KeyValueSpinner<CharSequence> countrySpinner,
                           KeyValueSpinner<CharSequence> languageSpinner,
                           View registrationsButtonWrapper,
                           LinearLayout passwordContainerS1) {

        this.passwordInput = passwordInput;
        this.showPasswordSwitch = showPasswordSwitch;
        this.registrationButton = registrationButton;
        this.loginButton = loginButton;
        this.termsAndConditionsButton = termsAndConditionsButton;
        this.phoneNumberCountryCode = phoneNumberCountyCode;
        this.phoneNumberInput = phoneNumberInput;
        this.manualReferralInput = manualReferralInput;
        this.registrationLayoutOverLay = registrationLayoutOverLay;
        this.registrationScrollView = registrationScrollView;
        this.explanationText = explanationText;
        this.knownDeviceWarningText = knownDeviceWarningText;
        this.countrySpinner = countrySpinner;
        this.languageSpinner = languageSpinner;
        this.registrationsButtonWrapper = registrationsButtonWrapper;
        this.passwordContainerS1 = passwordContainerS1;

        initViews();
    }

    private void initViews() {
        setViewBackground(countrySpinner);

        // The keys of this map are what countrySpinner.getKey later returns, so getSelectedCountry
        // and the map lookups in setStrings and resume all work on the same keys.
        Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(activity);
        KeyValueSpinner.Adapter<CharSequence> registrationCountriesAdapter = KeyValueSpinner.Adapter.createFromMap(
                activity,
                registrationCountries,
                R.layout.ui_spinner_item);
        registrationCountriesAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        countrySpinner.setAdapter(registrationCountriesAdapter);
        countrySpinner.sort();
        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
              hideSoftKeyboard();
              // let the event go through to the spinner
              return false;
            }
        });
        // Each country pick goes to handleCountrySelection, which saves the choice, resets the
        // dialling-code field and rebuilds the language list.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                handleCountrySelection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {  }
        });
        // The first language list is built from the stored confirmation country, not from the
        // spinner's current item.
        String country = alraRelApplication.getLocaleManager().getConfirmationCountry();

        setViewBackground(languageSpinner);
        languageSpinner.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            hideSoftKeyboard();
            // let the event go through to the spinner
            return false;
          }
        });
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                handleLanguageSelection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {  }
        });

        // Fills the language spinner for the stored country. If no supported language is selected
        // yet, this also writes one to preferences and calls setStrings.
        updateLanguageSpinner(country);

        // hide the language spinner when the language selection experiment is active
        hideLanguageSpinner();

        setUpPhoneNumberInputs();
        setUpPasswordInput();
        setUpEditorListener();
        setUpShowPasswordSwitch();
        setUpWatchers();
        setupPhoneNumberExplanation();
        setupKnownDeviceWarning();
        // Requests focus for the overlay view, which moves focus away from the text inputs when
        // the screen is set up.
        registrationLayoutOverLay.requestFocus();
    }

    private void hideLanguageSpinner() {
        int disableExperiment =
                alraRelApplication.getExperimentManager().getExperimentVariant(
                        R.string.registration_language_selection);
        // A variant of 0 leaves the spinner as the layout defines it. Any other variant hides it,
        // and nothing here makes it visible again.
        if (disableExperiment != 0) {
            hideView(languageSpinner);
        }
    }

    private void setupPhoneNumberExplanation() {
        int variant = alraRelApplication.getExperimentManager().getExperimentVariant(
                R.string.explain_phone_number_registration);
        // Any non-zero variant swaps the login button for the explanation text. Variant 0 leaves
        // both as the layout has them.
        if(variant != 0) {
            loginButton.setVisibility(View.GONE);
            explanationText.setVisibility(View.VISIBLE);
        }
    }

    private void setupKnownDeviceWarning() {
        KnownDeviceHelper knownDeviceHelper = alraRelApplication.getKnownDeviceHelper();
        LinkedText linkedText = new LinkedText(knownDeviceHelper);
        // Maps the device's registration flow to a warning text. Only REGISTRATION_BLOCKED also
        // hides the registration button; PAYMENT_BLOCKED and KNOWN only show text, and any other
        // flow hides the warning. The button is never made visible again here.
        switch (knownDeviceHelper.getRegistrationFlow()) {
            case REGISTRATION_BLOCKED:
                linkedText.setText(knownDeviceWarningText, R.string.registration_known_device_warning_block_registration_nofaq);
                knownDeviceWarningText.setVisibility(View.VISIBLE);
                registrationButton.setVisibility(View.GONE);
                break;
            case PAYMENT_BLOCKED:
                linkedText.setText(knownDeviceWarningText, R.string.registration_known_device_warning_block_payment_nofaq);
                knownDeviceWarningText.setVisibility(View.VISIBLE);
                break;
            case KNOWN:
                linkedText.setText(knownDeviceWarningText, R.string.registration_known_device_warning_allow_payment_nofaq);
                knownDeviceWarningText.setVisibility(View.VISIBLE);
                break;
            default:
                knownDeviceWarningText.setVisibility(View.GONE);
        }
    }

    /**
     * Login-screen counterpart of setupKnownDeviceWarning. Unlike that method, it sets the
     * registration button back to visible for every flow other than REGISTRATION_BLOCKED, so
     * calling it again after the flow changes restores the button.
     */
    public static void setupKnownDeviceWarningForLogin(KnownDeviceHelper knownDeviceHelper,
                                                        TextView knownDeviceWarningText,
                                                        View registrationButton) {
        LinkedText linkedText = new LinkedText(knownDeviceHelper);
        switch (knownDeviceHelper.getRegistrationFlow()) {
            case REGISTRATION_BLOCKED:
                linkedText.setText(knownDeviceWarningText, R.string.login_known_device_warning_block_registration_nofaq);
                knownDeviceWarningText.setVisibility(View.VISIBLE);
                registrationButton.setVisibility(View.GONE);
                break;
            default:
                knownDeviceWarningText.setVisibility(View.GONE);
                registrationButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setUpWatchers() {
        // This listens for a phone number input then clear to send an analytics tag
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            // Text seen on the previous change. It starts as null, so the first non-empty input
            // counts as an enter. Example: "" to "5" counts enter, "5" to "55" counts nothing, and
            // "55" to "" counts clear.
            String previousPhoneNumber = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field itself rather than the editable argument; both give the text
                // after the change.
                String inputPhoneNumber = phoneNumberInput.getText().toString();

                // phone empty to filled, countRegFunnelEvent k4_s1_phone_enter
                if (!Strings.isNullOrEmpty(inputPhoneNumber)
                        && Strings.isNullOrEmpty(previousPhoneNumber)) {
                    countRegFlowFunnelEvent(R.string.k4_s1_phone_enter);
                }

                // phone filled to empty, countRegFunnelEvent k4_s1_phone_clear
                if (!Strings.isNullOrEmpty(previousPhoneNumber)
                        && Strings.isNullOrEmpty(inputPhoneNumber)) {
                    countRegFlowFunnelEvent(R.string.k4_s1_phone_clear);
                }
                previousPhoneNumber = inputPhoneNumber;
            }
        });

        // This listens for password input then clear to send analytics tag
        passwordInput.addTextChangedListener(new TextWatcher() {
            // Same transition tracking as the phone watcher: only moves between empty and
            // non-empty are counted, never each keystroke.
            String previousPassword = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String inputPassword = passwordInput.getText().toString();

                // password empty to filled, countRegFunnelEvent k4_s1_password_enter
                if (!Strings.isNullOrEmpty(inputPassword)
                        && Strings.isNullOrEmpty(previousPassword)) {
                    countRegFlowFunnelEvent(R.string.k4_s1_password_enter);
                }

                // password filled to empty, countRegFunnelEvent k4_s1_password_clear
                if (!Strings.isNullOrEmpty(previousPassword)
                        && Strings.isNullOrEmpty(inputPassword)) {
                    countRegFlowFunnelEvent(R.string.k4_s1_password_clear);
                }
                previousPassword = inputPassword;
            }
        });
    }

    /**
     * Reapplies the visible texts and rebuilds both spinners after the confirmation locale
     * changes. It ends by calling updateLanguageSpinner, which may call setStrings again; that
     * method's fallback branch explains how the recursion ends.
     */
    public void setStrings() {
        showPasswordSwitch.setText(R.string.registration_show_password);
        explanationText.setText(R.string.registration_phone_number_explanation);
        setButtonText();

        // True only while selectedCountry has never been set, so the country-select event is
        // counted once per helper instance from this path.
        if (Strings.isNullOrEmpty(selectedCountry)) {
            countRegFlowFunnelEvent(R.string.k4_s1_country_select);
        }

        selectedCountry = getConfirmationCountry();

        Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(
                activity);
        KeyValueSpinner.Adapter<CharSequence> registrationCountriesAdapter = KeyValueSpinner.Adapter.createFromMap(
                activity,
                registrationCountries,
                R.layout.ui_spinner_item);
        registrationCountriesAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        registrationCountriesAdapter.notifyDataSetChanged();
        countrySpinner.setAdapter(registrationCountriesAdapter);
        countrySpinner.sort();
        // get returns null when the confirmation country is not a key of the supported map, and
        // that null is what setSelection then receives.
        countrySpinner.setSelection(registrationCountries.get(selectedCountry));

        updateLanguageSpinner(selectedCountry);
    }

    /**
     * Replaces the language adapter with the languages supported for countryIso and selects the
     * stored confirmation language. If selectedLanguage is unset or not offered for this country,
     * it picks a replacement, saves it and refreshes the screen.
     */
    private void updateLanguageSpinner(final String countryIso) {
        Map<String, String> registrationLanguages =
                CountryLanguageMapper.getSupportedLanguages(activity, countryIso);
        KeyValueSpinner.Adapter<CharSequence> registrationLanguagesAdapter =
                KeyValueSpinner.Adapter.createFromMap(activity, registrationLanguages,
                        R.layout.ui_spinner_item);
        registrationLanguagesAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        registrationLanguagesAdapter.notifyDataSetChanged();
        languageSpinner.setAdapter(registrationLanguagesAdapter);
        languageSpinner.sort();

        final String confirmationLanguage = getConfirmationLanguage();
        // The spinner follows the stored confirmation language even when selectedLanguage
        // currently holds a different key.
        languageSpinner.setSelection(registrationLanguages.get(confirmationLanguage));

        // select confirmation language if selected language is no longer supported.
        if (Strings.isNullOrEmpty(selectedLanguage) || !registrationLanguages.containsKey(selectedLanguage)) {
            String newLanguage = null;
            if (!Strings.isNullOrEmpty(confirmationLanguage) &&
                    registrationLanguages.containsKey(confirmationLanguage)) {
                newLanguage = confirmationLanguage;
            } else {
                // Takes only the first entry, then breaks. An empty map leaves newLanguage null.
                for (Map.Entry<String, String> entry : registrationLanguages.entrySet()) {
                    newLanguage = entry.getKey();
                    break;
                }
            }

            // Nothing is saved and setStrings is not called when the map is empty. Otherwise
            // setStrings calls back into this method. That recursion stops because
            // selectedLanguage is now a key of the map, as long as the country setStrings passes
            // offers the same languages.
            if (!Strings.isNullOrEmpty(newLanguage)) {
                selectedLanguage = newLanguage;
                alraRelApplication.updateSharedPreferences(SharedPreferenceKeys.CONFIRMATION_LANGUAGE, selectedLanguage);
                alraRelApplication.getLocaleManager().setConfirmationLocale();
                setStrings();
            }
        }
    }

    /**
     * Runs on each return to the screen. It reselects the stored country, fills the dialling code
     * and phone number, and counts the screen view in the registration funnel.
     */
    public void resume() {
        Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(alraRelApplication);
        // nullToEmpty keeps toUpperCase and getCountryCode from receiving null when no
        // confirmation country is stored.
        String country = Strings.nullToEmpty(alraRelApplication.getLocaleManager().getConfirmationCountry());
        // The map keys are compared in upper case, so the stored country is upper-cased before the
        // lookup.
        countrySpinner.setSelection(registrationCountries.get(country.toUpperCase()));

        // This country code has no "+" prefix. prefillPhoneNumber compares it with the raw start
        // of the number.
        String countryCode = ResourceHelper.getCountryCode(alraRelApplication, country);
        setPhoneNumberCountryCode(country);

        String confirmationPhoneNumber = getConfirmationPhoneNumber();
        // A phone number stored by an earlier successful submit wins over the device's own number.
        // Each path tags a different prefill source in the analytics.
        if (!Strings.isNullOrEmpty(confirmationPhoneNumber))
            prefillPhoneNumber(countryCode, confirmationPhoneNumber,
                    R.string.k4_existing_confirmation_phone);
        else
            prefillPhoneNumber(countryCode);

        // Cleared right after prefilling, so the stored number fills the field only once.
        // handleSubmit writes it again on the next success.
        alraRelApplication.clearSharedPreference(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER);

        AlraRelApplication.logToCrashlytics(getString(R.string.registration_A_scr1));
        countRegFlowFunnelEvent(R.string.k4_s1_view);

        // Any progress indicator left over from a previous submit is hidden once the screen is
        // shown again.
        hideProgressActivity();

        // Start the registration view event.
        alraRelApplication.getLocalyticsManager().startRegistrationViewEvent(selectedLanguage, selectedCountry);

        // Record the time of the last registration funnel action.
        alraRelApplication.getSharedPreferences().edit()
                .putLong(
                        SharedPreferenceKeys.REGISTRATION_FUNNEL_LAST_ACTION_TIME,
                        System.currentTimeMillis())
                .apply();

        // Track the registration country on resume.
        alraRelApplication.getLocaleManager().trackRegistrationCountryAtRegistrationResume();
    }

    public String getConfirmationCountry() {
        String confirmationCountry = alraRelApplication.getLocaleManager().getConfirmationCountry();
        return confirmationCountry;
    }

    public String getConfirmationLanguage() {
        String confirmationLanguage = alraRelApplication.getLocaleManager().getConfirmationLanguage();
        return confirmationLanguage;
    }

    /**
     * Reads the device's line number from TelephonyManager. If the platform refuses access with a
     * SecurityException, the exception is dropped, the field keeps its text and nothing is
     * counted. An empty result counts the device-phone-unavailable event instead.
     */
    public void prefillPhoneNumber(String countryCode) {
        TelephonyManager tMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        String devicePhoneNumber;
        try {
            devicePhoneNumber = tMgr.getLine1Number();
            if (!Strings.isNullOrEmpty(devicePhoneNumber))
                prefillPhoneNumber(countryCode, devicePhoneNumber,
                        R.string.k4_read_device_phone);
            else
                alraRelApplication.getAlraRelClient().count(
                        getString(R.string.k2_registration_funnel),
                        getString(R.string.k3_device_phone_unavailable));
        } catch (SecurityException e) {
            //swallow
            return;
        }
    }

    /**
     * Puts phoneNumber into the input and counts analytics tagged with prefillSourceId. Example:
     * countryCode "44" and number "447700" counts the starts-with-country-code event and the
     * prefill event; number "+447700" counts only the prefill event, because startsWith compares
     * the raw text.
     */
    public void prefillPhoneNumber(String countryCode, String phoneNumber,
                                   int prefillSourceId) {
        setEditTextColors(phoneNumberInput, true);

        if (!Strings.isNullOrEmpty(phoneNumber)) {
            if (!Strings.isNullOrEmpty(countryCode) && phoneNumber.startsWith(countryCode))
                alraRelApplication.getAlraRelClient().count(
                        getString(R.string.k2_registration_funnel),
                        getString(R.string.k3_device_phone_starts_with_country_code),
                        getString(prefillSourceId));

        } else {
            // A null number becomes "", so setText below clears the field instead of receiving
            // null.
            phoneNumber = "";
        }

        if (!Strings.isNullOrEmpty(phoneNumber))
            alraRelApplication.getAlraRelClient().count(
                    getString(R.string.k2_registration_funnel),
                    getString(R.string.k3_prefill_phone),
                    getString(prefillSourceId));

        phoneNumberInput.setText(phoneNumber);
    }

    /**
     * Only the terms button is null-checked; the registration and login buttons must be set.
     * Html.fromHtml renders any markup held in the terms string resource.
     */
    public void setButtonText() {
        if (termsAndConditionsButton != null) {
            String message = getString(R.string.terms_and_conditions);
            this.termsAndConditionsButton.setText(Html.fromHtml(message));
        }

        registrationButton.setText(R.string.preview_sign_up);
        loginButton.setText(R.string.registration_login_button);
    }

    public void setUpEditorListener() {
        // Only the DONE action is consumed, and it clicks the registration button. Other actions
        // such as NEXT return false and keep their default focus handling. Whether the password
        // field sends DONE or NEXT depends on showManualReferralInput and hideManualReferralInput.
        TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) { // Registration is on the last input
                    registrationButton.performClick();
                    handled = true;
                }
                return handled;
            }
        };
        passwordInput.setOnEditorActionListener(editActionListener);
        manualReferralInput.setOnEditorActionListener(editActionListener);
    }

    public void setUpPasswordInput() {
        setEditTextColors(passwordInput, true);
    }

    public void setUpPhoneNumberInputs() {
        setEditTextColors(phoneNumberCountryCode, false);
        setEditTextColors(phoneNumberInput, true);
    }

    public void setUpShowPasswordSwitch() {
        // 10 is a density-independent amount, converted to pixels for this device before it is
        // used as switch padding.
        int switchLeftPadding = ViewHelper.convertPixelsByDPI(activity, 10);
        showPasswordSwitch.setSwitchPadding(switchLeftPadding);
        // Clicks on the switch are routed through handleShowPasswordToggled, which also records
        // analytics.
        setViewBackground(showPasswordSwitch);

        showPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleShowPasswordToggled(isChecked);
            }
        });
    }

    // Update the Strings for the app to the currently selected country
    private void handleCountrySelection() {
        // The progress indicator is shown and hidden within this single call, since every step
        // here runs synchronously.
        showProgressActivity();

        if (Strings.isNullOrEmpty(selectedCountry))
            countRegFlowFunnelEvent(R.string.k4_s1_country_select);

        String currentConfirmationCountry = getConfirmationCountry();
        // getSelectedCountry returns an upper-cased key, or null when the spinner has no key.
        String spinnerSelectedCountry = getSelectedCountry();
        setPhoneNumberCountryCode(spinnerSelectedCountry);

        Map<String, String> sharedPreferenceUpdates = Maps.newHashMap();
        sharedPreferenceUpdates.put(SharedPreferenceKeys.CONFIRMATION_COUNTRY, spinnerSelectedCountry);

        // Clear the stored phone number when the country changes
        if (!currentConfirmationCountry.equals(spinnerSelectedCountry)) {
            sharedPreferenceUpdates.put(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER, "");
        }

        // Writes the country, and possibly the blank phone number, together in one update.
        alraRelApplication.updateSharedPreferences(sharedPreferenceUpdates);
        updateLanguageSpinner(spinnerSelectedCountry);
        // isManualReferralEligible reads CONFIRMATION_COUNTRY, the key written just above, so this
        // check must come after the update.
        if (isManualReferralEligible()) {
            showManualReferralInput();
        } else {
            hideManualReferralInput();
        }

        hideProgressActivity();
    }

    /**
     * Shows the dialling code with a "+" prefix. Example: a country code of "44" is displayed as
     * "+44". The field is made visible every time.
     */
    private void setPhoneNumberCountryCode(String country) {
        String countryCode = ResourceHelper.getCountryCode(activity, country);
        phoneNumberCountryCode.setVisibility(View.VISIBLE);
        phoneNumberCountryCode.setText("+" + countryCode);
    }

    // Update the Strings for the app to the currently selected language
    private void handleLanguageSelection() {

        // Counts the language-select event only while no language has been chosen yet.
        if (Strings.isNullOrEmpty(selectedLanguage)) {
            countRegFlowFunnelEvent(R.string.k4_s1_language_select);
        }

        // Only refresh the page if the language has changed.

        String language = (String) languageSpinner.getKey();

        // Saves, updates the locale and refreshes only when the key really changes. This keeps the
        // rebuild in setStrings from reporting the same language again and repeating the work.
        if (Strings.isNullOrEmpty(selectedLanguage) || !selectedLanguage.equals(language)) {
            selectedLanguage = language;
            alraRelApplication.updateSharedPreferences(SharedPreferenceKeys.CONFIRMATION_LANGUAGE, language);
            alraRelApplication.getLocaleManager().setConfirmationLocale();

            alraRelApplication.getLocalyticsManager().setRegisterLanguage(selectedLanguage);
            setStrings();
        }
    }

    // Show the password if the Show Password switch button is checked
    public void handleShowPasswordToggled(boolean isChecked) {
        // The analytics flag is set to true on every toggle, whichever way the switch moves.
        alraRelApplication.getLocalyticsManager().setRegisterShowPasswodSelected(true);

        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Move the cursor to the end of the password
        passwordInput.setSelection(passwordInput.getText().length());
        countRegFlowFunnelEvent(R.string.k4_s1_show_password);
    }

    /**
     * Returns false and shows the given error toast for null or empty input. Text made only of
     * spaces passes.
     */
    private boolean validRequiredField(String value, int errorMsgId) {
        boolean valid=true;
        if ( Strings.isNullOrEmpty(value) ) {
            alraRelApplication.getToastHelper().showMessage(activity, errorMsgId);
            valid = false;
        } 
        return valid;
    } 

    /**
     * Validates the phone number, then the referral code, then the password; the first failure
     * shows its message and returns before any request or progress indicator. A valid form sends a
     * Register request whose callbacks finish the flow.
     */
    public void handleSubmit() {
        hideSoftKeyboard();

        final String country = getSelectedCountry();
        String referralCodeText = manualReferralInput.getText().toString();
        final String referralCodeToStore;
        // The referral text is normalised to a non-null string, so validateReferralCode and
        // storeReferralCode never receive null.
        if (Strings.isNullOrEmpty(referralCodeText)) {
            referralCodeToStore = "";
        } else {
            referralCodeToStore = referralCodeText;
        }
        final String inputPhoneNumberValue;
        // If the field has no text, null is passed on, and validRequiredField rejects it.
        if (phoneNumberInput.getText() != null) {
            inputPhoneNumberValue = phoneNumberInput.getText().toString();
        } else {
          inputPhoneNumberValue = null;
        }

        if ( !validRequiredField(inputPhoneNumberValue, R.string.registration_error_invalid_phone_number)) {
            alraRelApplication.getLocalyticsManager().setRegisterPhoneNumberError(true);
            return;
        }

        String traffic_code = "";

        // save the traffic code to the server if the flag of
        // SAVE_TRAFFIC_CODE_ON_MEMBER_DOC is set to true
        if (sharedPreferences.getBoolean(SharedPreferenceKeys.SAVE_TRAFFIC_CODE_ON_MEMBER_DOC, false)) {
            traffic_code = sharedPreferences.getString(SharedPreferenceKeys.TRAFFIC_CODE, traffic_code);

            // only need to save the traffic code on member document one time, after
            // we store it in member document, we remove this flag
        }

        // Shows a short toast when the code does not match the required format; only eligible
        // users are checked.
        if (!validateReferralCode(referralCodeToStore)) {
            Toast.makeText(this.activity, R.string.manual_referral_input_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final String password = passwordInput.getText().toString();
        if ( !validRequiredField(password, R.string.registration_error_invalid_password)) {
            alraRelApplication.getLocalyticsManager().setRegisterPasswordError(true);
            return;
        }

        countRegFlowFunnelEvent(R.string.k4_s1_submit_click);

        // Captured before the request, so the error callback reports the flow key that held at
        // submit time.
        final int k3FlowId = knownDeviceHelper.getFlowTrackingKeyId();

        // Only the error callback hides this indicator. On success the confirmation activity is
        // started while it is still shown.
        showProgressActivity();
        AlraRelRequest registerRequest = new AlraRelRequest<>(
            new Register(
                client.getSessionId(),
                inputPhoneNumberValue,
                password,
                country,
                selectedLanguage,
                client.getDeviceInfo(),
                traffic_code,
                getDevicePhoneData()
            ),
            new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {

                    // set registration in Localytics as a success
                    alraRelApplication.getLocalyticsManager().registerRegistrationRequestEvent(country, selectedLanguage, true);

                    // The cast assumes a successful Register call always returns a
                    // RegisterResponse.
                    RegisterResponse r = (RegisterResponse) response.getApiResponse();
                    String confToken = r.getConfirmationToken();
                    client.setConfToken(confToken);
                    // The member id is written both as the current and as the last member id. The
                    // phone number is stored twice: as the user typed it and in the server's
                    // formatted form.
                    sharedPreferences.edit()
                            .putLong(SharedPreferenceKeys.CONFIRMATION_CODE_REQUESTED,
                                    System.nanoTime())
                            .putString(
                                    SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY,
                                    confToken)
                            .putString(SharedPreferenceKeys.MEMBER_ID,
                                    r.getMemberId())
                            .putString(SharedPreferenceKeys.LAST_MEMBER_ID,
                                    r.getMemberId())
                            .putString(
                                    SharedPreferenceKeys.CONFIRMATION_COUNTRY,
                                    country)
                            .putString(
                                    SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER,
                                    inputPhoneNumberValue)
                            .putString(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER_FORMATTED, r.getPhoneNumber())
                            .putString(SharedPreferenceKeys.CONFIRMATION_LANGUAGE,selectedLanguage)
                            .remove(SharedPreferenceKeys.SAVE_TRAFFIC_CODE_ON_MEMBER_DOC)
                            .apply();
                    alraRelApplication.getLocalyticsManager().saveMemberId(r.getMemberId());
                    alraRelApplication.getLocaleManager().trackRegistrationCountryAtRegistrationSubmit(country, selectedLanguage);

                    // Runs only after the server accepts the registration. storeReferralCode
                    // checks eligibility again before it saves anything.
                    storeReferralCode(referralCodeToStore);

                    Intent intent = new Intent(activity,RegistrationConfirmActivity.class);

                    countRegFlowFunnelEvent(R.string.k4_s1_complete_received);
                    activity.startActivity(intent);
                }
            },
            new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {
                    // set registration in Localytics as a failure
                    alraRelApplication.getLocalyticsManager().registerRegistrationRequestEvent(country, selectedLanguage, false);

                    alraRelApplication.getToastHelper().showError(activity, error);
                    hideProgressActivity();

                    // Reports the server's error type under the flow key captured before the
                    // request.
                    countRegFunnnelEvent(getString(k3FlowId), getString(
                            R.string.k4_s1_error_received), error.getErrorType(), "");
                }
            }
        );
        // Log and execute the request
        alraRelApplication.logAndHandleAPIRequest(registerRequest);
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyboard() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Eligible only when the feature flag is on, the stored confirmation country is CN (compared
     * in upper case), and the stored referrer code is empty. Example: flag on, country "cn", no
     * code saved gives true; once storeReferralCode saves a code, the result becomes false.
     */
    public boolean isManualReferralEligible() {
        boolean res = false;
        boolean featureFlagEnabled = alraRelApplication.getExperimentManager()
                .isFeatureFlagEnabled(getString(R.string.manual_referral_code_switch));

        if (featureFlagEnabled) {
            String country = sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_COUNTRY, "");
            if (CountryLanguageMapper.Country.CN.toString().equals(country.toUpperCase())) {
                String referralCode = sharedPreferences.getString(SharedPreferenceKeys.REFERRER_CODE, "");
                // A missing key yields the default "", which counts as empty and so as eligible.
                if (referralCode != null && referralCode.isEmpty()) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Switching the password field to NEXT moves the keyboard on to the referral field, so only
     * the referral field submits with DONE. The view is counted every time this runs, including
     * repeated country picks.
     */
    public void showManualReferralInput() {
        manualReferralInput.setVisibility(View.VISIBLE);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        client.count(getString(R.string.k2_cn_referrals),
                getString(R.string.k3_cn_referrals_manual_input), getString(R.string.k4_view));
    }

    /**
     * Returns the password field to DONE so it submits the form again.
     */
    public void hideManualReferralInput() {
        manualReferralInput.setVisibility(View.GONE);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The format is checked only for eligible users with a non-empty code; every other case
     * passes. Example: "AB12CD" passes, while "ab12cd" (lower case) and "AB12C" (five characters)
     * fail.
     */
    public boolean validateReferralCode(String referralCode) {
        if (isManualReferralEligible() && !Strings.isNullOrEmpty(referralCode)) {
            return referralCode.length() == 6 && referralCode.matches("^[A-Z0-9]*$");
        }
        return true;
    }

    /**
     * code must not be null, because it is checked with isEmpty; handleSubmit always passes a
     * non-null string. Besides the code, it sets several tracking flags for later events and
     * counts the submit.
     */
    public void storeReferralCode(String code) {
        if (isManualReferralEligible() && !code.isEmpty()) {
            // store referrer code;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SharedPreferenceKeys.REFERRER_CODE, code)
                    .putBoolean(SharedPreferenceKeys.APP_OPEN_REFERRER_TRACK, true)
                    .putBoolean(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK, true)
                    .putBoolean(SharedPreferenceKeys.LOGIN_COMPLETE_REFERRER_TRACK, true)
                    .putBoolean(SharedPreferenceKeys.FIRST_OFFER_VIEW_DETAILS_REFERRER_TRACK, true)
                    .putBoolean(SharedPreferenceKeys.FIRST_OFFER_START_REFERRER_TRACK, true);
            editor.apply();

            // track actions
            client.count(getString(R.string.k2_cn_referrals),
                    getString(R.string.k3_cn_referrals_manual_input), getString(R.string.k4_submit));
        }
    }

    /**
     * Returns the spinner's key in upper case, or null when the key is null or empty. Callers
     * receive that null unchanged.
     */
    private String getSelectedCountry() {
        String selectedCountry = (String) countrySpinner.getKey();
        return !Strings.isNullOrEmpty(selectedCountry) ? selectedCountry.toUpperCase() : null;
    }
}
