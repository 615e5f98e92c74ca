/*
 * Copies the fragment's sixteen layout views into its fields when it is built, and clears them
 * again in unbind. Plain View fields use findRequiredView and typed ones use
 * findRequiredViewAsType; in ButterKnife both throw IllegalStateException naming the field when
 * the id is missing, and the typed one also throws when the view has a different type. The binding
 * keeps the target so that unbind can null the same fields later.
 */
package com.alrarel.app.utilities.tabs.airtimegifting;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.customviews.contactselector.ContactSelectorView;

public class AirtimeGiftPageFragment_ViewBinding<T extends AirtimeGiftPageFragment> implements Unbinder {
  /**
   * Set from construction until unbind; null afterwards marks the binding as already cleared.
   */
  protected T target;

  public AirtimeGiftPageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.progressBar = finder.findRequiredView(source, R.id.airtime_gifting_progress_bar, "field 'progressBar'");
    target.contentContainer = finder.findRequiredView(source, R.id.airtime_gifting_content_container, "field 'contentContainer'");
    target.phoneNumber = finder.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", EditText.class);
    // Only the raw KeyValueSpinner class is passed, so the element type of the
    // KeyValueSpinner<CharSequence> field is never checked at runtime.
    target.giftDenominationSpinner = finder.findRequiredViewAsType(source, R.id.gift_denomination_spinner, "field 'giftDenominationSpinner'", KeyValueSpinner.class);
    target.airtimeGiftingButton = finder.findRequiredViewAsType(source, R.id.airtime_gifting_button, "field 'airtimeGiftingButton'", Button.class);
    target.responseContainer = finder.findRequiredView(source, R.id.airtime_gifting_response_container, "field 'responseContainer'");
    target.responseImage = finder.findRequiredViewAsType(source, R.id.airtime_gifting_response_image, "field 'responseImage'", ImageView.class);
    target.responseTitle = finder.findRequiredViewAsType(source, R.id.airtime_gifting_response_title, "field 'responseTitle'", TextView.class);
    target.responseText = finder.findRequiredViewAsType(source, R.id.airtime_gifting_response_message, "field 'responseText'", TextView.class);
    target.messageContainer = finder.findRequiredView(source, R.id.airtime_gifting_message_container, "field 'messageContainer'");
    target.messageText = finder.findRequiredViewAsType(source, R.id.airtime_gifting_message_text, "field 'messageText'", TextView.class);
    target.contactSelectorView = finder.findRequiredViewAsType(source, R.id.contact_selector, "field 'contactSelectorView'", ContactSelectorView.class);
    target.contactCandidatesWrapper = finder.findRequiredViewAsType(source, R.id.contact_candidates_wrapper, "field 'contactCandidatesWrapper'", LinearLayout.class);
    target.tryAgainText = finder.findRequiredViewAsType(source, R.id.airtime_gifting_response_retry, "field 'tryAgainText'", TextView.class);
    target.sendComment = finder.findRequiredViewAsType(source, R.id.airtime_send_message, "field 'sendComment'", EditText.class);
    target.nonMemberText = finder.findRequiredViewAsType(source, R.id.non_alrarel_member_text, "field 'nonMemberText'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field drops the fragment's references to the views, so the fragment no longer
    // holds the old view tree.
    target.progressBar = null;
    target.contentContainer = null;
    target.phoneNumber = null;
    target.giftDenominationSpinner = null;
    target.airtimeGiftingButton = null;
    target.responseContainer = null;
    target.responseImage = null;
    target.responseTitle = null;
    target.responseText = null;
    target.messageContainer = null;
    target.messageText = null;
    target.contactSelectorView = null;
    target.contactCandidatesWrapper = null;
    target.tryAgainText = null;
    target.sendComment = null;
    target.nonMemberText = null;

    this.target = null;
  }
}
