/*
 * Binds the registration screen's views to the fields of a RegistrationActivity. inject looks up
 * each view by resource id in the given source, casts it to the field's widget type and stores it
 * on the target. reset sets the same sixteen fields back to null. The Finder hides what kind of
 * object the source is, and the quoted description names the field in the error raised when a view
 * is missing. inject therefore needs the layout to be in place already.
 */
package com.alrarel.app.activities.registration;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

public class RegistrationActivity$$ViewInjector {
  /**
   * Each findRequiredView throws if its id is absent, so a layout missing any of these ids fails
   * the injection instead of leaving a null field. Fields assigned before the failing lookup stay
   * set. A view of another class makes its cast throw ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.registration.RegistrationActivity target, Object source) {
    // One temporary is reused for every lookup, and each result is consumed by the assignment that
    // follows.
    View view;
    view = finder.findRequiredView(source, R.id.registration_known_device_warning, "field 'knownDeviceWarningText'");
    target.knownDeviceWarningText = (TextView) view;
    view = finder.findRequiredView(source, R.id.registration_password_input, "field 'passwordInput'");
    target.passwordInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.registration_show_password, "field 'showPasswordSwitch'");
    target.showPasswordSwitch = (SwitchCompat) view;
    view = finder.findRequiredView(source, R.id.registration_action_button, "field 'registrationButton'");
    target.registrationButton = (Button) view;
    view = finder.findRequiredView(source, R.id.registration_login_button, "field 'loginButton'");
    target.loginButton = (Button) view;
    view = finder.findRequiredView(source, R.id.registration_terms_and_conditions_button, "field 'termsAndConditionsButton'");
    target.termsAndConditionsButton = (Button) view;
    view = finder.findRequiredView(source, R.id.registration_phone_number_country_code_input, "field 'phoneNumberCountyCodeInput'");
    target.phoneNumberCountyCodeInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.registration_phone_number_input, "field 'phoneNumberInput'");
    target.phoneNumberInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.manual_referral_input, "field 'manualReferralInput'");
    target.manualReferralInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.registration_layout_overlay, "field 'registrationLayoutOverLay'");
    // The overlay and the button wrapper are declared as plain View, so they are assigned without
    // a cast.
    target.registrationLayoutOverLay = view;
    view = finder.findRequiredView(source, R.id.registration_scroll_view, "field 'registrationScrollView'");
    target.registrationScrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.registration_phone_number_explanation, "field 'explanationText'");
    target.explanationText = (TextView) view;
    view = finder.findRequiredView(source, R.id.registration_buttons_wrapper, "field 'registrationsButtonWrapper'");
    target.registrationsButtonWrapper = view;
    view = finder.findRequiredView(source, R.id.registration_password_container_s1, "field 'passwordContainerS1'");
    target.passwordContainerS1 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.registration_country_spinner, "field 'countrySpinner'");
    // The cast is to the raw KeyValueSpinner, so the field's CharSequence type argument is not
    // checked at runtime because of erasure.
    target.countrySpinner = (KeyValueSpinner) view;
    view = finder.findRequiredView(source, R.id.registration_language_spinner, "field 'languageSpinner'");
    target.languageSpinner = (KeyValueSpinner) view;
  }

  /**
   * Nulls every field that inject sets, so the activity stops referencing the views. The views
   * themselves are left untouched.
   */
  public static void reset(com.alrarel.app.activities.registration.RegistrationActivity target) {
    target.knownDeviceWarningText = null;
    target.passwordInput = null;
    target.showPasswordSwitch = null;
    target.registrationButton = null;
    target.loginButton = null;
    target.termsAndConditionsButton = null;
    target.phoneNumberCountyCodeInput = null;
    target.phoneNumberInput = null;
    target.manualReferralInput = null;
    target.registrationLayoutOverLay = null;
    target.registrationScrollView = null;
    target.explanationText = null;
    target.registrationsButtonWrapper = null;
    target.passwordContainerS1 = null;
    target.countrySpinner = null;
    target.languageSpinner = null;
  }
}
