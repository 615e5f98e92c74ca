package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class EarnReferralsInfoReferEarnViewHolder_ViewBinding<T extends com.alrarel.app.utilities.tabs.referearn.viewholders.EarnReferralsInfoReferEarnViewHolder> implements Unbinder {
  protected T target;

  /**
   * Binds all five views of the info row. Each lookup is required, and a missing id fails with an
   * error that names the field.
   */
  public EarnReferralsInfoReferEarnViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.accepted_referrals_text_view, "field 'acceptedReferralsTextView'");
    target.acceptedReferralsTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.earn_more_referrals_button, "field 'earnMoreReferralsButton'");
    target.earnMoreReferralsButton = (Button) view;
    view = finder.findRequiredView(source, R.id.refer_earn_reward_banner, "field 'referEarnRewardBanner'");
    target.referEarnRewardBanner = (CardView) view;
    view = finder.findRequiredView(source, R.id.refer_earn_you_just_earned, "field 'youJustEarnedTextView'");
    target.youJustEarnedTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.currency_circle_text, "field 'currencyCircleText'");
    target.currencyCircleText = (TextView) view;
  }

  /**
   * Clears the view references set by inject so the holder holds none of the row's views.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.acceptedReferralsTextView = null;
    target.earnMoreReferralsButton = null;
    target.referEarnRewardBanner = null;
    target.youJustEarnedTextView = null;
    target.currencyCircleText = null;
    this.target = null;
  }
}
