/*
 * Builds the account settings screen. On creation it binds the views and hides phone, subscription
 * and offer controls for e-wallet users. On every resume it hands the views to the application's
 * SettingsHelper and reloads the settings into them; on pause it cancels that reload. Each dialog
 * reports back through one of the listener interfaces. The add-email, add-phone, confirm-email,
 * operator, primary-email and language success callbacks dismiss the dialog and reload, so the
 * screen shows the changed data. onActivityResume must run before onActivityPause, because it is
 * what assigns settingsHelper.
 */
package com.alrarel.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.dialogs.AddEmailDialog;
import com.alrarel.app.dialogs.AddPhoneDialog;
import com.alrarel.app.dialogs.ChangePrimaryEmailDialog;
import com.alrarel.app.dialogs.ConfirmEmailDialog;
import com.alrarel.app.dialogs.ConfirmPhoneDialog;
import com.alrarel.app.dialogs.SelectLanguageDialog;
import com.alrarel.app.dialogs.SetOperatorDialog;
import com.alrarel.app.utilities.settings.SettingsHelper;

public class SettingsActivity extends BaseAlraRelActionBarActivity
        implements AddEmailDialog.AddEmailDialogListener,
        AddPhoneDialog.AddPhoneDialogListener,
        ChangePrimaryEmailDialog.ChangePrimaryEmailListener,
        ConfirmEmailDialog.ConfirmEmailListener,
        ConfirmPhoneDialog.ConfirmPhoneDialogListener,
        SelectLanguageDialog.SelectLanguageListener,
        SetOperatorDialog.SetOperatorDialogListener {

    /**
     * Passed to the deep link handler on resume to identify this screen as the link's origin.
     */
    private static final String TAG = "SettingsActivity";

    @BindView(R.id.settings_account_parent)
    LinearLayout accountSettingsParent;
    @BindView(R.id.settings_phone_numbers_container)
    LinearLayout mPhoneNumbersContainer;
    @BindView(R.id.progress_bar_wrapper)
    View mProgressBarWrapper;
    @BindView(R.id.settings_offers_container)
    LinearLayout mOffersContainer;
    @BindView(R.id.settings_activity_wrapper)
    LinearLayout mSettingsWrapper;
    @BindView(R.id.settings_offers)
    LinearLayout settingsOffers;
    @BindView(R.id.settings_add_phone)
    RelativeLayout addPhoneButton;
    @BindView(R.id.subscriptions)
    LinearLayout subscriptions;
    @BindView(R.id.send_sms_to_number)
    TextView sendSMSNotificationsTo;
    @BindView(R.id.settings_sms_notifications_switch)
    SwitchCompat smsNotificationsSwitch;
    @BindView(R.id.settings_show_hidden_offers_switch)
    SwitchCompat showHiddenOffersSwitch;
    @BindView(R.id.settings_language_text)
    TextView languageTextView;
    @BindView(R.id.settings_country_text)
    TextView countryTextView;
    @BindView(R.id.settings_currency_text)
    TextView currencyTextView;
    @BindView(R.id.kraken_version)
    TextView krakenVersionTextView;

    /**
     * Created lazily on the first resume from the application context and kept for later resumes;
     * SettingsHelper.refreshSettings receives it together with the phone numbers container.
     */
    LayoutInflater mInflater;
    /**
     * Fetched from the application on every resume, so it is null before the first resume;
     * onActivityPause depends on that order.
     */
    SettingsHelper settingsHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, which looks the bound ids up in it, and
        // binding must precede hideSettingsForEWallet, which reads the bound fields.
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        hideSettingsForEWallet();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();

        if(mInflater == null) {
            mInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        // Logs the screen name and counts a view event on each resume, not only on the first
        // display.
        AlraRelApplication.logToCrashlytics(getString(R.string.scr_settings));
        mAlraRelClient.count(getString(R.string.k2_settings), getString(R.string.k3_view));

        settingsHelper = mApplication.getSettingsHelper();
        // Gives the helper the switches, the offers section, the add-phone button, this activity
        // and the version text before the refresh below fills the screen.
        settingsHelper.setUpViews(showHiddenOffersSwitch, settingsOffers, addPhoneButton, smsNotificationsSwitch, this, krakenVersionTextView);
        refreshSettings();
        // Hands the intent that started this activity to the deep link handler on every resume,
        // after the views are set up.
        deepLinkingHelper.handleLink(getIntent(), TAG);
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        // Stops a refresh still running so it does not keep working on a paused screen;
        // settingsHelper was assigned in onActivityResume.
        settingsHelper.cancelSettingsRefresh();
    }

    /**
     * Single entry point for reloading. The helper receives the progress and content wrappers plus
     * every view it fills, including the SMS target text and switch. Every dialog callback that
     * reloads goes through here.
     */
    private void refreshSettings() {
        settingsHelper.refreshSettings(mProgressBarWrapper, mSettingsWrapper, this, mInflater, mPhoneNumbersContainer, languageTextView, countryTextView, currencyTextView, sendSMSNotificationsTo, smsNotificationsSwitch);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow closes this screen with finish instead of navigating to a
        // parent activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* ---------- Account section ----------- */

    // Add an email
    @Override
    public void onAddEmailComplete(DialogInterface dialog) {
        // Dismisses the dialog first, then reloads so the newly added email appears in the account
        // section.
        dialog.dismiss();
        refreshSettings();
    }

    @Override
    public void onAddEmailError(DialogInterface dialog) {
    }

    // Add a phone number
    @Override
    public void onAddPhoneComplete(DialogInterface dialog) {
        dialog.dismiss();
        refreshSettings();
    }

    @Override
    public void onAddPhoneError(DialogInterface dialog) {
    }

    @Override
    public void onConfirmEmailComplete(DialogInterface dialog) {
        dialog.dismiss();
        refreshSettings();
    }

    /**
     * On failure the dialog is dismissed and nothing is reloaded.
     */
    @Override
    public void onConfirmEmailError(DialogInterface dialog) {
        dialog.dismiss();
    }

    // Select a telephone operator dialog
    @Override
    public void onSetOperatorComplete(DialogInterface dialog) {
        // Dismisses the dialog, then reloads so the chosen operator is shown.
        dialog.dismiss();
        refreshSettings();
    }

    @Override
    public void onSetOperatorError(DialogInterface dialog) {
    }

    // Change the primary email
    @Override
    public void onChangePrimaryEmailComplete(DialogInterface dialog) {
        dialog.dismiss();
        refreshSettings();
    }

    @Override
    public void onChangePrimaryEmailError(DialogInterface dialog) {
    }

    // Select a language
    @Override
    public void onChangeLanguageComplete(DialogInterface dialog) {
        // refreshActionBar redraws the bar in the new language, and refreshSettings reloads the
        // language, country and currency texts.
        dialog.dismiss();
        refreshActionBar();
        refreshSettings();
    }

    @Override
    public void onChangeLanguageError(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Called only from onActivityCreate, so a change in e-wallet status is not reflected until the
     * activity is created again. setEnabled on the container affects the container view itself.
     */
    private void hideSettingsForEWallet() {
        if(mApplication.getEWalletHelper().isEWalletUser()) {
            mPhoneNumbersContainer.setEnabled(false);
            subscriptions.setVisibility(View.GONE);
            addPhoneButton.setVisibility(View.GONE);
            settingsOffers.setVisibility(View.GONE);
        }
    }

    /**
     * The resend and confirm-phone callbacks only dismiss their dialog and do not reload the
     * settings.
     */
    @Override
    public void onResendSmsComplete(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onResendSmsError(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirmPhoneComplete(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirmPhoneError(DialogInterface dialog) {
        dialog.dismiss();
    }
}
