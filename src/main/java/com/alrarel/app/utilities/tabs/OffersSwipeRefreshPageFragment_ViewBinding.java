/*
 * Extends the base binding with the two referral-prompt views, filling and clearing the offer
 * fragment's view fields.
 */
package com.alrarel.app.utilities.tabs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Finder;

import com.alrarel.app.R;

public class OffersSwipeRefreshPageFragment_ViewBinding<T extends OffersSwipeRefreshPageFragment> extends BaseSwipeRefreshPageFragment_ViewBinding<T> {
  public OffersSwipeRefreshPageFragment_ViewBinding(T target, Finder finder, Object source) {
    // The super constructor fills the base class's fields of these names; the lines below fill
    // this class's own same-named fields, which its methods read, with the same views.
    super(target, finder, source);

    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyMessage = finder.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
    target.noOffersReferralPromptButton = finder.findRequiredViewAsType(source, R.id.no_offers_nar_prompt_button, "field 'noOffersReferralPromptButton'", Button.class);
    target.noOffersReferralPromptSubtext = finder.findRequiredViewAsType(source, R.id.no_offers_nar_prompt_subtext, "field 'noOffersReferralPromptSubtext'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is read before super.unbind, which nulls this.target and throws if the bindings were
    // already cleared, so a repeat unbind stops before touching any field.
    T target = this.target;

    super.unbind();

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptyMessage = null;
    target.noOffersReferralPromptButton = null;
    target.noOffersReferralPromptSubtext = null;
  }
}
