/*
 * Builds the phone-number step of the flow. initViews binds the views, then wires the clear
 * button, the input listeners, the optional country and language spinners and the disclaimer, and
 * sets the localized texts. The fragment is the item-selected listener for both spinners. A
 * country pick is stored through CountryHelper, updates the dialing-code prefix and rebuilds the
 * language list, and the phone field is enabled only while a country is stored. The package's
 * small listener classes call back into phoneInput, updateClearButton and notifyStepChanged, and
 * getPhoneNumber joins the stored dialing code with the typed text.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.core.LanguageHelper;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.DisplayPreferences;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnterPhoneNumberFragment extends BaseStepFragment implements AdapterView.OnItemSelectedListener {
    private static final String TAG = EnterPhoneNumberFragment.class.getSimpleName();

    private TextView heading;
    private TextView subheading;
    /**
     * ClearClickListener reads this field directly. It stays null until initViews binds the views.
     */
    protected EditText phoneInput;
    protected EditText countryCodeView;
    private ImageView clearButton;
    private View disclaimerCard;
    private TextView disclaimerHeading;
    private TextView disclaimerText;
    private TextView disclaimerAction;

    private View countrySelectLayout;
    private KeyValueSpinner countrySpinner;

    private View languageSelectLayout;
    private KeyValueSpinner languageSpinner;

    /**
     * Keeps a number that was set before the views existed, so setupInputListeners can copy it
     * into the field once the field is bound.
     */
    private String pendingPhoneNumber = null;

    private void bindViews(View view) {
        heading = (TextView) view.findViewById(R.id.login_phone_number_heading);
        subheading = (TextView) view.findViewById(R.id.login_phone_number_subheading);
        phoneInput = (EditText) view.findViewById(R.id.login_phone_number_input);
        countryCodeView = (EditText) view.findViewById(R.id.login_phone_number_country_code);
        clearButton = (ImageView) view.findViewById(R.id.login_phone_number_clear);
        countrySelectLayout = view.findViewById(R.id.login_phone_number_country_select_layout);
        countrySpinner = (KeyValueSpinner) view.findViewById(R.id.login_phone_number_country_select_spinner);
        languageSelectLayout = view.findViewById(R.id.login_phone_number_language_select_layout);
        languageSpinner = (KeyValueSpinner) view.findViewById(R.id.login_phone_number_language_select_spinner);
        disclaimerCard = view.findViewById(R.id.login_disclaimer_card);
        disclaimerHeading = (TextView) view.findViewById(R.id.login_disclaimer_heading);
        disclaimerText = (TextView) view.findViewById(R.id.login_disclaimer_text);
        disclaimerAction = (TextView) view.findViewById(R.id.login_disclaimer_action);
    }

    @Override
    public void initViews(View view, Bundle arguments) {
        // bindViews must run first because every later step dereferences the bound views.
        // updateTexts runs last and repopulates the spinners after their listeners are attached.
        bindViews(view);
        setupClearButton();
        setupInputListeners();
        setupCountrySelect();
        setupLanguageSelect();
        showDisclaimer();
        updateTexts();
    }

    @Override
    public void onResume() {
        super.onResume();

        // focus the phone input and show the keyboard after a short delay
        WeakReference<EditText> wrapper = new WeakReference<>(phoneInput);
        // The runnable runs 100 ms later on this thread's looper. The field is passed weakly, so a
        // view released in the meantime is skipped.
        new Handler().postDelayed(new FocusInputRunnable(this, wrapper), 100);
    }

    private void setupCountrySelect() {
        Context context = getContext();
        if (context != null) {
            updateCountryCodeHint();

            // With country selection off, the spinner row is hidden and the phone field keeps its
            // layout enabled state. The dialing-code prefix still shows whatever code
            // CountryHelper returns.
            if (CountryHelper.isCountrySelectionEnabled(context) == false) {
                countrySelectLayout.setVisibility(View.GONE);
            } else {
                populateCountrySpinner(context);
                countrySpinner.setOnItemSelectedListener(this);
                countrySelectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupLanguageSelect() {
        Context context = getContext();
        // Languages are offered only when country selection is also enabled, because the language
        // list is looked up for the stored country.
        if (context != null &&
            CountryHelper.isLanguageSelectionEnabled(context) &&
            CountryHelper.isCountrySelectionEnabled(context)) {

            languageSpinner.setOnItemSelectedListener(this);
            populateLanguageSpinner(context);
        }
    }

    private void showDisclaimer() {
        Context context = getContext();
        if (context != null && DisplayPreferences.isDisclaimerEnabled(context)) {
            disclaimerCard.setVisibility(View.VISIBLE);

            String url = context.getString(R.string.ew_login_disclaimer_url);
            // With a blank URL the card still shows, but the action text gets no click handler.
            if (FormatUtils.isBlank(url) == false) {
                setupDisclaimerLink(url);
            }
        }
    }

    private void setupDisclaimerLink(String url) {
        disclaimerAction.setOnClickListener(new DisclaimerClickListener(this, url));
    }

    /**
     * Fills the spinner with a prompt row under the empty key followed by countries sorted by
     * name. It restores the stored country and leaves the phone field disabled until a country is
     * stored.
     */
    private void populateCountrySpinner(Context context) {
        Map<String, String> options = CountryHelper.getCountries(context);
        String selectOption = context.getString(R.string.select_country);
        options = buildSortedOptions(options, selectOption);

        KeyValueSpinner.Adapter adapter = KeyValueSpinner.Adapter.create(context, options, R.layout.ewallet_ui_spinner_item);
        adapter.load();
        countrySpinner.setAdapter(adapter);

        String selectedCountry = CountryHelper.getSelectedCountry(context);
        if (FormatUtils.isBlank(selectedCountry) == false) {
            countrySpinner.setSelectionByKey(selectedCountry);
            phoneInput.setEnabled(true);
        } else {
            phoneInput.setEnabled(false);
        }
    }

    /**
     * The language row is shown only when the stored country has more than one language and is
     * hidden when it has one or none. With language selection off or no stored country, nothing
     * changes.
     */
    private void populateLanguageSpinner(Context context) {
        if (CountryHelper.isLanguageSelectionEnabled(context) == false) {
            return;
        }

        String selectedCountry = CountryHelper.getSelectedCountry(context);
        if (FormatUtils.isBlank(selectedCountry)) {
            return;
        }

        Map<String, String> options = LanguageHelper.getLanguages(context, selectedCountry);
        if (options.size() > 1) {
            String selectOption = context.getString(R.string.select_language);
            options = buildSortedOptions(options, selectOption);

            KeyValueSpinner.Adapter adapter = KeyValueSpinner.Adapter.create(context, options, R.layout.ewallet_ui_spinner_item);
            adapter.load();
            languageSpinner.setAdapter(adapter);

            languageSelectLayout.setVisibility(View.VISIBLE);

            String selectedLang = CountryHelper.getSelectedLanguage(context);
            if (FormatUtils.isBlank(selectedLang) == false) {
                languageSpinner.setSelectionByKey(selectedLang);
            }
        } else {
            languageSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new insertion-ordered map with the prompt first under the empty key, followed by
     * the entries sorted by display value. For example, {de=Germany, at=Austria} with prompt
     * Select gives ""=Select, at=Austria, de=Germany. An input entry with an empty key replaces
     * the prompt's value but keeps the first position.
     */
    private static Map<String, String> buildSortedOptions(Map<String, String> options, String selectOption) {
        List<Map.Entry<String, String>> sortedOptions = new LinkedList<>(options.entrySet());
        Collections.sort(sortedOptions, new KeyValueEntryComparator());

        options = new LinkedHashMap<>();
        options.put("", selectOption);

        for (Map.Entry<String, String> entry : sortedOptions) {
            options.put(entry.getKey(), entry.getValue());
        }

        return options;
    }

    /**
     * The button is visible only while the field holds text that FormatUtils.isBlank does not
     * count as blank.
     */
    void updateClearButton() {
        Editable content = phoneInput.getText();
        if (content == null || FormatUtils.isBlank(content.toString())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupClearButton() {
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearClickListener(this));
    }

    /**
     * Can be called before or after the views are bound. The value is always kept, and it is
     * written into the field at once only if the field exists.
     */
    public void setPendingPhoneNumber(String phone) {
        pendingPhoneNumber = phone;

        if (phoneInput != null) {
            phoneInput.setText(phone);
        }
    }

    private void setupInputListeners() {
        phoneInput.setOnEditorActionListener(new EditorActionListener(this));
        phoneInput.addTextChangedListener(new InputTextWatcher(this));

        // Because the text is set after the watcher is added, the watcher is notified of the
        // pending number.
        if (FormatUtils.isBlank(pendingPhoneNumber) == false) {
            phoneInput.setText(pendingPhoneNumber);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ewallet_fragment_enter_phone_number;
    }

    public int getNextLabelResId() {
        return R.string.next;
    }

    @Override
    public Step getStep() {
        return Step.ENTER_NUMBER;
    }

    /**
     * Returns null before the views are bound. Otherwise the stored dialing code is prefixed to
     * the typed text, so code 91 and typed "98765" form "9198765" before stripNonNumeric is
     * applied.
     */
    public String getPhoneNumber() {
        if (phoneInput == null) {
           return null;
        }

        String phone = "";
        Editable content = phoneInput.getText();
        if (content != null) {
            phone = content.toString();
        }

        Context context = getContext();
        phone = CountryHelper.getPhoneCode(context) + phone;
        phone = FormatUtils.stripNonNumeric(phone);
        return phone;
    }

    private void onCountrySelected() {
        // Picking the prompt row yields its empty key, and that empty key is what gets stored.
        String selectedCountry = (String) countrySpinner.getKey();
        Log.i(TAG, "Setting country to " + selectedCountry);

        CountryHelper.setSelectedCountry(getContext(), selectedCountry);
        updateCountryCodeHint();
        // Applies whatever the language spinner holds at this moment. onItemSelected rebuilds that
        // spinner only after this call.
        onLanguageSelected();
    }

    private void onLanguageSelected() {
        String selectedLanguage = (String) languageSpinner.getKey();

        Context context = getContext();
        String currentLanguage = CountryHelper.getSelectedLanguage(context);

        // A blank key (the prompt row) or the already stored language returns early, so neither
        // triggers a language change or a listener callback.
        if (FormatUtils.isBlank(selectedLanguage) ||
            selectedLanguage.equals(currentLanguage)) {

            return;
        }

        Log.i(TAG, "Setting language to " + selectedLanguage);

        // The activity is passed on as the listener only if its class implements
        // CountryHelper.CountryListener. Otherwise null is passed.
        Class<?> activityClass = getActivity().getClass();
        boolean isLanguageListener = CountryHelper.CountryListener.class.isAssignableFrom(activityClass);
        CountryHelper.CountryListener listener = (isLanguageListener) ? (CountryHelper.CountryListener) getActivity() : null;

        CountryHelper.setSelectedLanguage(context, selectedLanguage, listener);
    }

    /**
     * Shows the stored code with a plus sign, so code 44 becomes "+44". A blank code clears and
     * hides the prefix.
     */
    private void updateCountryCodeHint() {
        String phoneCode = CountryHelper.getPhoneCode(getContext());

        if (FormatUtils.isBlank(phoneCode)) {
            countryCodeView.setText("");
            countryCodeView.setVisibility(View.GONE);
        } else {
            String label = String.format(Locale.ENGLISH, "+%s", phoneCode);
            countryCodeView.setText(label);
            countryCodeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so the parent is matched by identity.
        if (parent == countrySpinner) {
            onCountrySelected();
            populateLanguageSpinner(getContext());

            // Choosing the prompt row leaves a blank stored country, which disables the phone
            // field again.
            boolean enabled = !FormatUtils.isBlank(CountryHelper.getSelectedCountry(getContext()));
            phoneInput.setEnabled(enabled);
        } else if (parent == languageSpinner) {
            onLanguageSelected();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {

    }

    /**
     * Re-reads every visible string from the context's resources. With country selection on, it
     * also rebuilds both spinners so their prompt rows are re-read as well.
     */
    public void updateTexts() {
        Context context = getContext();
        if (context != null) {
            heading.setText(context.getString(R.string.enter_mobile_number));
            subheading.setText(context.getString(R.string.need_to_verify_mobile_number));
            phoneInput.setHint(context.getString(R.string.add_mobile_number));

            disclaimerHeading.setText(context.getString(R.string.ew_login_disclaimer_heading));
            disclaimerText.setText(context.getString(R.string.ew_login_disclaimer_text));
            disclaimerAction.setText(context.getString(R.string.ew_login_disclaimer_action));

            if (CountryHelper.isCountrySelectionEnabled(context)) {
                populateCountrySpinner(context);
                populateLanguageSpinner(context);
            }
        }
    }


}
