/*
 * Models a referral reward notification that can be saved as a string, restored from one, counted
 * across saved strings, and posted as a system notification that opens HomeActivity. The save
 * string joins amount, currency code, referred id, referred number and referral count with
 * "~_~_~", and getFromNotificationString reads that same order back. The referred contact is
 * looked up lazily and cached in referredContact, which broadcastNotification and both summary
 * methods share. The service must be set before showSystemNotification, which reads it through
 * getService.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.common.base.Joiner;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.model.Contact;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.AddressBookManager;
import com.alrarel.client.Client;

import java.util.Set;

public class ReactivationReferralCompensationNotification extends AlraRelNotification {

    public static final String TAG = "ReactivationReferral";

    protected String referredId;
    protected String referredNumber;
    /**
     * Null until checkForReferralContact finds a match; while it stays null, every later call
     * repeats the address book lookup.
     */
    protected Contact referredContact = null;
    protected Integer referralCount;
    private AddressBookManager addressBookManager = null;
    private AlraRelApplication alraRelApplication = null;

    /**
     * A null number becomes "" so the address book lookup and the save string get an empty field
     * instead of null.
     */
    public ReactivationReferralCompensationNotification(float reward, String currencyCode, String referredId, String referredNumber, Integer referralCount) {
        this.setAmount(reward);
        this.setCurrencyCode(currencyCode);
        this.referredId = referredId;
        this.referredNumber = referredNumber;
        if (this.referredNumber == null) {
            this.referredNumber = "";
        }
        this.referralCount = referralCount;
    }

    public Integer getReferralCount() {
        return this.referralCount;
    }

    /**
     * Builds a new instance and leaves this one unchanged. Example:
     * "2.5~_~_~USD~_~_~abc~_~_~555~_~_~3" gives reward 2.5 and count 3; without the fifth field
     * the count is 1. String.split drops trailing empty fields, so a string whose last fields are
     * empty can fall below four parts and yield null.
     */
    public ReactivationReferralCompensationNotification getFromNotificationString(String saveString) {
        // Save strings hold amount, currency code, referred id, referred number and an optional referral count.
        String[] components = saveString.split("~_~_~");
        Integer extractedReferralCount;
        if (components.length >= 4 && components.length <= 5) {
            extractedReferralCount = 1;
            if (components.length == 5) {
                String stringReferralCount = components[4];
                try {
                    // A bad count is only logged and the default of 1 is kept, but a bad first
                    // field throws NumberFormatException from parseFloat below, which is not
                    // caught.
                    extractedReferralCount = Integer.parseInt(stringReferralCount);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Failed to parse referral count: " + stringReferralCount);
                }
            }
            float reward = Float.parseFloat(components[0]);
            String currencyCode = components[1];
            String referredId = components[2];
            String referredNumber = components[3];
            // Parts from split are never null, so in practice the reward check decides this: a
            // zero reward yields null.
            if (reward != 0 && currencyCode != null && referredId != null && extractedReferralCount != null) {
                return new ReactivationReferralCompensationNotification(reward, currencyCode, referredId, referredNumber, extractedReferralCount);
            }
        }
        return null;
    }

    /**
     * Stores the application and the address book manager in fields as a side effect. If either is
     * null, or a contact is already cached, nothing changes.
     */
    private void checkForReferralContact() {
        this.alraRelApplication = this.getAlraRelApplication();
        if (this.alraRelApplication != null) {
            if (this.referredContact == null) {
                this.addressBookManager = this.alraRelApplication.getAddressBookManager();
                if (this.addressBookManager != null) {
                    this.referredContact = this.addressBookManager.getContactByPhone(this.referredNumber);
                }
            }
        }
    }

    /**
     * The service is set and the contact resolved before the superclass broadcast, so any title or
     * summary built during it finds the contact already cached.
     */
    public void broadcastNotification(NotificationIntentService notificationIntentService, boolean forceSinglePNStyle) {
        this.setService(notificationIntentService);
        this.checkForReferralContact();
        super.broadcastNotification(notificationIntentService, forceSinglePNStyle);
    }

    /**
     * The application is reached through this instance, not the restored one, and the last balance
     * update is cleared only when parsing succeeds.
     */
    public AlraRelNotification createNotification(NotificationIntentService notificationIntentService, String saveString) {
        ReactivationReferralCompensationNotification notification = this.getFromNotificationString(saveString);
        if (notification != null) {
            notification.setService(notificationIntentService);
            AlraRelApplication alraRelApplication = this.getAlraRelApplication();
            alraRelApplication.clearLastBalanceUpdate();
            return notification;
        }
        return null;
    }

    /**
     * A single saved string counts as 1 without being parsed, even if its stored count is higher.
     * With several strings, their counts are summed and unparsable ones are skipped. Example:
     * counts 3 and 1 give 4, but the count-3 string alone gives 1.
     */
    public Integer getNotificationCountFromSavedStrings(Set<String> saveStrings) {
        Integer counter = 0;
        if (saveStrings != null && saveStrings.size() > 0) {
            if (saveStrings.size() == 1) {
                counter = 1;
            } else {
                for (String saveString : saveStrings) {
                    ReactivationReferralCompensationNotification notification = this.getFromNotificationString(saveString);
                    if (notification != null) {
                        counter += notification.getReferralCount();
                    }
                }
            }
        }
        return counter;
    }

    /**
     * The id must differ from the other types' ids, because posting again with the same id
     * replaces the shown notification.
     */
    public int getNotificationId() {
        return REACTIVATION_REFERRAL_NOTIFICATION_ID;
    }

    /**
     * Field order must match getFromNotificationString. The referral count is always written last,
     * so saved strings have five fields.
     */
    public String getNotificationSaveString() {
        return Joiner.on("~_~_~")
            .join(
                this.getAmount(),
                this.getCurrencyCode(),
                this.referredId,
                this.referredNumber,
                this.referralCount
            );
    }

    public String getNotificationPendingPreferenceKey() {
        return SharedPreferenceKeys.REACTVATION_REFERRAL_BONUS_NOTIFICATION_PENDING;
    }

    public String getNotificationSaveStringPreferenceKey() {
        return SharedPreferenceKeys.REACTVATION_REFERRAL_BONUS_NOTIFICATION_SAVE_STRINGS;
    }

    public String getNotificationNewCountPreferenceKey() {
        return SharedPreferenceKeys.REACTVATION_REFERRAL_BONUS_COUNT;
    }

    public String getNotificationSeenNewPreferenceKey() {
        return SharedPreferenceKeys.SEEN_REACTVATION_REFERRAL_BONUS;
    }

    public String getNotificationSingleTitle() {
        Resources res = this.getAlraRelResources();
        String formattedAmount = this.getFormattedAmount(this.getAmount());
        return res.getString(R.string.notification_reactivation_title, formattedAmount);
    }

    /**
     * Branch example: a count of 2 gives the multiple-referral text. A count of 1 gives the
     * contact's display name when the number matches a contact, and otherwise the formatted
     * amount.
     */
    public String getNotificationSingleSummary() {
        Resources res = this.getAlraRelResources();
        String formattedAmount = this.getFormattedAmount(this.getAmount());
        String text;
        if (this.referralCount > 1) {
            text = res.getString(R.string.notification_reactivation_multiple_summary, referralCount);
        } else {
            this.checkForReferralContact();
            if (this.referredContact != null) {
                text = res.getString(R.string.notification_reactivation_single_summary_contact, this.referredContact.getDisplayName());
            } else {
                text = res.getString(R.string.notification_reactivation_single_summary, formattedAmount);
            }
        }
        return text;
    }

    public String getNotificationInboxText() {
        return this.getNotificationSingleSummary();
    }

    /**
     * Only the total reward is shown. The count is ignored, so the title has the same form as the
     * single title.
     */
    public String getNotificationMultipleTitle(float totalReward, int count) {
        Resources res = this.getAlraRelResources();
        String formattedReward = this.getFormattedAmount(totalReward);
        return res.getString(R.string.notification_reactivation_title, formattedReward);
    }

    /**
     * Example: count 3 with a contact shows the contact's name plus 2 others, and count 1 with a
     * contact shows the single contact text. Without a contact, the full count is shown.
     */
    public String getNotificationMultipleSummary(int count) {
        Resources res = this.getAlraRelResources();
        String text;
        this.checkForReferralContact();
        if (this.referredContact != null) {
            int remainingCount = count - 1;
            if (remainingCount > 0) {
                text = res.getString(R.string.notification_reactivation_multiple_summary_contact, this.referredContact.getDisplayName(), remainingCount);
            } else {
                text = res.getString(R.string.notification_reactivation_single_summary_contact, this.referredContact.getDisplayName());
            }
        } else {
            text = res.getString(R.string.notification_reactivation_multiple_summary, count);
        }
        return text;
    }

    public String getNotificationInfo(int count) {
        return "";
    }

    /**
     * Posts without checking the seen-preference key. It also sets AUTO_REFRESH_ON_RESUME so
     * HomeActivity knows to refresh when it resumes.
     */
    public void showSystemNotification(int count) {
        NotificationIntentService notificationIntentService = this.getService();
        AlraRelApplication alraRelApplication = this.getAlraRelApplication();

        alraRelApplication.clearLastBalanceUpdate();

        Client alraRelClient = alraRelApplication.getAlraRelClient();
        Resources res = this.getAlraRelResources();

        NotificationCompat.Builder notificationBuilder = notificationIntentService.getBuilder();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(notificationIntentService);
        Intent intent = new Intent(notificationIntentService, HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        intent.putExtra("notification_source", "ReactivationReferral");
        intent.putExtra("notification_key3", res.getString(R.string.k3_reactivation_referral_bonus));
        this.getAlraRelApplication().getSharedPreferences().edit().putBoolean(SharedPreferenceKeys.AUTO_REFRESH_ON_RESUME, true).apply();
        // Request code 0 with FLAG_UPDATE_CURRENT means a later post reuses this pending intent
        // and replaces its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)notificationIntentService.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // Reposting under the same id updates the notification that is already shown, and this
        // flag stops it from alerting again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notificationManager.notify(this.getNotificationId(), notification);
        // The display is counted only after notify has been called.
        alraRelClient.count(res.getString(R.string.k2_gcm_notification_display), res.getString(R.string.k3_display_reactivation_referral_bonus));
    }
}
