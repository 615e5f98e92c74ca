package com.alrarel.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

/**
 * Binds each annotated field of the activity to its view by id. Every lookup is required, so a
 * layout lacking any of these ids fails here instead of leaving a null field for later code to
 * hit.
 */
public class RechargeActivity_ViewBinding<T extends com.alrarel.app.activities.RechargeActivity> implements Unbinder {
  protected T target;

  public RechargeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    // The description string names the field being bound, so a failed lookup reports which field
    // had no view.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.top_up_balance, "field 'topUpBalanceTextView'");
    target.topUpBalanceTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.phone_network_spinner, "field 'phoneNetworkSpinner'");
    // The generic type argument is not checked at runtime. Only the raw spinner type is verified
    // by this cast, so a spinner holding other item types would still be accepted here.
    target.phoneNetworkSpinner = (KeyValueSpinner<CharSequence>) view;
    view = finder.findRequiredView(source, R.id.top_up_sku_spinner, "field 'topUpSKUSpinner'");
    target.topUpSKUSpinner = (KeyValueSpinner<CharSequence>) view;
    view = finder.findRequiredView(source, R.id.top_up_button, "field 'topUpButton'");
    target.topUpButton = (Button) view;
    view = finder.findRequiredView(source, R.id.top_up_content_container, "field 'topUpContentContainer'");
    // The container fields are declared as plain View, so no cast is needed and any view type with
    // this id is accepted.
    target.topUpContentContainer = view;
    view = finder.findRequiredView(source, R.id.top_up_message_container, "field 'topUpMessageContainer'");
    target.topUpMessageContainer = view;
    view = finder.findRequiredView(source, R.id.top_up_message_text, "field 'topUpMessageTextView'");
    target.topUpMessageTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.top_up_response_image, "field 'topUpResponseImage'");
    target.topUpResponseImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.top_up_response_text, "field 'topUpResponseText'");
    target.topUpResponseText = (TextView) view;
    view = finder.findRequiredView(source, R.id.top_up_response_grey_text, "field 'topUpResponseSubText'");
    target.topUpResponseSubText = (TextView) view;
    view = finder.findRequiredView(source, R.id.top_up_response_container, "field 'topUpResponseContainer'");
    target.topUpResponseContainer = view;
    view = finder.findRequiredView(source, R.id.topup_product_description, "field 'topUpProductDescription'");
    target.topUpProductDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.browse_plans_buttons, "field 'browsePlansButton'");
    target.browsePlansButton = (Button) view;
    view = finder.findRequiredView(source, R.id.topup_selected_sku, "field 'selectedSkuText'");
    target.selectedSkuText = (TextView) view;
    view = finder.findRequiredView(source, R.id.topup_catalog_container, "field 'topupCatalogContainer'");
    target.topupCatalogContainer = view;
    // Declared as RelativeLayout, so the layout element with this id must be that type or the cast
    // throws.
    view = finder.findRequiredView(source, R.id.not_enough_for_recharge_container, "field 'notEnoughToRechargeContainer'");
    target.notEnoughToRechargeContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.current_balance, "field 'currentBalanceText'");
    target.currentBalanceText = (TextView) view;
    view = finder.findRequiredView(source, R.id.recharge_progress_bar_arc, "field 'rechargeProgressBarArc'");
    target.rechargeProgressBarArc = (ImageView) view;
    view = finder.findRequiredView(source, R.id.percentage_to_recharge, "field 'percentageToRecharge'");
    target.percentageToRecharge = (TextView) view;
    view = finder.findRequiredView(source, R.id.you_need_x_more_for_minimum_recharge, "field 'youNeedXMoreForMinimumRechargeText'");
    target.youNeedXMoreForMinimumRechargeText = (TextView) view;
  }

  /**
   * Clears every injected view field so the activity no longer holds its views. The helper field
   * is not cleared; anything using these fields after a reset sees null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.progressBar = null;
    target.topUpBalanceTextView = null;
    target.phoneNetworkSpinner = null;
    target.topUpSKUSpinner = null;
    target.topUpButton = null;
    target.topUpContentContainer = null;
    target.topUpMessageContainer = null;
    target.topUpMessageTextView = null;
    target.topUpResponseImage = null;
    target.topUpResponseText = null;
    target.topUpResponseSubText = null;
    target.topUpResponseContainer = null;
    target.topUpProductDescription = null;
    target.browsePlansButton = null;
    target.selectedSkuText = null;
    target.topupCatalogContainer = null;
    target.notEnoughToRechargeContainer = null;
    target.currentBalanceText = null;
    target.rechargeProgressBarArc = null;
    target.percentageToRecharge = null;
    target.youNeedXMoreForMinimumRechargeText = null;
    this.target = null;
  }
}
