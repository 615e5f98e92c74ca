package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class BannerReferEarnViewHolder_ViewBinding<T extends com.alrarel.app.utilities.tabs.referearn.viewholders.BannerReferEarnViewHolder> implements Unbinder {
  protected T target;

  /**
   * Looks up the three banner views. Any id missing from the row layout fails with an error that
   * names the field.
   */
  public BannerReferEarnViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.referrals_remaining, "field 'referralsRemainingView'");
    target.referralsRemainingView = (TextView) view;
    view = finder.findRequiredView(source, R.id.refer_friends_button, "field 'referFriendsButton'");
    target.referFriendsButton = (Button) view;
    view = finder.findRequiredView(source, R.id.referral_bonus_text_view, "field 'referralBonusTextView'");
    target.referralBonusTextView = (TextView) view;
  }

  /**
   * Clears the view references set by inject.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.referralsRemainingView = null;
    target.referFriendsButton = null;
    target.referralBonusTextView = null;
    this.target = null;
  }
}
