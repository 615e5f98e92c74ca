/*
 * Creates the view binding for a RegistrationConfirmActivity; bind fills its view fields from
 * source and returns the Unbinder that later clears them.
 */
package com.alrarel.app.activities.registration;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RegistrationConfirmActivity_ViewBinder implements ViewBinder<RegistrationConfirmActivity> {
  @Override public Unbinder bind(Finder finder, RegistrationConfirmActivity target, Object source) {
    return new RegistrationConfirmActivity_ViewBinding<>(target, finder, source);
  }
}
