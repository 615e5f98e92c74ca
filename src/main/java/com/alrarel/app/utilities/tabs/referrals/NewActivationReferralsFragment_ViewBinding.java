/*
 * Connects each view field of NewActivationReferralsFragment to its view in the inflated layout
 * and clears them again later. The constructor looks up every id through the Finder and writes the
 * result straight into the target's fields, which is why those fields cannot be private. unbind
 * nulls the same fields and then its own target reference, so a second call throws
 * IllegalStateException.
 */
package com.alrarel.app.utilities.tabs.referrals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class NewActivationReferralsFragment_ViewBinding<T extends NewActivationReferralsFragment> implements Unbinder {
  protected T target;

  public NewActivationReferralsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is not found or the view is not of the given class;
    // the quoted field name identifies the field in that failure message.
    target.gridView = finder.findRequiredViewAsType(source, R.id.new_activation_fragment_applist, "field 'gridView'", GridView.class);
    target.referralLinkHolder = finder.findRequiredViewAsType(source, R.id.bottom_referral_link, "field 'referralLinkHolder'", LinearLayout.class);
    target.rewardDisclaimer = finder.findRequiredViewAsType(source, R.id.nar_reward_disclaimer, "field 'rewardDisclaimer'", TextView.class);
    target.memberLink = finder.findRequiredViewAsType(source, R.id.share_activity_detail_link, "field 'memberLink'", EditText.class);
    // manualReferralLayout is declared as a plain View, so only the view's presence is required
    // and no class check is made.
    target.manualReferralLayout = finder.findRequiredView(source, R.id.manual_referral_code_layout, "field 'manualReferralLayout'");
    target.manualReferralDisplay = finder.findRequiredViewAsType(source, R.id.manual_referral_code_text, "field 'manualReferralDisplay'", TextView.class);
    target.manualReferralWrapper = finder.findRequiredViewAsType(source, R.id.manual_referral_code_wrapper, "field 'manualReferralWrapper'", LinearLayout.class);
    target.referralHistoryOverview = finder.findRequiredViewAsType(source, R.id.referral_history_overview, "field 'referralHistoryOverview'", TableLayout.class);
    target.earnedReferralsText = finder.findRequiredViewAsType(source, R.id.earned_referrals_text, "field 'earnedReferralsText'", TextView.class);
    target.inProgressText = finder.findRequiredViewAsType(source, R.id.in_progress_referrals_text, "field 'inProgressText'", TextView.class);
    target.completedText = finder.findRequiredViewAsType(source, R.id.completed_referrals_text, "field 'completedText'", TextView.class);
    target.inProgressRow = finder.findRequiredViewAsType(source, R.id.in_progress_referrals_row, "field 'inProgressRow'", TableRow.class);
    target.completedReferralsRow = finder.findRequiredViewAsType(source, R.id.completed_referrals_row, "field 'completedReferralsRow'", TableRow.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks bindings that were already cleared, so calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridView = null;
    target.referralLinkHolder = null;
    target.rewardDisclaimer = null;
    target.memberLink = null;
    target.manualReferralLayout = null;
    target.manualReferralDisplay = null;
    target.manualReferralWrapper = null;
    target.referralHistoryOverview = null;
    target.earnedReferralsText = null;
    target.inProgressText = null;
    target.completedText = null;
    target.inProgressRow = null;
    target.completedReferralsRow = null;

    // Dropping the reference stops this binding from holding the fragment after unbind and arms
    // the check above.
    this.target = null;
  }
}
