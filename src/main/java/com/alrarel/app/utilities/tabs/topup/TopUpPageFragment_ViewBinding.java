/*
 * Assigns each @BindView field of TopUpPageFragment to the matching view found in source, and
 * clears the fields again in unbind. The constructor does every lookup at once through the Finder,
 * so the layout must contain every listed id. unbind nulls the same thirteen fields and drops the
 * target, so each instance can unbind only once.
 */
package com.alrarel.app.utilities.tabs.topup;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

public class TopUpPageFragment_ViewBinding<T extends TopUpPageFragment> implements Unbinder {
  protected T target;

  public TopUpPageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A required lookup fails when the id is missing or the view has a different type, and the
    // quoted field name goes into that failure message.
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.topUpBalanceTextView = finder.findRequiredViewAsType(source, R.id.top_up_balance, "field 'topUpBalanceTextView'", TextView.class);
    // Passing the raw KeyValueSpinner class gives an unchecked assignment to the
    // KeyValueSpinner<CharSequence> field; the element type is not checked at runtime.
    target.phoneNetworkSpinner = finder.findRequiredViewAsType(source, R.id.phone_network_spinner, "field 'phoneNetworkSpinner'", KeyValueSpinner.class);
    target.topUpSKUSpinner = finder.findRequiredViewAsType(source, R.id.top_up_sku_spinner, "field 'topUpSKUSpinner'", KeyValueSpinner.class);
    target.topUpButton = finder.findRequiredViewAsType(source, R.id.top_up_button, "field 'topUpButton'", Button.class);
    // Plain View fields need no type check, so findRequiredView is used instead of the typed
    // lookup.
    target.topUpContentContainer = finder.findRequiredView(source, R.id.top_up_content_container, "field 'topUpContentContainer'");
    target.topUpMessageContainer = finder.findRequiredView(source, R.id.top_up_message_container, "field 'topUpMessageContainer'");
    target.topUpMessageTextView = finder.findRequiredViewAsType(source, R.id.top_up_message_text, "field 'topUpMessageTextView'", TextView.class);
    target.topUpResponseImage = finder.findRequiredViewAsType(source, R.id.top_up_response_image, "field 'topUpResponseImage'", ImageView.class);
    target.topUpResponseText = finder.findRequiredViewAsType(source, R.id.top_up_response_text, "field 'topUpResponseText'", TextView.class);
    target.topUpResponseSubText = finder.findRequiredViewAsType(source, R.id.top_up_response_grey_text, "field 'topUpResponseSubText'", TextView.class);
    target.topUpResponseContainer = finder.findRequiredView(source, R.id.top_up_response_container, "field 'topUpResponseContainer'");
    target.topUpProductDescription = finder.findRequiredViewAsType(source, R.id.topup_product_description, "field 'topUpProductDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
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

    // Dropping the reference marks these bindings as cleared and stops this object from holding
    // the fragment.
    this.target = null;
  }
}
