/*
 * Fills and later clears the view fields of AirtimeGiftingActivity for ButterKnife. The
 * constructor looks up each view by id in source through the Finder and writes it straight into
 * the activity's package-visible fields. The string passed with each lookup names the field, for
 * the error raised when a required view is missing. unbind sets every one of those fields back to
 * null and then drops the target, so a second unbind throws.
 */
package com.alrarel.app.activities;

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

public class AirtimeGiftingActivity_ViewBinding<T extends AirtimeGiftingActivity> implements Unbinder {
  /**
   * Holds the activity from construction until unbind; it becomes null there, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  public AirtimeGiftingActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.progressBar = finder.findRequiredView(source, R.id.airtime_gifting_progress_bar, "field 'progressBar'");
    target.contentContainer = finder.findRequiredView(source, R.id.airtime_gifting_content_container, "field 'contentContainer'");
    // findRequiredViewAsType also casts the view to the given class, so a layout widget of the
    // wrong type fails here at bind time, not at first use.
    target.phoneNumber = finder.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", EditText.class);
    // KeyValueSpinner.class is a raw type, so the CharSequence type argument of the field is not
    // checked when binding.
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

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // The target is cleared last, after all fields are nulled, so that any later unbind call fails
    // the check above.
    this.target = null;
  }
}
