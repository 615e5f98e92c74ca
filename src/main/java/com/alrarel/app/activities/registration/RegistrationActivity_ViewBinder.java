/*
 * Creates the view binding for a RegistrationActivity; bind fills its view fields from source and
 * returns the Unbinder that later clears them.
 */
package com.alrarel.app.activities.registration;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RegistrationActivity_ViewBinder implements ViewBinder<RegistrationActivity> {
  @Override public Unbinder bind(Finder finder, RegistrationActivity target, Object source) {
    return new RegistrationActivity_ViewBinding<>(target, finder, source);
  }
}
