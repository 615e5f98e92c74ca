package com.alrarel.app.customviews.contactselector;

import butterknife.internal.Finder;

/**
 * The name ContactSelectorView_ViewBinder creates its binding under; the bindings themselves are
 * those of ContactSelectorView_ViewBinding.
 */
public class ContactSelectorViewUnbinder<T extends ContactSelectorView> extends ContactSelectorView_ViewBinding<T> {
  public ContactSelectorViewUnbinder(T target, Finder finder, Object source) {
    super(target, finder, source);
  }
}
