package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;

public class BannerReferEarnViewHolder$$ViewInjector {
  /**
   * Looks up the three banner views. Any id missing from the row layout fails with an error that
   * names the field.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.utilities.tabs.referearn.viewholders.BannerReferEarnViewHolder target, Object source) {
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
  public static void reset(com.alrarel.app.utilities.tabs.referearn.viewholders.BannerReferEarnViewHolder target) {
    target.referralsRemainingView = null;
    target.referFriendsButton = null;
    target.referralBonusTextView = null;
  }
}
