/*
 * Shared phone-number entry logic: it prefills the number field from the device's line number when
 * permissions allow, wires a country spinner and shows that country's dialing code. Subclasses
 * supply initCountrySpinner, which is expected to use attachSpinnerToCallBack. That method hides
 * the keyboard when the spinner is touched and passes each selection to the caller's callback as
 * an upper-cased country, or null. In registration mode, prefill outcomes are reported as
 * registration-funnel counts through the app client, tagged with the OS release and SDK level.
 */
package com.alrarel.app.utilities.phoneinputmanagers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.CountrySpinnerCallbackInterface;
import com.alrarel.app.utilities.ResourceHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.permissions.PermissionsHelper;

import java.util.Locale;

public abstract class PhoneInputManager extends BaseHelper {
    public PhoneInputManager(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    /**
     * Either READ_PHONE_STATE or READ_SMS is treated as enough to try reading the line number.
     */
    private boolean hasReadPhoneNumberPermission(Activity activity) {
        boolean hasReadPhone = PermissionsHelper.hasPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean hasReadSMS = PermissionsHelper.hasPermission(activity.getApplicationContext(), Manifest.permission.READ_SMS);
        return (hasReadPhone || hasReadSMS);
    }

    /**
     * reasonId starts as the not-on-SIM reason, which stays when the read works but returns blank.
     * A SecurityException or a missing permission replaces it.
     */
    public void prefillPhoneNumber(String countryCode, Activity activity, EditText phoneNumberInput, boolean isRegistration) {
        String devicePhoneNumber = null;
        int reasonId = R.string.k4_not_on_sim;
        if (hasReadPhoneNumberPermission(activity)) {
            try {
                TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                devicePhoneNumber = tMgr.getLine1Number();
            } catch (SecurityException e) { reasonId = R.string.k4_security_exception; }
        } else reasonId = R.string.k4_missing_permission;

        // A non-blank number is handed on, tagged as read from the device. Otherwise the field is
        // left untouched, and only registration mode counts the failure with its reason. Example:
        // permission held but an empty number read, so the not-on-SIM reason is counted.
        if (!Strings.isBlank(devicePhoneNumber)) {
            prefillPhoneNumber(countryCode, devicePhoneNumber, R.string.k4_read_device_phone, phoneNumberInput, isRegistration);
        } else if (isRegistration) {
            alraRelApplication.getAlraRelClient().count(
                    getString(R.string.k2_registration_funnel), getString(R.string.k3_device_phone_unavailable), getString(reasonId), Strings.nullToEmpty(Build.VERSION.RELEASE), Integer.toString(Build.VERSION.SDK_INT));
        }
    }

    public void prefillPhoneNumber(String countryCode, String phoneNumber, int prefillSourceId, EditText phoneNumberInput, boolean isRegistration) {
        // Colors are reset before any early outcome, so they change even when the number is blank.
        setEditTextColors(phoneNumberInput, true);
        if (!Strings.isBlank(phoneNumber)) {

            // Only counted. The number is not stripped: with code "44" and number "447…", the
            // field still receives "447…".
            if (!Strings.isBlank(countryCode) && phoneNumber.startsWith(countryCode) && isRegistration) {
                alraRelApplication.getAlraRelClient().count(
                        getString(R.string.k2_registration_funnel), getString(R.string.k3_device_phone_starts_with_country_code), getString(prefillSourceId), Strings.nullToEmpty(Build.VERSION.RELEASE), Integer.toString(Build.VERSION.SDK_INT));
            }
        } else phoneNumber = "";

        // A blank input became "" above, so it clears the field and is not counted.
        if (!Strings.isBlank(phoneNumber) && isRegistration) {
            alraRelApplication.getAlraRelClient().count(
                    getString(R.string.k2_registration_funnel), getString(R.string.k3_prefill_phone), getString(prefillSourceId), Strings.nullToEmpty(Build.VERSION.RELEASE), Integer.toString(Build.VERSION.SDK_INT));

        }
        phoneNumberInput.setText(phoneNumber);
    }

    public abstract void initCountrySpinner(KeyValueSpinner countrySpinner, Activity activity, CountrySpinnerCallbackInterface callbackInterface, EditText phoneNumberCountryCode);

    public String getSelectedCountry(KeyValueSpinner spinner) {
        // The selected key is the country's ISO code, a String. The result is
        // upper-cased, or null when blank.
        String selectedCountry = (String) spinner.getKey();
        // Locale.ENGLISH keeps upper-casing of the code independent of the device locale.
        return !Strings.isBlank(selectedCountry) ? selectedCountry.toUpperCase(Locale.ENGLISH) : null;
    }

    public void hideSoftKeyboard(Activity activity) {
        // With nothing focused there is no window token to use, so the keyboard is left alone.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes the code field visible and shows the country's dialing code with a plus sign.
     */
    public void setPhoneNumberCountryCode(String country, EditText phoneNumberCountryCode, Activity activity) {
        String countryCode = ResourceHelper.getCountryCode(activity, country);
        phoneNumberCountryCode.setVisibility(View.VISIBLE);
        phoneNumberCountryCode.setText(activity.getString(R.string.plus_symbol_and_number, countryCode));
    }

    public void attachSpinnerToCallBack(KeyValueSpinner countrySpinner, final Activity activity, final CountrySpinnerCallbackInterface callbackInterface) {
        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard(activity);
                // Returning false leaves the touch unconsumed, so the spinner still opens after
                // the keyboard is hidden.
                return false;
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The country may be null when the selected key is blank, and the callback must
                // accept that.
                String country = getSelectedCountry((KeyValueSpinner) parent);
                callbackInterface.handleCountrySelection(country);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
