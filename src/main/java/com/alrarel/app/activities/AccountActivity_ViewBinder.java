/*
 * Gives ButterKnife the binding for AccountActivity: bind returns a new
 * AccountActivity_ViewBinding built from the target, finder and source as the Unbinder.
 */
package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AccountActivity_ViewBinder implements ViewBinder<AccountActivity> {
  @Override
  public Unbinder bind(Finder finder, AccountActivity target, Object source) {
    return new AccountActivity_ViewBinding<>(target, finder, source);
  }
}
