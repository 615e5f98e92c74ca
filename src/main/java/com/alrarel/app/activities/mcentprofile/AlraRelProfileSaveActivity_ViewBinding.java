package com.alrarel.app.activities.mcentprofile;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

public class AlraRelProfileSaveActivity_ViewBinding<T extends AlraRelProfileSaveActivity> implements Unbinder {
  protected T target;

  public AlraRelProfileSaveActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.progress_bar_wrapper, "field 'progressBarWrapper'");
    target.progressBarWrapper = view;
    view = finder.findRequiredView(source, R.id.edit_name, "field 'nameInput'");
    target.nameInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_birthday, "field 'birthdayInput'");
    target.birthdayInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_gender_selector, "field 'genderSpinner'");
    // Raw cast: the CharSequence type argument is not checked at runtime, only the KeyValueSpinner
    // class.
    target.genderSpinner = (KeyValueSpinner) view;
  }

  /**
   * Clears exactly the four fields that inject assigns.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.progressBarWrapper = null;
    target.nameInput = null;
    target.birthdayInput = null;
    target.genderSpinner = null;
    this.target = null;
  }
}
