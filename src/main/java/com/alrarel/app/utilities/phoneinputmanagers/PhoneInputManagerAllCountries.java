/*
 * Country spinner setup that lists every supported country. initCountrySpinner tints the spinner
 * and dialing-code field white, fills the spinner from the supported-country map and attaches the
 * base class's touch and selection handlers. resume restores a selection and the dialing code,
 * then returns that code.
 */
package com.alrarel.app.utilities.phoneinputmanagers;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.EditText;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.CountryLanguageMapper;
import com.alrarel.app.utilities.CountrySpinnerCallbackInterface;
import com.alrarel.app.utilities.ResourceHelper;
import com.alrarel.app.utilities.Strings;

import java.util.Locale;
import java.util.Map;

public class PhoneInputManagerAllCountries extends PhoneInputManager {

    public PhoneInputManagerAllCountries(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    @Override
    public void initCountrySpinner(KeyValueSpinner countrySpinner, Activity activity, CountrySpinnerCallbackInterface callbackInterface, EditText phoneNumberCountryCode) {
        // setup spinner background color
        Drawable spinnerDrawable = DrawableCompat.wrap(countrySpinner.getBackground());
        int white = ContextCompat.getColor(activity, R.color.white);
        // SRC_IN keeps the drawable's shape and alpha but paints it entirely white. The wrapped
        // drawable makes this work through the compat layer.
        spinnerDrawable.setColorFilter(white, PorterDuff.Mode.SRC_IN);

        Drawable countryCodeDrawable = DrawableCompat.wrap(phoneNumberCountryCode.getBackground());
        countryCodeDrawable.setColorFilter(white, PorterDuff.Mode.SRC_IN);

        Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(activity);
        // The adapter is built straight from the supported-country map, using the spinner's item
        // layout for the closed state and the dropdown layout set next.
        KeyValueSpinner.KeyValueAdapter<CharSequence> registrationCountriesAdapter = KeyValueSpinner.KeyValueAdapter.create(activity, registrationCountries, R.layout.ui_spinner_item);
        registrationCountriesAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        countrySpinner.setAdapter(registrationCountriesAdapter);

        countrySpinner.refresh();
        // Listeners are attached last, after the adapter is set and refreshed.
        attachSpinnerToCallBack(countrySpinner, activity, callbackInterface);
    }

    public String resume(KeyValueSpinner countrySpinner, AlraRelApplication alraRelApplication, EditText phoneNumberCountryCode, String country) {
        Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(alraRelApplication);
        // A blank country falls back to the locale manager's confirmation country, with null
        // turned into "".
        if (Strings.isBlank(country)) {
            country = Strings.nullToEmpty(alraRelApplication.getLocaleManager().getConfirmationCountry());
        }
        // The map lookup uses the upper-cased country. An unknown country passes null to
        // setSelection.
        countrySpinner.setSelection(registrationCountries.get(country.toUpperCase(Locale.ENGLISH)));
        // The dialing-code lookup gets the country as given, not upper-cased.
        String countryCode = ResourceHelper.getCountryCode(alraRelApplication, country);
        phoneNumberCountryCode.setVisibility(View.VISIBLE);
        phoneNumberCountryCode.setText(alraRelApplication.getString(R.string.plus_symbol_and_number, countryCode));
        // Returns the dialing code so the caller can reuse what was shown.
        return countryCode;
    }
}
