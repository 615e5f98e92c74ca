/*
 * Decides, after a successful top-up, whether to show SocialShareDialog in its top-up state, using
 * the shared preferences, activity and client inherited from PostTopUpSuccessHelper. showDialog
 * goes ahead only when isPostTopUpSuccess holds and the current member has not yet seen the
 * prompt. It then adds up the amounts of the saved top-up success notification strings and shows
 * the dialog only when that total is positive. getPostTopUpSuccessKey is overridden to return a
 * personalized preference key.
 */
package com.alrarel.app.utilities;

import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.dialogs.SocialShareDialog;
import com.alrarel.app.notifications.AlraRelNotification;
import com.alrarel.app.notifications.TopUpSuccessNotification;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper to collect data and handle the state of SocialShareDialog.
 */
public class SocialShareHelper extends PostTopUpSuccessHelper {

    /**
     * Taken from the application at construction; the dialog is shown through it rather than
     * directly.
     */
    private DialogManager dialogManager;

    public SocialShareHelper(AlraRelApplication application) {
        super(application);
        dialogManager = application.getDialogManager();
    }

    /**
     * Sum the amounts of the saved top_up_success notifications. If the sum is > 0
     * and the member hasn't seen the referral prompt yet, show the SocialShareDialog.
     */
    public void showDialog() {
        if (isPostTopUpSuccess()) {
            String memberId = sharedPreferences.getString("com.alrarel.app.id", null);
            // With no stored member id the prompt always counts as unseen, so the dialog can show
            // on every call.
            boolean seenTopUpSuccessReferrer = memberId != null &&
                    sharedPreferences.getBoolean("com.alrarel.app.seen_top_up_success_referral." + memberId, false);

            if (!seenTopUpSuccessReferrer) {
                // Only createNotification is used from this instance, to turn each saved string
                // back into a notification so its amount can be read.
                AlraRelNotification topUpSuccessNotification = new TopUpSuccessNotification(0, null, null, null);
                float totalAmount = 0;
                String memberCountry = alraRelApplication.getLocaleManager().getMemberCountry();
                String memberLanguage = alraRelApplication.getLocaleManager().getMemberLanguage();
                String currencyCode = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.member_currency_code", "");

                Set<String> notificationSaveStrings = new HashSet<>();
                // The default is an empty set, so with nothing saved the total stays 0 and nothing
                // is shown or counted; for example, saved amounts 5 and 2.5 give 7.5, formatted
                // with the member's currency code, country and language.
                for (String notificationSaveString : sharedPreferences.getStringSet("com.alrarel.app.top_up_success_notification_strings", notificationSaveStrings)) {
                    totalAmount += topUpSuccessNotification.createNotification(null, notificationSaveString).getAmount();
                }

                if (totalAmount > 0) {
                    // Read with a default of 0, so the count below sends "0.0" when no referral
                    // amount is stored.
                    Float narAmountUsd = sharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_amount_usd", 0f);
                    String topUpAmountStr = StringFormatManager.formatAmount(totalAmount, currencyCode, memberCountry, memberLanguage);
                    Bundle arguments = new Bundle();
                    arguments.putString("rewarded_amount", topUpAmountStr);
                    SocialShareDialog dialog = new SocialShareDialog();
                    dialog.setArguments(arguments);
                    dialog.setState(SocialShareDialog.State.TOP_UP_DIALOG);
                    dialogManager.showDialog(activity, dialog);
                    // The seen flag is written only if the dialog reports it was shown, so a
                    // dialog the manager did not display is offered again on a later call.
                    if (dialog.isShown()) {
                        sharedPreferences.edit().putBoolean("com.alrarel.app.seen_top_up_success_referral." + memberId, true).apply();
                    }
                    // This count is sent whenever the total is positive, whether or not the dialog
                    // was actually shown.
                    client.count(alraRelApplication.getString(R.string.k2_referral),
                            alraRelApplication.getString(R.string.k3_referrer),
                            alraRelApplication.getString(R.string.k4_first_topup_prompt),
                            alraRelApplication.getString(R.string.k5_view_prompt), narAmountUsd.toString());

                }
            }
        }
    }

    @Override
    public String getPostTopUpSuccessKey() {
        return SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_nar_prompt_post_topup_success");
    }

}
