/*
 * Gives ButterKnife a binder for OptInConsentDialog that builds an OptInConsentDialog_ViewBinding
 * for the given target, finder and source.
 */
package com.alrarel.app.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OptInConsentDialog_ViewBinder implements ViewBinder<OptInConsentDialog> {
  @Override
  public Unbinder bind(Finder finder, OptInConsentDialog target, Object source) {
    return new OptInConsentDialog_ViewBinding<OptInConsentDialog>(target, finder, source);
  }
}
