/*
 * Binds the five views of the confirmation screen to a RegistrationConfirmActivity's fields.
 * inject finds each view by id, casts it and assigns it, and reset sets the same five fields to
 * null. A missing id makes findRequiredView throw, with the quoted field name in the message.
 */
package com.alrarel.app.activities.registration;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;

public class RegistrationConfirmActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.registration.RegistrationConfirmActivity target, Object source) {
    View view;
    // The overlay field is a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.registration_confirm_layout_overlay, "field 'registrationConfirmLayoutOverLay'");
    target.registrationConfirmLayoutOverLay = view;
    view = finder.findRequiredView(source, R.id.registration_confirm_code_input, "field 'registrationConfirmCodeTextView'");
    // The code input is cast to EditText, matching the field's declared type despite its name.
    target.registrationConfirmCodeTextView = (EditText) view;
    view = finder.findRequiredView(source, R.id.new_registration_confirm_info, "field 'registrationConfirmInfo'");
    target.registrationConfirmInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.registration_confirm_action_button, "field 'registrationConfirmButton'");
    target.registrationConfirmButton = (Button) view;
    view = finder.findRequiredView(source, R.id.registration_confirm_scroll_view, "field 'registrationConfirmScrollView'");
    target.registrationConfirmScrollView = (ScrollView) view;
  }

  public static void reset(com.alrarel.app.activities.registration.RegistrationConfirmActivity target) {
    target.registrationConfirmLayoutOverLay = null;
    target.registrationConfirmCodeTextView = null;
    target.registrationConfirmInfo = null;
    target.registrationConfirmButton = null;
    target.registrationConfirmScrollView = null;
  }
}
