/*
 * Fills each @BindView field of a SettingsActivity, or of a subclass, from the view hierarchy in
 * source, and clears the fields again on unbind. The constructor resolves every id through the
 * Finder. A lookup fails when the id is absent or the view is not of the stated class, and the
 * quoted field description names the field in that failure. unbind nulls the same fields and then
 * its own target reference, so a second unbind throws.
 */
package com.alrarel.app.activities;

import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  /**
   * Kept so unbind can reach the fields; null here marks the bindings as cleared.
   */
  protected T target;

  public SettingsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.accountSettingsParent = finder.findRequiredViewAsType(source, R.id.settings_account_parent, "field 'accountSettingsParent'", LinearLayout.class);
    target.mPhoneNumbersContainer = finder.findRequiredViewAsType(source, R.id.settings_phone_numbers_container, "field 'mPhoneNumbersContainer'", LinearLayout.class);
    // The only lookup without a type argument, because mProgressBarWrapper is declared as a plain
    // View.
    target.mProgressBarWrapper = finder.findRequiredView(source, R.id.progress_bar_wrapper, "field 'mProgressBarWrapper'");
    target.mOffersContainer = finder.findRequiredViewAsType(source, R.id.settings_offers_container, "field 'mOffersContainer'", LinearLayout.class);
    target.mSettingsWrapper = finder.findRequiredViewAsType(source, R.id.settings_activity_wrapper, "field 'mSettingsWrapper'", LinearLayout.class);
    target.settingsOffers = finder.findRequiredViewAsType(source, R.id.settings_offers, "field 'settingsOffers'", LinearLayout.class);
    target.addPhoneButton = finder.findRequiredViewAsType(source, R.id.settings_add_phone, "field 'addPhoneButton'", RelativeLayout.class);
    target.subscriptions = finder.findRequiredViewAsType(source, R.id.subscriptions, "field 'subscriptions'", LinearLayout.class);
    target.sendSMSNotificationsTo = finder.findRequiredViewAsType(source, R.id.send_sms_to_number, "field 'sendSMSNotificationsTo'", TextView.class);
    target.smsNotificationsSwitch = finder.findRequiredViewAsType(source, R.id.settings_sms_notifications_switch, "field 'smsNotificationsSwitch'", SwitchCompat.class);
    target.showHiddenOffersSwitch = finder.findRequiredViewAsType(source, R.id.settings_show_hidden_offers_switch, "field 'showHiddenOffersSwitch'", SwitchCompat.class);
    target.languageTextView = finder.findRequiredViewAsType(source, R.id.settings_language_text, "field 'languageTextView'", TextView.class);
    target.countryTextView = finder.findRequiredViewAsType(source, R.id.settings_country_text, "field 'countryTextView'", TextView.class);
    target.currencyTextView = finder.findRequiredViewAsType(source, R.id.settings_currency_text, "field 'currencyTextView'", TextView.class);
    target.krakenVersionTextView = finder.findRequiredViewAsType(source, R.id.kraken_version, "field 'krakenVersionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the fields were already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.accountSettingsParent = null;
    target.mPhoneNumbersContainer = null;
    target.mProgressBarWrapper = null;
    target.mOffersContainer = null;
    target.mSettingsWrapper = null;
    target.settingsOffers = null;
    target.addPhoneButton = null;
    target.subscriptions = null;
    target.sendSMSNotificationsTo = null;
    target.smsNotificationsSwitch = null;
    target.showHiddenOffersSwitch = null;
    target.languageTextView = null;
    target.countryTextView = null;
    target.currencyTextView = null;
    target.krakenVersionTextView = null;

    // Dropping the reference turns any later unbind into the IllegalStateException above.
    this.target = null;
  }
}
