/*
 * Sets up a phone-number form with a country spinner and a calling-code field. initCountrySpinner
 * tints both backgrounds white, fills and sorts the spinner from the supported countries, hides
 * the keyboard on touch and passes each choice to the callback as an upper-case key. The prefill
 * methods put either the device's line number or a given number into the input and send
 * registration-funnel counts only when isRegistration is true. resume and
 * setPhoneNumberCountryCode show the calling code with a leading "+"; resume also selects a
 * country, falling back to the confirmation country.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.Map;

public class PhoneInputManager extends BaseHelper {

    public PhoneInputManager(AlraRelApplication alraRelApplication){
        super(alraRelApplication);
    }

    public void initCountrySpinner(KeyValueSpinner countrySpinner, final Activity activity, final CountrySpinnerCallbackInterface callbackInterface, EditText phoneNumberCountryCode) {
        // Wrapping the backgrounds lets the white SRC_IN filter tint them.
        final Drawable countrySpinnerDrawable = DrawableCompat.wrap(countrySpinner.getBackground());
        countrySpinnerDrawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_IN);
        final Drawable phoneNumberCountryCodeDrawable = DrawableCompat.wrap(phoneNumberCountryCode.getBackground());
        phoneNumberCountryCodeDrawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_IN);
        final Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(activity);
        final KeyValueSpinner.Adapter<CharSequence> registrationCountriesAdapter = KeyValueSpinner.Adapter.createFromMap(activity, registrationCountries, R.layout.ui_spinner_item);
        registrationCountriesAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        countrySpinner.setAdapter(registrationCountriesAdapter);
        // The spinner is sorted after its adapter is set, so the sort applies to the supported
        // countries.
        countrySpinner.sort();

        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard(activity);
                // Returning false leaves the touch unconsumed, so the spinner still opens after
                // the keyboard is hidden.
                return false;
            }
        });

        countrySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The callback receives the upper-cased key, or null when the selected key
                        // is null or empty.
                        String country = getSelectedCountry((KeyValueSpinner)parent);
                        callbackInterface.handleCountrySelection(country);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                }
        );
    }
    /**
     * Reads the device line number and passes it on with the read-device-phone source. If the
     * number is missing, only a registration flow counts it as unavailable. A SecurityException
     * leaves the input untouched.
     */
    public void prefillPhoneNumber(String countryCode, Activity activity, EditText phoneNumberInput, boolean isRegistration) {
        TelephonyManager tMgr =(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String devicePhoneNumber =  tMgr.getLine1Number();
            if (!Strings.isNullOrEmpty(devicePhoneNumber)) {
                prefillPhoneNumber(countryCode, devicePhoneNumber, R.string.k4_read_device_phone, phoneNumberInput, isRegistration);
            } else if (isRegistration){
                alraRelApplication.getAlraRelClient().count(getString(R.string.k2_registration_funnel),getString(R.string.k3_device_phone_unavailable));
            }
        } catch (SecurityException e) {
            // no permission to read the phone number; the user enters it manually
        }

    }


    /**
     * A null or empty number becomes "", so setText always gets a non-null string. For a
     * registration with country code "12" and number "125550", both the starts-with-country-code
     * count and the prefill count are sent, each tagged with prefillSourceId. With an empty
     * number, neither is sent and the field is cleared.
     */
    public void prefillPhoneNumber(String countryCode, String phoneNumber, int prefillSourceId, EditText phoneNumberInput, boolean isRegistration){
        setEditTextColors(phoneNumberInput, true);
        if (!Strings.isNullOrEmpty(phoneNumber)) {
            // count numbers that start with the country code
            if((!Strings.isNullOrEmpty(countryCode) && phoneNumber.startsWith(countryCode))){
                if(isRegistration) {
                    alraRelApplication.getAlraRelClient().count(
                            getString(R.string.k2_registration_funnel),
                            getString(R.string.k3_device_phone_starts_with_country_code),
                            getString(prefillSourceId));
                }
            }
        }else{
            phoneNumber = "";
        }
        if(!Strings.isNullOrEmpty(phoneNumber) && isRegistration) {
            alraRelApplication.getAlraRelClient().count(
                    getString(R.string.k2_registration_funnel), getString(R.string.k3_prefill_phone),
                    getString(prefillSourceId));
        }
        phoneNumberInput.setText(phoneNumber);
    }

    public String getSelectedCountry(KeyValueSpinner countrySpinner) {
        // The selected item is cast to a KeyValueSpinner.Pair, so the adapter must hold Pair
        // items.
        final String key = (String) ((KeyValueSpinner.Pair)countrySpinner.getSelectedItem()).getKey();
        if(!Strings.isNullOrEmpty(key)) {
            return key.toUpperCase();
        }
        return null;
    }
    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * It selects a country, shows its calling code and returns that code without the "+". When
     * myCountry is null or empty, the confirmation country is used.
     */
    public String resume(KeyValueSpinner countrySpinner, AlraRelApplication alraRelApplication, EditText phoneNumberCountryCode, String myCountry) {
        final Map<String, String> registrationCountries = CountryLanguageMapper.getSupportedCountries(alraRelApplication);
        if (Strings.isNullOrEmpty(myCountry)) {
            // nullToEmpty keeps the later toUpperCase call from receiving null when no
            // confirmation country is set.
            myCountry = Strings.nullToEmpty(alraRelApplication.getLocaleManager().getConfirmationCountry());
        }
        // The spinner position comes from the supported-countries map, looked up by the
        // upper-cased country.
        countrySpinner.setSelection(registrationCountries.get(myCountry
                .toUpperCase()));
        String countryCode = ResourceHelper.getCountryCode(alraRelApplication, myCountry);
        phoneNumberCountryCode.setVisibility(View.VISIBLE);
        phoneNumberCountryCode.setText("+" + countryCode);
        return countryCode;
    }
    public void setPhoneNumberCountryCode(String country, EditText phoneNumberCountryCode, Activity activity){
        String countryCode = ResourceHelper.getCountryCode(activity, country);
        phoneNumberCountryCode.setVisibility(View.VISIBLE);
        phoneNumberCountryCode.setText("+" + countryCode);
    }


}
