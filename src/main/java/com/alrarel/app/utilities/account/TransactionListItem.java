/*
 * Builds one row of the account transaction history list from a JSON record. The constructor
 * inflates the row layout once and caches its text views. setUpViews then maps the record's
 * "record_type" through AccountRecordType.toRecord and fills the title, subtitle, date, comment
 * and amount from fields that depend on that type. The amount always comes from an object holding
 * "amount" and "currency_code", which is either a nested object or the record itself. Any
 * JSONException raised while reading the record hides the whole row, and getItemView hands the
 * inflated row to the caller.
 */
package com.alrarel.app.utilities.account;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.account.AccountHelper.AccountRecordType;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListItem extends BaseHelper{

  /**
   * Root view of the row, inflated without a parent. The five text views below are found inside it
   * once, in the constructor.
   */
  RelativeLayout itemView;
  TextView titleView;
  TextView earnedView;
  TextView subtitleView;
  TextView dateView;
  TextView commentView;

  public TransactionListItem(AlraRelApplication parent) {
    alraRelApplication = parent;

    //Inflate the item layout
    LayoutInflater inflater = (LayoutInflater) parent
        .getApplicationContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
    // Passing a null root leaves attaching the row to a list or container to whoever calls
    // getItemView.
    itemView = (RelativeLayout) inflater.inflate(
        R.layout.my_account_transaction_item_layout, null);

    titleView = (TextView) itemView
        .findViewById(R.id.my_account_transaction_history_title);
    earnedView = (TextView) itemView
        .findViewById(R.id.my_account_transaction_history_earned);
    subtitleView = (TextView) itemView
        .findViewById(R.id.my_account_transaction_history_subtitle);
    dateView = (TextView) itemView
        .findViewById(R.id.my_account_transaction_history_date);
    // Stays as the layout defines it unless setUpViews finds a non-empty gift message, in which
    // case it is made visible.
    commentView = (TextView) itemView
        .findViewById(R.id.airtime_comment_text);
  }

  /**
   * Colours the status part of an airtime title. "success" and "pending" each get their own
   * colour, and "failed", "recalled", "error" and "unknown" share the fail colour. Any other
   * string gets black. The status must be non-null, because equals is called on it.
   */
  public ForegroundColorSpan getTopupColorSpan(String status) {
    if(status.equals("success")) {
      return new ForegroundColorSpan(getColor(R.color.topup_success));
    } else if(status.equals("failed")) {
      return new ForegroundColorSpan(getColor(R.color.topup_fail));
    } else if(status.equals("pending")) {
      return new ForegroundColorSpan(getColor(R.color.topup_pending));
    } else if(status.equals("recalled")) {
      return new ForegroundColorSpan(getColor(R.color.topup_fail));
    } else if(status.equals("error")) {
      return new ForegroundColorSpan(getColor(R.color.topup_fail));
    } else if(status.equals("unknown")) {
      return new ForegroundColorSpan(getColor(R.color.topup_fail));
    } else {
      return new ForegroundColorSpan(getColor(R.color.black));
    }
  }

  /**
   * Returns the localised label for the same six statuses that getTopupColorSpan knows. An
   * unrecognised status yields an empty string, so the airtime title becomes just the "top up - "
   * prefix.
   */
  public String getTopupText(String status) {
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(R.color.black));
    if(status.equals("success")) {
      return getString(R.string.transaction_history_status_success);
    } else if(status.equals("failed")) {
      return getString(R.string.transaction_history_status_failed);
    } else if(status.equals("pending")) {
      return getString(R.string.transaction_history_status_pending);
    } else if(status.equals("recalled")) {
      return getString(R.string.transaction_history_status_recalled);
    } else if(status.equals("error")) {
      return getString(R.string.transaction_history_status_error);
    } else if(status.equals("unknown")) {
      return getString(R.string.transaction_history_status_unknown);
    } else {
      return "";
    }
  }

  /**
   * Falls back to the raw phone number when the address book has no contact for it, so the result
   * is never the empty name of a missing contact.
   */
  public String getNameFromContacts(String phoneNumber) {
    String name = phoneNumber;
    Contact contact = alraRelApplication.getAddressBookManager().getContactByPhone(phoneNumber);
    if(contact != null) {
      name = contact.getDisplayName();
    }
    return name;
  }

  /**
   * Returns {title, summary}. The default wording is "received from sender". If the sender matches
   * the member's stored phone number, it becomes "sent to receiver". Without a stored number, the
   * comparison is against an empty string.
   */
  public String[] getAirtimeGiftText(String sender, String receiver) {
    String senderName = getNameFromContacts(sender);
    String receiverName = getNameFromContacts(receiver);

    String title = getString(R.string.transaction_gift_received_title);
    String summary = getString(R.string.from_blank, senderName);

    if(sender.equals(alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_PHONE_NUMBER,""))) {
      title = getString(R.string.transaction_gift_sent_title);
      summary = getString(R.string.transaction_gift_to, receiverName);

    }

    // This check runs after the member check, so it wins. For example, sender "pending" gives the
    // pending title and "to receiverName" even if the member's own number were "pending".
    if(sender.equals("pending")) {
      title = getString(R.string.transaction_gift_pending_title);
      summary = getString(R.string.transaction_gift_to, receiverName);
    }

    return new String[] {title, summary};
  }

  /**
   * Starts from the admin-payout text. A title of exactly "Admin Intervention" keeps it whatever
   * the type is. Otherwise offer_cpi uses a fixed string, offer_cpo shows "cpe_extra" raw, and
   * offer_duo, offer_eio and offer_euo format "cpe_extra" into their strings. Other types keep the
   * admin-payout text. A missing "cpe_extra" throws, and setUpViews hides the row.
   */
  public String getOfferSubtitle(String recordType, String title, JSONObject transaction) throws JSONException {
    String subtitle = getString(R.string.admin_payout);

    if(!title.equals("Admin Intervention")) {
      if(recordType.equals("offer_cpi"))
        subtitle = getString(R.string.my_account_cpi);
      else if(recordType.equals("offer_cpo"))
        subtitle = transaction.getString("cpe_extra");
      else if(recordType.equals("offer_duo"))
        subtitle = getString(R.string.my_account_duo, transaction.getString("cpe_extra"));
      else if(recordType.equals("offer_eio"))
        subtitle = getString(R.string.my_account_eio, transaction.getString("cpe_extra"));
      else if(recordType.equals("offer_euo"))
        subtitle = getString(R.string.my_account_euo, transaction.getString("cpe_extra"));
    }

    return subtitle;
  }


  public void setUpViews(JSONObject transaction) {
    try {
      JSONObject earned = null;

      //Date
      String dateString = transaction.getString("timestamp");
      // The timestamp is shown exactly as received, with no date formatting.
      dateView.setText(dateString);

      //Default record type
      String recordType = (String) transaction.get("record_type");

      AccountRecordType record = AccountRecordType.toRecord(recordType);

      // Hiding does not stop the method. The date is already set, no branch below matches a null
      // record, and earned stays null, so no amount is written.
      if(record == null) {
        //Do not display the item
        itemView.setVisibility(View.GONE);
      }

      if(AccountRecordType.OFFER.equals(record)) {
        earned = transaction.getJSONObject("earned_dict");

        String titleString = transaction.getString("title");

        titleView.setText(titleString);

        String subtitle = getOfferSubtitle(recordType, titleString, transaction);
        subtitleView.setText(subtitle);
      } else if (AccountRecordType.AIRTIME.equals(record)) {
        // For airtime, the amount and currency sit under "description" rather than "earned_dict".
        earned = transaction.getJSONObject("description");

        String status = transaction.getString("status");

        // The span starts at the prefix length, so only the status label is coloured. For example,
        // with a 9-character prefix and a 7-character label, the span covers characters 9 to 16.
        String topUpText = getString(R.string.top_up) + " - ";
        int textLength = topUpText.length();
        String fullString = topUpText + getTopupText(status);

        ForegroundColorSpan colorSpan = getTopupColorSpan(status);
        Spannable spannable = new SpannableString (fullString);
        spannable.setSpan (colorSpan, textLength, fullString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannable);

        String mobileNumber = transaction.getString("mobile_number");
        subtitleView.setText(mobileNumber);
      }
      else if (AccountRecordType.AIRTIME_GIFT.equals(record)) {
        // A gift record carries "amount" and "currency_code" at its top level, so the record
        // itself is the amount source.
        earned = transaction;

        String[] results = getAirtimeGiftText((String) transaction.get("from_phone_number"), (String) transaction.get("to_phone_number"));
        String title = results[0];
        String summary = results[1];

        titleView.setText(title);
        subtitleView.setText(summary);

        // getString throws if "message" is absent, which hides the whole row. An empty message
        // leaves the comment view as it was.
        if(!Strings.isNullOrEmpty(transaction.getString("message"))){
          commentView.setText(transaction.getString("message"));
          commentView.setVisibility(View.VISIBLE);
        }
      }
      else if (AccountRecordType.BONUS.equals(record)) {
        earned = transaction.getJSONObject("compensation");

        String titleString = transaction.getString("title");
        titleView.setText(titleString);

        String description = transaction.getString("description");
        subtitleView.setText(description);
      }
      else if (AccountRecordType.REFERRAL.equals(record)) {
        // Referral, check-in and messaging records also hold the amount fields at top level.
        earned = transaction;

        String referreeName = getNameFromContacts(transaction.getString("referred_phone"));

        titleView.setText(getString(R.string.transaction_title_referral));
        subtitleView.setText(getString(R.string.transaction_referral_summary, referreeName));
      }
      else if (AccountRecordType.CHECKIN.equals(record)) {
        earned = transaction;

        titleView.setText(getString(R.string.daily_bonus_dialog_default_header));

        // Check-in rows, like messaging rows below, have no second line, so the subtitle is
        // removed from the layout.
        subtitleView.setVisibility(View.GONE);
      }
      else if (AccountRecordType.MESSAGING_COMPENSATIONS.equals(record)) {
        earned = transaction;
        titleView.setText(alraRelApplication.getString(R.string.free_messaging));
        subtitleView.setVisibility(View.GONE);
      }

      // earned is null only when the record type matched no branch.
      if(earned != null) {
        // A missing "amount" or "currency_code" throws here and hides the row, even though the
        // title and subtitle are already set.
        String amount = alraRelApplication.getCompensationString(earned.getDouble("amount"), earned.getString("currency_code"));
        earnedView.setText(amount);
      }
    } catch(JSONException exception) {
      itemView.setVisibility(View.GONE);
    }
  }

  public RelativeLayout getItemView() {
    return itemView;
  }

}
