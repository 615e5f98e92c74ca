/*
 * Represents a system notification announcing new activity in an offer bundle, carrying the earn
 * text and a member id. It follows the same save-string round trip as the bundle compensation
 * notification. getNotificationSaveString joins both values with "~_~_~", and createNotification
 * parses them into a new instance and gives it the service. The title, the summary and the posted
 * notification all depend on the application read from that service. The posted notification opens
 * the bundle home screen under its own fixed ID.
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

public class NewBundleActivityNotification extends AlraRelNotification {
    public static final String TAG = "NewBundleActivityNotification";
    private String memberId;
    private String earnText;
    private AlraRelApplication alraRelApplication;

    public NewBundleActivityNotification(String earnText, String memberId) {
        this.memberId = memberId;
        this.earnText = earnText;
    }

    /**
     * split treats "~_~_~" as a pattern without special characters. The parsed values are also
     * stored in this instance's fields before the new instance is built. A string with no
     * separator, or one ending in it because the member id was empty, leaves only one element, and
     * reading index 1 throws.
     */
    public AlraRelNotification createNotification(NotificationIntentService service, String saveString) {
        String[] saveStringArray = saveString.split("~_~_~");
        earnText = saveStringArray[0];
        memberId = saveStringArray[1];
        // The new instance gets the service. The constructor alone sets none, and
        // getAlrarelApplication reads the application from it.
        AlraRelNotification notification = new NewBundleActivityNotification(earnText, memberId);
        notification.setService(service);
        return notification;
    }

    public int getNotificationId() {
        return NEW_BUNDLE_ACTIVITY_NOTIFICATION_ID;
    }

    public String getNotificationSaveString() {
        // Both values must be non-null because Joiner rejects null, and earn text that contains
        // the separator would not split back into the same two values.
        return Joiner.on("~_~_~").join(earnText, memberId);
    }

    public String getNotificationPendingPreferenceKey() {
        return SharedPreferenceKeys.OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION_PENDING;
    }

    public String getNotificationSaveStringPreferenceKey() {
        return SharedPreferenceKeys.OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION_SAVE_STRINGS;
    }

    public String getNotificationNewCountPreferenceKey() {
        return SharedPreferenceKeys.NEW_OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION_COUNT;
    }

    public String getNotificationSeenNewPreferenceKey() {
        return SharedPreferenceKeys.SEEN_OFFER_BUNDLE_NEW_ACTIVITY_NOTIFICATION;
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
        // Formats the title string with the earn text through the cached application.
        return this.alraRelApplication.getString(R.string.new_bundle_activity_notification_title, earnText);
    }

    public String getNotificationSingleSummary() {
        this.alraRelApplication = getAlrarelApplication();
        return this.alraRelApplication.getString(R.string.new_bundle_activity_notification_body);
    }

    /**
     * The count parameter is ignored. Apart from the key3 extra and TAG as the source, the intent
     * carries the same extras as the bundle compensation notification, including the
     * from_bundle_complete_notification flag set to true.
     */
    public void showSystemNotification(int count) {
        this.alraRelApplication = getAlrarelApplication();
        Resources resources = this.alraRelApplication.getResources();
        NotificationManager notificationManager = (NotificationManager) getService().getSystemService("notification");
        NotificationCompat.Builder builder = getService().getBuilder();
        NotificationIntentService intentService = getService();
        Intent resultIntent = new Intent(intentService, BundleHomeActivity.class);
        resultIntent.putExtra("notification_source", TAG);
        resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_new_bundle_activity_notification));
        resultIntent.putExtra("from_bundle_complete_notification", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(intentService);
        stackBuilder.addParentStack(OfferActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of an equal pending intent
        // that was already issued, rather than creating a second one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification systemNotification = builder.build();
        // Posting again with the same ID updates the notification already shown instead of adding
        // another.
        notificationManager.notify(getNotificationId(), systemNotification);
    }

    /**
     * Reads the application from the service only once and reuses it; the service has to be set
     * before the first call.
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

    public String getEarnText() {
        return earnText;
    }
}
