/*
 * Runs the settings screen: it wires the switches and buttons, fetches the account settings over
 * the network, and fills the phone rows, SMS subscription, language, country and currency fields
 * from the response. The callbacks of refreshSettings hold the activity and views only through
 * weak references, so each callback first checks that they still exist before it touches the UI.
 * The SMS switch is non-clickable from setUpViews until setSmsSubscriptionsFields has set it.
 * After that, toggleSMSSubscriptions uses clickability as a busy flag, so only one update request
 * is in flight, and it reverts the switch if the update fails. Analytics events are recorded
 * through client.count with a triple of k2/k3/k4 strings.
 */
package com.alrarel.app.utilities.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.AddPhoneDialog;
import com.alrarel.app.dialogs.ConfirmPhoneDialog;
import com.alrarel.app.dialogs.SelectLanguageDialog;
import com.alrarel.app.dialogs.SetOperatorDialog;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.CountryLanguageMapper;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.settings.Settings;
import com.alrarel.client.api.settings.SettingsResponse;
import com.alrarel.client.api.settings.UpdatePhoneSubscriptions;
import com.alrarel.client.model.AccountSettings;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.model.contacts.PhoneNumber;
import com.alrarel.client.model.contacts.Subscriptions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *
 * The model for the Settings screen. Performs the network request to obtain
 * settings content.
 *
 */
public class SettingsHelper extends BaseHelper {

    /**
     * Log tag for the error message written when the settings request fails.
     */
    private static final String TAG = "SettingsHelper";
    /**
     * Separator placed between an unconfirmed phone number and the unconfirmed label, giving text
     * such as "<number> - <unconfirmed label>".
     */
    private static final String SPACE_HYPHEN_SPACE = " - ";

    /**
     * Weak handle to the most recent settings request, so cancelSettingsRefresh can cancel it
     * without keeping it alive. It is assigned only at the end of refreshSettings.
     */
    WeakReference<AlraRelRequest> settingsRequestRef;

    public SettingsHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Initializes views and their listeners (including the hidden offers state from shared prefs)
     */
    public void setUpViews(final SwitchCompat hiddenOffersSwitch, LinearLayout settingsOffers, RelativeLayout addPhoneButton, final SwitchCompat smsNotificationsSwitch, final BaseAlraRelActionBarActivity activity, TextView krakenVersionView) {

        // The offers section is hidden unless the application's hide offer flag is set
        boolean hideOffersBoolean = alraRelApplication.getHideOfferBoolean();

        // A false flag removes the offers section with GONE; a true flag leaves its visibility as
        // the layout defines it.
        if (!hideOffersBoolean) {
            settingsOffers.setVisibility(View.GONE);
        }

        // Reads the same key that toggleShowHiddenOffers writes, defaulting to false when it was
        // never set, so the switch shows the user's last choice.
        boolean showHiddenOffers = sharedPreferences.getBoolean(
                "com.alrarel.app.show_all_hidden_offers", false);

        // The checked state is restored before the listener is attached, so restoring it does not
        // call toggleShowHiddenOffers and record a spurious count.
        hiddenOffersSwitch.setChecked(showHiddenOffers);
        hiddenOffersSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleShowHiddenOffers(isChecked);
            }
        });
        addPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhoneNumber(activity);
            }
        });
        // The switch stays disabled until the settings response arrives. Because
        // toggleSMSSubscriptions returns early while the switch is not clickable, the setChecked
        // call during the first load does not send an update request.
        smsNotificationsSwitch.setClickable(false);
        smsNotificationsSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                toggleSMSSubscriptions(isChecked, smsNotificationsSwitch, activity);
            }
        });
        setKrakenVersionField(activity, krakenVersionView);
    }

    /**
     * If the settings request still exists, cancel it.
     */
    public void cancelSettingsRefresh() {
        // The weak reference can be cleared once the request is no longer held elsewhere, and then
        // there is nothing to cancel.
        if (settingsRequestRef.get() != null ) {
            client.cancelRequest(settingsRequestRef.get());
        }
    }

    /**
     * Refreshes the settings information for this member
     */
    public void refreshSettings(View progressBarWrapper, View settingsWrapper, BaseAlraRelActionBarActivity activity, LayoutInflater inflater, LinearLayout phoneContainer, TextView languageField, TextView countryField, TextView currencyField, TextView recipientSMSField, SwitchCompat smsSwitch) {

        //Clear the phones container

        clearContactContainers(phoneContainer);

        // The spinner shows and the content hides until a response arrives. Success swaps them; an
        // error only hides the spinner.
        progressBarWrapper.setVisibility(View.VISIBLE);
        settingsWrapper.setVisibility(View.GONE);

        //Weak references to external references captured in anon classes
        WeakReference<BaseAlraRelActionBarActivity> activityWeakReference = new WeakReference<>(activity);

        WeakReference<View> settingsWrapperReference = new WeakReference<>(settingsWrapper);
        WeakReference<View> progressBarWrapperReference = new WeakReference<>(progressBarWrapper);

        WeakReference<LayoutInflater> layoutInflaterWeakReference = new WeakReference<>(inflater);

        WeakReference<LinearLayout> phoneNumberContainerWeakReference = new WeakReference<>(phoneContainer);
        WeakReference<SwitchCompat> switchCompatWeakReference = new WeakReference<>(smsSwitch);
        WeakReference<TextView> textViewWeakReference = new WeakReference<>(recipientSMSField);
        WeakReference<TextView> languageTextViewReference = new WeakReference<>(languageField);
        WeakReference<TextView> countryTextViewReference = new WeakReference<>(countryField);
        WeakReference<TextView> currencyTextViewReference = new WeakReference<>(currencyField);


        // Both callbacks run later and may arrive after the screen has closed, which is why they
        // reach the activity and views only through the weak references above.
        AlraRelRequest settingsRequest = new AlraRelRequest<Settings>(new Settings(), new AlraRelResponse.ResponseCallback<SettingsResponse>() {
            @Override
            public void onResponse(AlraRelResponse<SettingsResponse> response) {
                SettingsResponse settingsResponse = response.getApiResponse();

                // Success is counted before the views are checked, so it is recorded even when the
                // screen is already gone.
                client.count(getString(R.string.k2_settings), getString(R.string.k3_get_account_settings), getString(R.string.k4_success));

                BaseAlraRelActionBarActivity referencedActivity = activityWeakReference.get();

                View referencedSettingsWrapper = settingsWrapperReference.get();
                View referencedProgressBarWrapper = progressBarWrapperReference.get();

                LayoutInflater referencedLayoutInflater = layoutInflaterWeakReference.get();
                LinearLayout referencedPhoneNumberContainer = phoneNumberContainerWeakReference.get();
                SwitchCompat referencedSwitchSMS = switchCompatWeakReference.get();
                TextView referencedSendSMSNotificationsTo = textViewWeakReference.get();
                TextView referencedLanguageTextView = languageTextViewReference.get();
                TextView referencedCountryTextView = countryTextViewReference.get();
                TextView referencedCurrencyTextView = currencyTextViewReference.get();


                // Returns without touching the UI if the activity or any required view has been
                // collected, or if the activity is finishing.
                if (referencedActivity == null || referencedSettingsWrapper  == null || referencedProgressBarWrapper == null || referencedLayoutInflater == null
                        || referencedPhoneNumberContainer == null || referencedSwitchSMS == null || referencedSendSMSNotificationsTo == null || referencedActivity.isFinishing()) {

                    return;
                }

                // INVISIBLE hides the spinner but keeps its layout space, unlike the GONE used on
                // the error path.
                referencedSettingsWrapper.setVisibility(View.VISIBLE);
                referencedProgressBarWrapper.setVisibility(View.INVISIBLE);

                AccountSettings accountSettings = settingsResponse.getAccountSettings();

                //Set up the confirmed and unconfirmed phones in the phones container
                setPhoneViews(accountSettings.getConfirmedPhones(), true, referencedLayoutInflater, referencedPhoneNumberContainer, referencedActivity);
                // Confirmed rows are added before unconfirmed ones, so they appear above them. The
                // container was cleared at the start of refreshSettings, so rows do not pile up
                // across refreshes.
                setPhoneViews(accountSettings.getUnconfirmedPhones(), false, referencedLayoutInflater, referencedPhoneNumberContainer, referencedActivity);

                // Updates the cached per-member flag that records whether an operator is set.
                checkOperatorSet(accountSettings);

                // Passes the whole response to the balance manager.
                alraRelApplication.getBalanceManager().updateBalanceData(settingsResponse);

                //If data is available for subscriptions, update the field
                setSmsSubscriptionsFields(accountSettings, referencedSwitchSMS, referencedSendSMSNotificationsTo);

                // The language, country and currency fields each show their value or hide
                // themselves when the value is missing.
                setLanguageField(accountSettings, referencedLanguageTextView, referencedActivity);

                setCountryField(accountSettings, referencedCountryTextView);

                setCurrencyField(settingsResponse.getMemberBalance(), referencedCurrencyTextView);

                // Runs after the fields are filled and may open the set-operator dialog once for
                // the intent that started the activity.
                triggerSetOperatorIfRequired(accountSettings, referencedActivity);

                // Applies the localized labels last, after the response has been handled.
                setStrings(referencedActivity);

            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // Logs the text of the error's message resource before any reference checks are
                // made.
                Log.e(TAG, getString(error.getMessageId()));

                BaseAlraRelActionBarActivity referencedActivity = activityWeakReference.get();
                View referencedProgressBarWrapper = progressBarWrapperReference.get();

                // Unlike the success path, the error is not counted when the activity or the
                // spinner has been collected.
                if (referencedActivity == null || referencedProgressBarWrapper == null) {
                    return;
                }

                client.count(getString(R.string.k2_settings), getString(R.string.k3_get_account_settings), getString(R.string.k4_error), error.getErrorType());

                // The toast and the spinner change are skipped while the activity is finishing.
                if (!referencedActivity.isFinishing()) {
                    alraRelApplication.getToastHelper().showMessage(referencedActivity, R.string.settings_fetch_profile_error);
                    referencedProgressBarWrapper.setVisibility(View.GONE);
                }
            }
        });

        // Volley's IMMEDIATE priority places this request ahead of lower-priority requests waiting
        // in the queue.
        settingsRequest.setPriority(Request.Priority.IMMEDIATE);
        this.alraRelApplication.logAndHandleAPIRequest(settingsRequest, false);
        // The reference is stored after the request is handed to the application, so a cancel
        // issued before this point finds the previous request.
        settingsRequestRef = new WeakReference<AlraRelRequest>(settingsRequest);
    }

    /**
     * Set the Kraken version, if clicked bring user to google play
     *
     * @param activity
     * @param krakenVersionField
     */
    private void setKrakenVersionField(BaseAlraRelActionBarActivity activity, TextView krakenVersionField) {
        int krakenBuild = 472;
        String krakenVersion = "2.0";
        // Joins the two parts with a dot: "2.0" and 472 give "2.0.472".
        krakenVersionField.setText(krakenVersion + "." + krakenBuild);
        krakenVersionField.setVisibility(View.VISIBLE);

        krakenVersionField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each tap counts a version click and then opens the app's store page with an
                // ACTION_VIEW intent, which is handled by whichever installed app resolves the
                // URI.
                client.count(getString(R.string.k2_settings), getString(R.string.k3_version), getString(R.string.k4_click));

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alrarel.app"));
                activity.startActivity(browserIntent);
                // After the store page is launched, the text color is set to the app's text color
                // state list.
                krakenVersionField.setTextColor(ContextCompat.getColorStateList(alraRelApplication, R.color.alrarel_text));
            }
        });
    }

    /**
     * Shows Add Phone dialog.
     *
     * @param activity
     */
    public void addPhoneNumber(BaseAlraRelActionBarActivity activity) {
        // The click is counted before the dialog is shown.
        client.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_click));
        alraRelApplication.getDialogManager().showDialog(activity, new AddPhoneDialog());
    }

    /**
     * Toggles shared pref and counts a k3 and k4
     * @param isChecked
     */
    public void toggleShowHiddenOffers(boolean isChecked) {
        // Chooses the k4 label from the new state: checked counts as showing hidden offers,
        // unchecked as hiding them.
        int k4;
        if (isChecked) {
            k4 = R.string.k4_show_hidden_offers;
        } else {
            k4 = R.string.k4_hide_hidden_offers;
        }
        String k4String = getString(k4);
        client.count(getString(R.string.k2_settings), getString(R.string.k3_hidden_offers_toggle), k4String);
        // Saves the choice under the same key that setUpViews reads, so the switch restores it on
        // the next visit.
        SharedPreferenceManager.updateSharedPreferences("com.alrarel.app.show_all_hidden_offers", isChecked);

    }

    /**
     * Sets up phone item views for confirmed or unconfirmed phones.
     *
     */
    public void setPhoneViews(List<PhoneNumber> phones, boolean confirmed, LayoutInflater inflater, LinearLayout container, BaseAlraRelActionBarActivity activity) {

        // A null or empty list adds nothing to the container.
        if (phones == null || phones.isEmpty()) {
            return;
        }

        for (PhoneNumber phone: phones) {
            // Null entries and blank numbers are skipped entirely, so neither a row nor a divider
            // is added for them.
            if (phone != null) {

                String phoneNumber = phone.getNumber();

                if (Strings.isBlank(phoneNumber)) {
                    continue;
                }

                // Both views are inflated with attachToRoot false and added explicitly at the end.
                // Each phone gets its own row followed by its own divider, so the last row is also
                // followed by a divider.
                View phoneItem = inflater.inflate(R.layout.template_settings_item, container, false);
                View divider = inflater.inflate(R.layout.template_settings_item_divider, container, false);

                TextView phoneNumberDigits = (TextView) phoneItem.findViewById(R.id.settings_item);
                TextView phoneNumberDetails = (TextView) phoneItem.findViewById(R.id.settings_item_details);

                phoneNumberDigits.setText(phoneNumber);

                // Unconfirmed numbers get the separator and the unconfirmed label appended to the
                // same text view.
                if (!confirmed) {
                    phoneNumberDigits.append(SPACE_HYPHEN_SPACE);
                    phoneNumberDigits.append(getString(R.string.settings_unconfirmed));
                }

                String brand = phone.getBrand();

                // The details line shows the operator brand, or a prompt to set the operator when
                // the brand is blank.
                if (!Strings.isBlank(brand)) {
                    phoneNumberDetails.setText(brand);
                }
                else {
                    phoneNumberDetails.setText(getString(R.string.settings_set_operator));
                }

                // The e-wallet status is read once for each phone inside the loop.
                boolean isEWalletUser = alraRelApplication.getEWalletHelper().isEWalletUser();

                // A confirmed phone opens the set-operator dialog and an unconfirmed phone opens
                // the confirmation dialog. For e-wallet users no listener is attached, so the rows
                // do nothing when tapped.
                if (confirmed && !isEWalletUser) {
                    phoneItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setOperator(phoneNumber, activity);
                        }
                    });
                }
                else if (!isEWalletUser){
                    phoneItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showConfirmPhoneDialog(phoneNumber, activity);
                        }
                    });
                }

                container.addView(phoneItem);
                container.addView(divider);
            }
        }
    }

    /**
     * Shows dialog allowing the user to enter the confirmation code
     *
     * @param   phoneNumber
     * @param   activity
     */
    public void showConfirmPhoneDialog(String phoneNumber, BaseAlraRelActionBarActivity activity){
        // The click is counted, and then the number is handed to the dialog as its "phoneNumber"
        // argument.
        client.count(getString(R.string.k2_confirm_phone), getString(R.string.k3_confirm_phone_dialog), getString(R.string.k4_click));

        ConfirmPhoneDialog dialog = new ConfirmPhoneDialog();
        Bundle args = new Bundle();

        args.putString("phoneNumber", phoneNumber);
        dialog.setArguments(args);

        alraRelApplication.getDialogManager().showDialog(activity, dialog);
    }

    /**
     * Checks if the operator has been set for the phone associated with this member. If set,
     * then set shared pref of member_set_operator = true.
     *
     * @param accountSettings
     *
     */
    public void checkOperatorSet(AccountSettings accountSettings) {

        // The flag is read and written under the key derived by personalizedPrefKey, so both sides
        // use the same key.
        String memberSetOperatorKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.member_set_operator");
        boolean memberSetOperator = alraRelApplication.getSharedPreferences().getBoolean(memberSetOperatorKey, false);

        // The flag only moves from false to true here. It is never reset, and nothing is written
        // when it is already true or no operator is set.
        if (memberSetOperator) {
            return;
        }

        if (accountSettings.hasOperatorSet()) {
            SharedPreferenceManager.updateSharedPreferences(memberSetOperatorKey, true);
        }
    }

    /**
     * Set the language section of the activity if language info is present in account settings, else hide the view
     *
     * @param accountSettings
     * @param languageField
     * @param activity
     */
    public void setLanguageField(AccountSettings accountSettings, TextView languageField, BaseAlraRelActionBarActivity activity) {

        // getLanguageText returns "" for a blank code or when no matching string resource exists,
        // and that empty result hides the field.
        String language = getLanguageText(accountSettings.getLanguage());


        if (!Strings.isBlank(language)) {

            languageField.setText(language);

            final String countryIso = accountSettings.getCountry();
            final String languageIso = accountSettings.getLanguage();

            // Without a country code the language label is still shown but is not clickable.
            if (Strings.isBlank(countryIso)) {
                return;
            }

            // If available languages for country > 1, then set the onClickListener
            Map<String, String> availableLanguages = CountryLanguageMapper.getSupportedLanguages(alraRelApplication, countryIso);

            // The listener is attached only when the country supports more than one language. With
            // zero or one language the field stays plain text.
            if (availableLanguages.size() > 1) {

                languageField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog receives the language and country codes as they were when
                        // this refresh ran.
                        showSelectLanguageDialog(languageIso, countryIso, activity);
                    }
                });
            }
        }
        else {
            languageField.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the language-selection click, then opens SelectLanguageDialog with the current
     * language and country codes as its "languageIso" and "countryIso" arguments. It accepts any
     * Activity, not only the base action bar activity.
     */
    public void showSelectLanguageDialog(final String languageIso, final String countryIso, final Activity activity) {

        client.count(getString(R.string.k2_settings), getString(R.string.k3_language_selection), getString(R.string.k4_click));

        SelectLanguageDialog dialog = new SelectLanguageDialog();

        Bundle args = new Bundle();
        args.putString("languageIso", languageIso);
        args.putString("countryIso", countryIso);

        dialog.setArguments(args);
        alraRelApplication.getDialogManager().showDialog(activity, dialog);
    }

    /**
     * Set the country section of the activity if country info is present in account settings, else hide the country view
     *
     * @param accountSettings
     * @param countryField
     */
    public void setCountryField(AccountSettings accountSettings, TextView countryField) {

        // getCountryText returns "" for a blank code or an unknown resource, so in either case the
        // country view is hidden.
        String country = getCountryText(accountSettings.getCountry());

        if (!Strings.isBlank(country)) {

            countryField.setText(country);
        }
        else {
            countryField.setVisibility(View.GONE);
        }
    }

    /**
     * Set the currency section of the activity if currency info is present in the member balance, else hide the view
     *
     * @param memberBalance
     * @param currencyField
     */
    public void setCurrencyField(MemberBalance memberBalance, TextView currencyField) {
        // A null balance is treated the same as a missing currency code and hides the field.
        String currencyCode = memberBalance == null? null : memberBalance.getCurrencyCode();

        if (!Strings.isBlank(currencyCode)) {
            currencyField.setText(currencyCode);
        }
        else {
            currencyField.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the fields for SMS Subscriptions settings. Including notification state, and the account settings primary number
     *
     * @param accountSettings
     * @param smsNotificationSwitch
     * @param sendSMSNotificationField
     */
    public void setSmsSubscriptionsFields(AccountSettings accountSettings, SwitchCompat smsNotificationSwitch, TextView sendSMSNotificationField) {
        Subscriptions subscriptions = accountSettings.getSubscriptions();

        // The primary number is written whether or not subscription data exists.
        sendSMSNotificationField.setText(accountSettings.getPrimaryPhoneNumber());

        // Missing subscription data shows notifications as off.
        if (subscriptions != null) {
            smsNotificationSwitch.setChecked(subscriptions.isSmsNotificationOn());
        }
        else {
            smsNotificationSwitch.setChecked(false);
        }
        // Re-enabled only after setChecked, so the programmatic change above is ignored by
        // toggleSMSSubscriptions on the first load.
        smsNotificationSwitch.setClickable(true);
    }

    /**
     * Toggles SMS subscription.
     * @param subscribed
     * @param smsNotificationsSwitch
     * @param activity
     *
     */
    private void toggleSMSSubscriptions(final boolean subscribed, SwitchCompat smsNotificationsSwitch, final BaseAlraRelActionBarActivity activity) {

        // Clickability works as a busy flag. Any change that arrives while the switch is disabled
        // is ignored, including the revert made in the error callback below.
        if (smsNotificationsSwitch.isClickable() == false) {
            return;
        }
        // The switch stays locked until one of the callbacks re-enables it.
        smsNotificationsSwitch.setClickable(false);

        WeakReference<BaseAlraRelActionBarActivity> activityWeakReference = new WeakReference<>(activity);

        WeakReference<SwitchCompat> switchCompatWeakReference = new WeakReference<>(smsNotificationsSwitch);

        // Sends the new subscription state to the server as an UpdatePhoneSubscriptions request.
        AlraRelRequest smsSubscriptionsRequest = new AlraRelRequest<UpdatePhoneSubscriptions>(new UpdatePhoneSubscriptions(subscribed), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                BaseAlraRelActionBarActivity referencedActivity = activityWeakReference.get();
                SwitchCompat referencedSMSSwitch = switchCompatWeakReference.get();

                // The switch is unlocked only while both weak references are alive and the
                // activity reports itself active.
                if (referencedActivity != null && referencedSMSSwitch != null && referencedActivity.isActivityActive()) {
                    referencedSMSSwitch.setClickable(true);
                }
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                BaseAlraRelActionBarActivity referencedActivity = activityWeakReference.get();
                SwitchCompat referencedSMSSwitch = switchCompatWeakReference.get();

                if (referencedActivity != null && referencedSMSSwitch != null && referencedActivity.isActivityActive()) {
                    // Restores the previous state while the switch is still non-clickable, so the
                    // listener returns early and no second request is sent. Only then is the
                    // switch re-enabled.
                    referencedSMSSwitch.setChecked(!subscribed);

                    alraRelApplication.getToastHelper().showError(referencedActivity);

                    referencedSMSSwitch.setClickable(true);
                }
            }
        });

        alraRelApplication.logAndHandleAPIRequest(smsSubscriptionsRequest, false);
    }

    /**
     * Shows Set Operator dialog for the given phone number
     *
     * @param phoneNumber
     * @param activity
     */
    public void setOperator(String phoneNumber, BaseAlraRelActionBarActivity activity) {
        // The set-operator dialog is counted as started from the settings screen before it opens.
        client.count(getString(R.string.k2_set_operator), getString(R.string.k3_initiate_set_operator_click), getString(R.string.k4_from_settings_screen));

        // The dialog is built by SetOperatorDialog.newInstance with the phone number.
        alraRelApplication.getDialogManager().showDialog(activity, SetOperatorDialog.newInstance(phoneNumber));
    }

    /**
     * Checks if set_operator dialog is required (based on the activity's intent extra) and if so, trigger it.
     *
     * @param accountSettings
     * @param activity
     *
     */
    public void triggerSetOperatorIfRequired(AccountSettings accountSettings, BaseAlraRelActionBarActivity activity) {

        Intent receivedIntent = activity.getIntent();
        // The flag comes from the intent that started the activity and defaults to false.
        boolean showSetOperatorDialog = receivedIntent.getBooleanExtra("showSetOperatorDialog", false);
        String primaryPhoneNumber = accountSettings.getPrimaryPhoneNumber();

        if (!showSetOperatorDialog) {
            return;
        }

        // When the primary number is blank no dialog opens, but the extra is still removed below.
        if (!Strings.isBlank(primaryPhoneNumber)) {

            setOperator(primaryPhoneNumber, activity);
        }

        // Removing the extra from the activity's own intent means later refreshes of the same
        // activity do not reopen the dialog.
        activity.getIntent().removeExtra("showSetOperatorDialog");
    }

    /**
     * Clear all phone views from the phones container.
     *
     */
    public void clearContactContainers(LinearLayout container) {

        // removeAllViews is called only when the container actually has children.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }

    /**
     * Get language text from iso code
     * @param languageIso
     * @return
     */
    private String getLanguageText(String languageIso){

        if (Strings.isBlank(languageIso)) return "";

        // Looks up a string resource by name. For example, "en" becomes "lang_EN". getIdentifier
        // returns 0 when no resource has that name, which maps to "". Locale.ENGLISH keeps the
        // upper-casing the same whatever the device locale is.
        int stringId = alraRelApplication.getResources().getIdentifier(
                "lang_"
                        + languageIso.toUpperCase(Locale.ENGLISH), "string",
                alraRelApplication.getPackageName());

        return stringId > 0 ? alraRelApplication.getString(stringId) : "";
    }

    /**
     * Get country text from iso code
     * @param countryIso
     * @return
     */
    private String getCountryText(String countryIso) {

        if (Strings.isBlank(countryIso)) return "";

        // Same lookup with a "ctry_" prefix. For example, "us" becomes "ctry_US", and a missing
        // resource yields "".
        int stringId = alraRelApplication.getResources().getIdentifier(
                "ctry_" + countryIso.toUpperCase(Locale.ENGLISH), "string",
                alraRelApplication.getPackageName());

        return stringId > 0 ? alraRelApplication.getString(stringId): "";
    }

    /**
     * Set localized strings of the screen
     * @param activity
     */
    public void setStrings(BaseAlraRelActionBarActivity activity){
        ((TextView) activity.findViewById(R.id.settings_phones_title)).setText(R.string.settings_phones_title);
        ((TextView) activity.findViewById(R.id.settings_add_phone_text)).setText(R.string.settings_add_phone);

        ((TextView) activity.findViewById(R.id.settings_account_title)).setText(R.string.settings_account_title);

        ((TextView) activity.findViewById(R.id.settings_subscriptions_title)).setText(R.string.settings_subscriptions_title);
        ((TextView) activity.findViewById(R.id.settings_sms_notifications_text)).setText(R.string.settings_sms_notifications_text);
        ((TextView) activity.findViewById(R.id.settings_send_sms_to)).setText(R.string.settings_send_sms_to);
        ((TextView) activity.findViewById(R.id.settings_language_title)).setText(R.string.settings_language_title);
        ((TextView) activity.findViewById(R.id.settings_country_title)).setText(R.string.settings_country_title);
        ((TextView) activity.findViewById(R.id.settings_currency_title)).setText(R.string.settings_currency_title);
        ((TextView) activity.findViewById(R.id.settings_email_sub_offers)).setText(R.string.settings_email_sub_offers);
        ((TextView) activity.findViewById(R.id.settings_show_hidden_offers)).setText(R.string.settings_show_hidden_offers);

        ((TextView) activity.findViewById(R.id.settings_version)).setText(R.string.settings_version);
    }

}
