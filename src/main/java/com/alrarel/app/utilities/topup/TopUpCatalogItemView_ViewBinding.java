/*
 * Fills the view fields of a TopUpCatalogItemView by resource ID and clears them again on unbind.
 * It keeps the target so that unbind can null each field the constructor set.
 */
package com.alrarel.app.utilities.topup;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class TopUpCatalogItemView_ViewBinding<T extends TopUpCatalogItemView> implements Unbinder {
  protected T target;

  public TopUpCatalogItemView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required and typed: a missing ID or a view of another class fails with the
    // field name in the message.
    target.productTypeText = finder.findRequiredViewAsType(source, R.id.topup_catalog_product_type_text, "field 'productTypeText'", TextView.class);
    target.talktimeAmountText = finder.findRequiredViewAsType(source, R.id.topup_catalog_talktime_amount_text, "field 'talktimeAmountText'", TextView.class);
    target.validityText = finder.findRequiredViewAsType(source, R.id.topup_catalog_validity_text, "field 'validityText'", TextView.class);
    target.productDescriptionText = finder.findRequiredViewAsType(source, R.id.topup_catalog_product_description_text, "field 'productDescriptionText'", TextView.class);
    target.userCostButton = finder.findRequiredViewAsType(source, R.id.topup_catalog_user_cost_button, "field 'userCostButton'", Button.class);
    target.validityTextLabel = finder.findRequiredViewAsType(source, R.id.topup_catalog_validity_text_label, "field 'validityTextLabel'", TextView.class);
    target.talktimeAmountTextLabel = finder.findRequiredViewAsType(source, R.id.topup_catalog_talktime_amount_text_label, "field 'talktimeAmountTextLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field drops the holder's references to the row's views.
    target.productTypeText = null;
    target.talktimeAmountText = null;
    target.validityText = null;
    target.productDescriptionText = null;
    target.userCostButton = null;
    target.validityTextLabel = null;
    target.talktimeAmountTextLabel = null;

    this.target = null;
  }
}
