/*
 * Fills a RegistrationActivity's view fields from a layout source and later clears them. The
 * constructor looks up every view by resource id through the Finder and assigns it straight to the
 * matching activity field, so binding must happen after the layout exists. unbind reverses this
 * one field at a time. The target reference is the binding's only state: it is set once in the
 * constructor and nulled at the end of unbind, which makes a second unbind call fail.
 */
package com.alrarel.app.activities.registration;

import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

public class RegistrationActivity_ViewBinding<T extends RegistrationActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; null once unbind has run.
   */
  protected T target;

  /**
   * Every lookup is required, so a missing id stops binding at that line, and the quoted field
   * name is the description the Finder reports for that failure. The AsType variants also check
   * the view's class.
   */
  public RegistrationActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.knownDeviceWarningText = finder.findRequiredViewAsType(source, R.id.registration_known_device_warning, "field 'knownDeviceWarningText'", TextView.class);
    target.passwordInput = finder.findRequiredViewAsType(source, R.id.registration_password_input, "field 'passwordInput'", EditText.class);
    target.showPasswordSwitch = finder.findRequiredViewAsType(source, R.id.registration_show_password, "field 'showPasswordSwitch'", SwitchCompat.class);
    target.registrationButton = finder.findRequiredViewAsType(source, R.id.registration_action_button, "field 'registrationButton'", Button.class);
    target.loginButton = finder.findRequiredViewAsType(source, R.id.registration_login_button, "field 'loginButton'", Button.class);
    target.termsAndConditionsButton = finder.findRequiredViewAsType(source, R.id.registration_terms_and_conditions_button, "field 'termsAndConditionsButton'", Button.class);
    target.phoneNumberCountyCodeInput = finder.findRequiredViewAsType(source, R.id.registration_phone_number_country_code_input, "field 'phoneNumberCountyCodeInput'", EditText.class);
    target.phoneNumberInput = finder.findRequiredViewAsType(source, R.id.registration_phone_number_input, "field 'phoneNumberInput'", EditText.class);
    target.manualReferralInput = finder.findRequiredViewAsType(source, R.id.manual_referral_input, "field 'manualReferralInput'", EditText.class);
    // Looked up without a type, so this field receives a plain View; the same holds for the button
    // wrapper below.
    target.registrationLayoutOverLay = finder.findRequiredView(source, R.id.registration_layout_overlay, "field 'registrationLayoutOverLay'");
    target.registrationScrollView = finder.findRequiredViewAsType(source, R.id.registration_scroll_view, "field 'registrationScrollView'", ScrollView.class);
    target.registrationsButtonWrapper = finder.findRequiredView(source, R.id.registration_buttons_wrapper, "field 'registrationsButtonWrapper'");
    target.passwordContainerS1 = finder.findRequiredViewAsType(source, R.id.registration_password_container_s1, "field 'passwordContainerS1'", LinearLayout.class);
    target.countrySpinner = finder.findRequiredViewAsType(source, R.id.registration_country_spinner, "field 'countrySpinner'", KeyValueSpinner.class);
    target.languageSpinner = finder.findRequiredViewAsType(source, R.id.registration_language_spinner, "field 'languageSpinner'", KeyValueSpinner.class);
    target.explanationText = finder.findRequiredViewAsType(source, R.id.registration_phone_number_explanation, "field 'explanationText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the first call nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every bound field so the activity holds no view references after unbinding, mirroring
    // the constructor's assignments one for one.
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
    target.registrationsButtonWrapper = null;
    target.passwordContainerS1 = null;
    target.countrySpinner = null;
    target.languageSpinner = null;
    target.explanationText = null;

    // Cleared last, which is what makes the check above reject repeated calls.
    this.target = null;
  }
}
