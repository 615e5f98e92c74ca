package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.common.base.Joiner;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;

/**
 * Notification that the user earned a worker referral reward for a referee. The referee id,
 * amount, phone number and item id round-trip through the save string.
 */
public class WorkerReferralCompensationNotification extends AlraRelNotification {
    public static final String TAG = "WorkerReferralCompensationNotification";

    public WorkerReferralCompensationNotification(String refereeId, float amount, String phoneNumber, String notificationItemId) {
        this.setRefereeId(refereeId);
        this.setAmount(amount);
        this.setPhoneNumber(phoneNumber);
        this.setNotificationItemId(notificationItemId);
    }

    @Override
    public AlraRelNotification createNotification(NotificationIntentService svc, String saveString) {
        AlraRelNotification notification;
        String[] components = saveString.split("~_~_~");
            String refereeId = components[0];
            float amount = Float.parseFloat(components[1]);
            String phoneNumber = components[2];
            String notificationItemId = components[3];
            notification = new WorkerReferralCompensationNotification(refereeId, amount, phoneNumber, notificationItemId);
        notification.setService(svc);
        return notification;
    }

    /**
     * Return an integer used to post and replace the system notification for this type.
     *
     * @return An integer used to replace and display the global notification.
     */
    @Override
    public int getNotificationId() {
        // Must differ from 32, used by the referee joined type, so each type replaces only its own
        // system notification.
        return WORKER_REFERRAL_COMPENSATION_ID;
    }

    /**
     * Return a String joining all of the items used to create this instance of the
     * notification object, so that createNotification can rebuild it later.
     *
     * @return A String with the joined save data.
     */
    @Override
    public String getNotificationSaveString() {
        // Keep this order in step with createNotification, which reads the fields by position.
        return Joiner.on("~_~_~").join(this.getRefereeId(), this.getAmount(), this.getPhoneNumber(), this.getNotificationItemId());
    }

    /**
     * Return a preference key that will be used to store a boolean value that indicates whether a
     * notification intent for the specific notification class is to be processed at next startup.
     * This should correspond to an arbitrary preference entry specific to the notification class,
     * e.g. pref_type_notification_pending
     *
     * @return a String key to store a boolean so subsequent app startups can process notifications.
     */
    @Override
    public String getNotificationPendingPreferenceKey() {
        return SharedPreferenceKeys.WORKER_REFERRAl_COMPENSATION_NOTIFICATION_PENDING;
    }

    /**
     * Returns a String preference key that will store all of the unhandled notification strings for a specific
     * notification subclass.  This should usually correspond to a preference key like
     * pref_type_notification_save_strings.
     *
     * @return a String key to store a String with all of the notification items that should be processed.
     */
    @Override
    public String getNotificationSaveStringPreferenceKey() {
        return SharedPreferenceKeys.WORKER_REFERRAl_COMPENSATION_NOTIFICATION_SAVE_STRINGS;
    }

    /**
     * Return a preference key that will be used to store an integer value representing the current number of times a
     * notification of the specific type will have occurred this session.  The
     * string should be something like pref_type_notification_new_count.
     *
     * @return a String key to store an Integer with the number of new notifications that have occurred.
     */
    @Override
    public String getNotificationNewCountPreferenceKey() {
        return SharedPreferenceKeys.WORKER_REFERRAL_COMPENSATION_COUNT;
    }

    /**
     * Return a preference key that will be used to store a boolean value that once set indicates that the notification
     * of the sub-type has been seen, so that no further system notification is shown while it is set.
     *
     * @return a String key to store a boolean value to indicate the notification was seen.
     */
    @Override
    public String getNotificationSeenNewPreferenceKey() {
        return SharedPreferenceKeys.WORKER_REFERRAL_COMPENSATION_NOTIFICATION_SEEN;
    }

    /**
     * Expected to return a title for the notification if/when the notifications system displays one.
     *
     * @return A String with the title of the notification.
     */
    @Override
    public String getNotificationSingleTitle() {
        return this.getService().getApplication().getResources().getString(R.string.notification_single_compensation_title);
    }

    /**
     * Expected to provide a summary for message that will go in the body.
     *
     * @return A String with the summary text for the notification.
     */
    @Override
    public String getNotificationSingleSummary() {
        return this.getService().getApplication().getResources().getString(R.string.notification_single_compensation_text);
    }

    /**
     * Returns a String to go in the inbox list for a specific notification.
     *
     * @return A String with the summary for inclusion in an inbox style notification.
     */
    @Override
    public String getNotificationInboxText() {
        return this.getNotificationSingleSummary();
    }

    /**
     * Expected to return a title that appears in the notification when multiple notifications of the same
     * class are combined.
     *
     * @param totalPayoutAmount A float containing the total amount of the payouts combined in this title.
     * @return A string with the title to display in an inbox-style notification.
     */
    @Override
    public String getNotificationMultipleTitle(float totalPayoutAmount, int itemsCount) {
        // The combined amount and item count are ignored; the title is fixed text.
        return this.getService().getApplication().getResources().getString(R.string.notification_multiple_compensation_title);
    }

    /**
     * Return a String that will be used when multiple items of the same notification are consolidated.
     *
     * @param itemCount The total number of items.
     * @return A String with the string that will be displayed if multiple items of the same class come in.
     */
    @Override
    public String getNotificationMultipleSummary(int itemCount) {
        return this.getService().getApplication().getResources().getString(R.string.notification_multiple_compensation_text);
    }

    /**
     * Return a String that will be set in the system notification info field.
     *
     * @param itemCount Item count in order to properly display a string.
     * @return A String containing the notification info.
     */
    @Override
    public String getNotificationInfo(int itemCount) {
        // itemCount fills the format argument of the info string.
        Resources res = this.getService().getApplication().getResources();
        return res.getString(R.string.notification_multiple_compensation_info, itemCount);
    }

    /**
     * Show a system notification for this specific notification type using whatever
     * information is available at the time of call.
     */
    @Override
    public void showSystemNotification(int totalNewNotifications) {
        NotificationIntentService notificationIntentService = this.getService();
        AlraRelApplication alraRelApplication = (AlraRelApplication)notificationIntentService.getApplication();
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        Resources res = alraRelApplication.getResources();
        // If the notification hasn't been seen, build out the system notification object
        // so we can show it.
        if (!sharedPreferences.getBoolean(this.getNotificationSeenNewPreferenceKey(), false)) {
            NotificationCompat.Builder notificationBuilder = notificationIntentService.getBuilder();
            Intent intent = new Intent(notificationIntentService, HomeActivity.class);
            intent.putExtra("notification_source", "WorkerReferralCompensationNotification");
            intent.putExtra("notification_key3", "worker_referral_compensation");
            intent.putExtra("toReferAndEarn", true);
            // The same resource string as the k3 value in the display count below.
            intent.putExtra("countKey3", res.getString(R.string.k3_worker_referral_earned_gcm));
            intent.putExtra("refereeId", this.getRefereeId());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(notificationIntentService);
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(intent);
            // Request code is this type's notification id with FLAG_UPDATE_CURRENT: a later post of this
            // type replaces the extras of its own pending intent, so a tap carries the latest referee id.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(this.getNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)notificationIntentService.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(this.getNotificationId(), notification);
            // The amount goes in as text and the referee id as the last value, which ties each
            // display event to its reward.
            alraRelClient.count(alraRelClient.getSessionId(), res.getString(R.string.k1_worker_referrals), Integer.valueOf(1),
                    res.getString(R.string.k2_worker_referral_user_a), res.getString(R.string.k3_worker_referral_earned_gcm),
                    res.getString(R.string.k4_worker_referral_generated), Float.toString(this.getAmount()), this.getRefereeId());
        }
    }
}
