/*
 * Serves as a base for registration screens. It keeps the current activity, moves to the splash or
 * registration screen, reads stored confirmation numbers, toggles a progress overlay, counts
 * registration funnel events and gathers telephony details. setUp must run before navigation or
 * funnel counting, because those use the activity and knownDeviceHelper it assigns. The int funnel
 * overloads resolve resource ids to strings and all end in the four-string overload, which sends
 * one count through the inherited client.
 */
package com.alrarel.app.utilities.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.activities.registration.RegistrationActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.knowndevices.KnownDeviceHelper;
import com.alrarel.app.utilities.BaseHelper;

import java.util.Map;

public class BaseRegistrationHelper extends BaseHelper {

    /**
     * This field is not assigned in this class, so it must be set before showProgressActivity or
     * hideProgressActivity runs, since both dereference it.
     */
    View registrationLayoutOverLay;
    protected BaseAlraRelActivity activity;
    protected KnownDeviceHelper knownDeviceHelper;

    public BaseRegistrationHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void setUp(BaseAlraRelActivity activity) {
        this.activity = activity;
        // This is read from the application at setUp time. countRegFlowFunnelEvent depends on it,
        // so it fails if setUp has not run.
        this.knownDeviceHelper = alraRelApplication.getKnownDeviceHelper();
    }

    protected void sendToSplash() {
        Intent intent = new Intent(this.activity, SplashActivity.class);
        // Finishing right after starting the new screen drops the current one from the back stack,
        // so back does not return to it.
        activity.startActivity(intent);
        activity.finish();
    }

    protected void sendToRegistration() {
        Intent intent = new Intent(this.activity, RegistrationActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public String getConfirmationPhoneNumber() {
        return sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER, "");
    }

    public String getFormattedConfirmationPhoneNumber() {
        return sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER_FORMATTED, "");
    }

    public void showProgressActivity() {
        registrationLayoutOverLay.setVisibility(View.VISIBLE);
    }

    public void hideProgressActivity() {
        registrationLayoutOverLay.setVisibility(View.GONE);
    }

    /*
        Count k2 funnel events related to a registration flow.
        All can pass in an int (a resource id) instead of a string.  The int is expected to resolve to a string that is
        used in the event.

        key 2 - constant, registration flow tracking id (i.e. "same_phone_number_registration_flow")
        key 3 - constant, sends an argument of the gid string identifier of the registration function we are in (ex. "same_phone_number_registration_form")
        key 4 - variable, user status (i.e. PROMPT_OPT_IN_ID / PROMPT_OPT_OUT_ID)
        key 5 - variable, device carrier name
        key 6 - variable, reg flow variation (i.e. simple_registration_flow, same_carrier_registration_flow)
     */
    public void countRegFlowFunnelEvent(int key4Id) {
        // The device's flow tracking id becomes key 3 and the given id becomes key 4, while keys 5
        // and 6 are sent empty.
        countRegFunnnelEvent(knownDeviceHelper.getFlowTrackingKeyId(), key4Id);
    }

    public void countRegFunnnelEvent(int key3Id) {
        // Missing keys are filled with empty strings, so every overload sends the same shape. For
        // example, countRegFunnnelEvent(a, b) sends the funnel name, getString(a), getString(b),
        // "" and "".
        countRegFunnnelEvent(getString(key3Id), "", "", "");
    }

    public void countRegFunnnelEvent(int key3Id, int key4Id) {
        countRegFunnnelEvent(getString(key3Id), getString(key4Id), "", "");
    }

    public void countRegFunnnelEvent(int key3Id, int key4Id, int key5Id) {
        countRegFunnnelEvent(getString(key3Id), getString(key4Id), getString(key5Id), "");
    }

    public void countRegFunnnelEvent(int key3Id, int key4Id, int key5Id, int key6Id) {
        countRegFunnnelEvent(getString(key3Id), getString(key4Id), getString(key5Id), getString(key6Id));
    }

    public void countRegFunnnelEvent(String key3, String key4, String key5, String key6) {
        // The first argument is the fixed funnel event name from resources, followed by the four
        // keys in order.
        client.count(getString(R.string.k2_registration_funnel), key3, key4, key5, key6);
    }

    public Map<String, Object> getDevicePhoneData() {
        TelephonyManager tm = (TelephonyManager) alraRelApplication.getSystemService(Context.TELEPHONY_SERVICE);

        Map<String, Object> retVals = Maps.newHashMap();

        // A SecurityException from any getter, such as when the app lacks a phone permission that
        // getter needs, silently stops collection there. The map then keeps only the entries added
        // before it.
        try {
            retVals.put("network_operator", tm.getNetworkOperator());
            retVals.put("network_operator_name", tm.getNetworkOperatorName());
            retVals.put("sim_operator", tm.getSimOperator());
            retVals.put("sim_operator_name", tm.getSimOperatorName());
            retVals.put("sim_serial_number", tm.getSimSerialNumber());
            retVals.put("subscriber_id", tm.getSubscriberId());
            retVals.put("phone_type", tm.getPhoneType());
            retVals.put("network_type", tm.getNetworkType());
            retVals.put("sim_state", tm.getSimState());
            retVals.put("phone_number", tm.getLine1Number());

            // getPhoneCount exists only from API 23, so older devices get no phone_count entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                retVals.put("phone_count", tm.getPhoneCount());
            }
        } catch (SecurityException e) {
        }

        return retVals;
    }
}
