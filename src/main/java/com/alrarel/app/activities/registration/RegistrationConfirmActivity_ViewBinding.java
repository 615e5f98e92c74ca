/*
 * Binds the five views of the registration confirmation screen into a RegistrationConfirmActivity
 * and clears them again. The constructor resolves each id from the source through the Finder.
 * unbind nulls the same fields and then the stored target, so a later call throws
 * IllegalStateException.
 */
package com.alrarel.app.activities.registration;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class RegistrationConfirmActivity_ViewBinding<T extends RegistrationConfirmActivity> implements Unbinder {
  protected T target;

  public RegistrationConfirmActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Typed as a plain View since no class is given; the other four lookups also check the view's
    // class. Any missing id ends binding with the Finder's required-view error naming the quoted
    // field.
    target.registrationConfirmLayoutOverLay = finder.findRequiredView(source, R.id.registration_confirm_layout_overlay, "field 'registrationConfirmLayoutOverLay'");
    target.registrationConfirmCodeTextView = finder.findRequiredViewAsType(source, R.id.registration_confirm_code_input, "field 'registrationConfirmCodeTextView'", EditText.class);
    target.registrationConfirmInfo = finder.findRequiredViewAsType(source, R.id.new_registration_confirm_info, "field 'registrationConfirmInfo'", TextView.class);
    target.registrationConfirmButton = finder.findRequiredViewAsType(source, R.id.registration_confirm_action_button, "field 'registrationConfirmButton'", Button.class);
    target.registrationConfirmScrollView = finder.findRequiredViewAsType(source, R.id.registration_confirm_scroll_view, "field 'registrationConfirmScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Mirrors the constructor's assignments so the activity keeps no view references after
    // unbinding.
    target.registrationConfirmLayoutOverLay = null;
    target.registrationConfirmCodeTextView = null;
    target.registrationConfirmInfo = null;
    target.registrationConfirmButton = null;
    target.registrationConfirmScrollView = null;

    this.target = null;
  }
}
