/*
 * Fills each view field of a TabsFragment from a root view and clears them again. The constructor
 * looks up every field by its resource id and type through the Finder. unbind sets the same fields
 * back to null. It is meant to be called once, after which this object holds no target.
 */
package com.alrarel.app.utilities.tabs;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.SlidingTabLayout;
import com.alrarel.app.customviews.SquaredLinearLayout;
import com.alrarel.app.customviews.TooltipButton;

public class TabsFragment_ViewBinding<T extends TabsFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: a missing id or a view of another type makes the Finder throw, naming
   * the field in its message, so the layout must contain all twelve views.
   */
  public TabsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.slidingTabLayout = finder.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'slidingTabLayout'", SlidingTabLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.referralButton = finder.findRequiredViewAsType(source, R.id.main_referral_button, "field 'referralButton'", TooltipButton.class);
    target.balanceButton = finder.findRequiredViewAsType(source, R.id.balance_button, "field 'balanceButton'", LinearLayout.class);
    target.balanceButtonText = finder.findRequiredViewAsType(source, R.id.balance_button_text, "field 'balanceButtonText'", TextView.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.alraRelLogo = finder.findRequiredViewAsType(source, R.id.action_bar_alrarel_logo, "field 'alraRelLogo'", ImageView.class);
    target.drawerNavButton = finder.findRequiredViewAsType(source, R.id.navigation_drawer_button, "field 'drawerNavButton'", Button.class);
    target.balanceButtonWrapper = finder.findRequiredViewAsType(source, R.id.balance_button_wrapper, "field 'balanceButtonWrapper'", FrameLayout.class);
    target.newNotificationBubbleWrapper = finder.findRequiredViewAsType(source, R.id.new_notification_bubble_wrapper, "field 'newNotificationBubbleWrapper'", SquaredLinearLayout.class);
    target.newNotificationBubbleText = finder.findRequiredViewAsType(source, R.id.new_notification_bubble_text, "field 'newNotificationBubbleText'", TextView.class);
    // Bound as a plain View, so no type check applies to this field.
    target.balanceButtonNewIndicatorLeftPlaceholder = finder.findRequiredView(source, R.id.balance_button_new_indicator_left_placeholder, "field 'balanceButtonNewIndicatorLeftPlaceholder'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to the old view tree, so that tree can be
    // reclaimed once the view is destroyed.
    target.slidingTabLayout = null;
    target.toolbar = null;
    target.referralButton = null;
    target.balanceButton = null;
    target.balanceButtonText = null;
    target.viewPager = null;
    target.alraRelLogo = null;
    target.drawerNavButton = null;
    target.balanceButtonWrapper = null;
    target.newNotificationBubbleWrapper = null;
    target.newNotificationBubbleText = null;
    target.balanceButtonNewIndicatorLeftPlaceholder = null;

    // Clearing target is what makes a repeated unbind fail the check above.
    this.target = null;
  }
}
