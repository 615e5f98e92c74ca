package com.alrarel.app.activities;

import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

/** An Injector for BundleHomeActivity. */
public class BundleHomeActivity_ViewBinding<T extends BundleHomeActivity> implements Unbinder {
    protected T target;

    public BundleHomeActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        // One local is reused for every lookup before its cast and assignment.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) view;
        view = finder.findRequiredView(source, R.id.balance_button, "field 'balanceButton'");
        target.balanceButton = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.balance_button_text, "field 'balanceButtonText'");
        target.balanceButtonText = (TextView) view;
        view = finder.findRequiredView(source, R.id.navigation_drawer_button, "field 'drawerNavButton'");
        target.drawerNavButton = (Button) view;
        view = finder.findRequiredView(source, R.id.balance_button_wrapper, "field 'balanceButtonWrapper'");
        target.balanceButtonWrapper = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.loading_offers_text, "field 'loadingOffersText'");
        target.loadingOffersText = (TextView) view;
        view = finder.findRequiredView(source, R.id.offer_bundle_container, "field 'offerBundleContainer'");
        target.offerBundleContainer = (CardView) view;
        view = finder.findRequiredView(source, R.id.instruction_card_headline, "field 'instructionCardHeadline'");
        target.instructionCardHeadline = (TextView) view;
        view = finder.findRequiredView(source, R.id.instruction_card_sub_text, "field 'instructionCardText'");
        target.instructionCardText = (TextView) view;
        view = finder.findRequiredView(source, R.id.offer_bundle_divider_1, "field 'dividerOne'");
        // Fields declared as plain View take the result without a cast, so any view type in the
        // layout fits.
        target.dividerOne = view;
        view = finder.findRequiredView(source, R.id.offer_bundle_divider_2, "field 'dividerTwo'");
        target.dividerTwo = view;
        // These containers hold repeated child ids, so their children are looked up later within
        // each container, not here.
        view = finder.findRequiredView(source, R.id.offer_bundle_container_1, "field 'containerOne'");
        target.containerOne = view;
        view = finder.findRequiredView(source, R.id.offer_bundle_container_2, "field 'containerTwo'");
        target.containerTwo = view;
        view = finder.findRequiredView(source, R.id.offer_bundle_container_3, "field 'containerThree'");
        target.containerThree = view;
        view = finder.findRequiredView(source, R.id.offer_bundle_instructions, "field 'instructionCard'");
        target.instructionCard = view;
        view = finder.findRequiredView(source, R.id.offer_bundle_timer, "field 'offerBundleTimer'");
        target.offerBundleTimer = (CardView) view;
        view = finder.findRequiredView(source, R.id.time_until_next_offer_period_text, "field 'timeUntilNextPeriodText'");
        target.timeUntilNextPeriodText = (TextView) view;
        view = finder.findRequiredView(source, R.id.not_enough_for_recharge_container_card, "field 'notEnoughRechargeContainerCard'");
        target.notEnoughRechargeContainerCard = (CardView) view;
        view = finder.findRequiredView(source, R.id.earn_x_more_in, "field 'earnXMoreIn'");
        target.earnXMoreIn = (TextView) view;
        view = finder.findRequiredView(source, R.id.offer_bundle_payment_card, "field 'offerBundlePaymentCard'");
        target.offerBundlePaymentCard = (CardView) view;
        view = finder.findRequiredView(source, R.id.payment_progress_bar, "field 'paymentProgressBar'");
        target.paymentProgressBar = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.payment_amount, "field 'paymentAmountText'");
        target.paymentAmountText = (TextView) view;
        view = finder.findRequiredView(source, R.id.payment_main_text, "field 'paymentMainText'");
        target.paymentMainText = (TextView) view;
        view = finder.findRequiredView(source, R.id.payment_complete_green_circle_background, "field 'paymentProgressBarComplete'");
        target.paymentProgressBarComplete = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tutorial_question_mark, "field 'tutorialQuestionMark'");
        target.tutorialQuestionMark = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.reload_button, "field 'reloadButton'");
        target.reloadButton = (Button) view;
        view = finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
        target.loadingProgress = (ProgressBar) view;
    }

    /**
     * Sets to null every field that inject assigns. A field added to inject must be added here
     * too, or a stale view reference is kept. Any use of these fields after reset fails with a
     * NullPointerException.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.toolbar = null;
        target.balanceButton = null;
        target.balanceButtonText = null;
        target.drawerNavButton = null;
        target.balanceButtonWrapper = null;
        target.loadingOffersText = null;
        target.offerBundleContainer = null;
        target.instructionCardHeadline = null;
        target.instructionCardText = null;
        target.dividerOne = null;
        target.dividerTwo = null;
        target.containerOne = null;
        target.containerTwo = null;
        target.containerThree = null;
        target.instructionCard = null;
        target.offerBundleTimer = null;
        target.timeUntilNextPeriodText = null;
        target.notEnoughRechargeContainerCard = null;
        target.earnXMoreIn = null;
        target.offerBundlePaymentCard = null;
        target.paymentProgressBar = null;
        target.paymentAmountText = null;
        target.paymentMainText = null;
        target.paymentProgressBarComplete = null;
        target.tutorialQuestionMark = null;
        target.reloadButton = null;
        target.loadingProgress = null;
        this.target = null;
    }
}
