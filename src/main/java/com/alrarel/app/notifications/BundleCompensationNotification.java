/*
 * Represents a system notification for a completed offer bundle, carrying the earned-amount text
 * and a member id. The two values are joined into a save string with the "~_~_~" separator, and
 * createNotification reads them back into a fresh instance tied to the notification service. Once
 * a service is set, the title and summary are formatted through the application taken from that
 * service. showSystemNotification then posts a notification that opens the bundle home screen
 * under a fixed ID. The key getters return this type's SharedPreferenceKeys constants for its
 * pending flag, save strings, new count and seen state.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.common.base.Joiner;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BundleHomeActivity;
import com.alrarel.app.activities.OfferActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;

public class BundleCompensationNotification extends AlraRelNotification {
    /**
     * This tag text differs from the class name; showSystemNotification puts the same text into
     * the click intent's source extra as a literal.
     */
    public static final String TAG = "BundleCompleteNotification";
    private String memberId;
    private String earnedText;
    private AlraRelApplication alraRelApplication;

    /**
     * Sets no service, so the title, summary and display calls need setService first.
     */
    public BundleCompensationNotification(String earnedText, String memberId) {
        this.memberId = memberId;
        this.earnedText = earnedText;
    }

    public AlraRelNotification createNotification(NotificationIntentService service, String saveString) {
        // The separator holds no regex metacharacters, so split matches it literally. The parsed
        // values also overwrite this instance's own fields. An input without the separator yields
        // a one-element array, and so does one ending in it because the member id was empty, since
        // split drops trailing empty parts; reading index 1 then throws.
        String[] saveStringArray = saveString.split("~_~_~");
        earnedText = saveStringArray[0];
        memberId = saveStringArray[1];
        // The new instance gets the service. The constructor alone sets none, and
        // getAlrarelApplication reads the application from it.
        AlraRelNotification notification = new BundleCompensationNotification(earnedText, memberId);
        notification.setService(service);
        return notification;
    }

    public int getNotificationId() {
        return BUNDLE_COMPENSATION_NOTIFICATION_ID;
    }

    public String getNotificationSaveString() {
        // Joiner throws on a null element, so both fields must be set; "5 coins" and "m1" give "5
        // coins~_~_~m1".
        return Joiner.on("~_~_~").join(earnedText, memberId);
    }

    public String getNotificationPendingPreferenceKey() {
        return SharedPreferenceKeys.BUNDLE_COMPLETE_NOTIFICATION_PENDING;
    }

    public String getNotificationSaveStringPreferenceKey() {
        return SharedPreferenceKeys.BUNDLE_COMPLETE_NOTIFICATION_SAVE_STRINGS;
    }

    public String getNotificationNewCountPreferenceKey() {
        return SharedPreferenceKeys.NEW_BUNDLE_COMPLETE_NOTIFICATION_COUNT;
    }

    public String getNotificationSeenNewPreferenceKey() {
        return SharedPreferenceKeys.SEEN_BUNDLE_COMPLETE_NOTIFICATION;
    }

    public String getNotificationInfo(int count) {
        return "";
    }

    public String getNotificationMultipleTitle(float totalAmount, int count) {
        return "";
    }

    public String getNotificationMultipleSummary(int count) {
        return "";
    }

    public String getNotificationInboxText() {
        return "";
    }

    public String getNotificationSingleTitle() {
        this.alraRelApplication = getAlrarelApplication();
        return this.alraRelApplication.getString(R.string.notification_single_cpo_text_title, earnedText);
    }

    public String getNotificationSingleSummary() {
        this.alraRelApplication = getAlrarelApplication();
        return this.alraRelApplication.getString(R.string.come_back_tomorrow_and_do_it_again);
    }

    /**
     * The count is not used. Request code 0 with FLAG_UPDATE_CURRENT makes a matching earlier
     * pending intent take these extras, and because the notification ID is fixed, a newer post
     * replaces the one already shown.
     */
    public void showSystemNotification(int count) {
        this.alraRelApplication = getAlrarelApplication();
        Resources resources = this.alraRelApplication.getResources();
        NotificationManager notificationManager = (NotificationManager) getService().getSystemService("notification");
        NotificationCompat.Builder builder = getService().getBuilder();
        NotificationIntentService intentService = getService();
        Intent resultIntent = new Intent(intentService, BundleHomeActivity.class);
        resultIntent.putExtra("notification_source", "BundleCompleteNotification");
        resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_offer_bundle_complete));
        resultIntent.putExtra("from_bundle_complete_notification", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(intentService);
        // Adds the parent activities declared for OfferActivity, so back navigation from the
        // bundle home screen goes through that chain.
        stackBuilder.addParentStack(OfferActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification systemNotification = builder.build();
        notificationManager.notify(getNotificationId(), systemNotification);
    }

    /**
     * Caches the application on first use; by then getService must return the service set by
     * createNotification.
     */
    AlraRelApplication getAlrarelApplication() {
        if (this.alraRelApplication == null) {
            this.alraRelApplication = (AlraRelApplication) getService().getApplication();
        }

        return this.alraRelApplication;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getEarnedText() {
        return earnedText;
    }
}
