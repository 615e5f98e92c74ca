/*
 * Builds and posts a system notification saying a calendar in-progress action has unlocked a
 * reward, and saves its state as a seven-field delimited string so it can be rebuilt later.
 * createNotification parses a saved string into a new instance and attaches the service. The
 * title, summary and display methods all read that service, so it must be set before they run.
 * Nothing is shown while the seen-new preference flag is true, and each post is followed by a
 * display count sent through the client.
 */
package com.alrarel.app.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class CalendarInProgressActionUnlockNotification extends AlraRelNotification {
    public static final String TAG = "CalendarInProgressActionUnlockNotification";
    private String offerId = "";
    private double amount;
    private String appName = "";
    private String duoUsageAmount = "";
    private String cpoDirective = "";
    private long epochDay;
    private String packageId;
    
    /**
     * A null argument leaves the field default in place: empty strings for the text fields, 0 for
     * epochDay and null for packageId. Only null is tested, so an empty packageId is stored as
     * empty.
     */
    public CalendarInProgressActionUnlockNotification(String offerId, double amount, String appName, String duoUsageAmount, String cpoDirective, Long epochDay, String packageId) {
        if (offerId != null) {
            this.offerId = offerId;
        }
        this.amount = amount;
        if (appName != null) {
            this.appName = appName;
        }
        if (duoUsageAmount != null) {
            this.duoUsageAmount = duoUsageAmount;
        }
        if (cpoDirective != null) {
            this.cpoDirective = cpoDirective;
        }
        if (epochDay != null) {
            this.epochDay = epochDay;
        }
        if (packageId != null) {
            this.packageId = packageId;
        }
    }
    
    @Override
    public AlraRelNotification createNotification(NotificationIntentService service, String saveString) {
        // The -1 limit keeps trailing empty fields, so a saved string with an empty package id
        // still splits into seven parts and splitString[6] exists. For example,
        // "o1~_~_~2.5~_~_~App~_~_~3~_~_~d~_~_~18000~_~_~" splits into o1, 2.5, App, 3, d, 18000
        // and an empty package id.
        String[] splitString = saveString.split("~_~_~", -1);
        String offerId = splitString[0];
        double amount = Double.parseDouble(splitString[1]);
        String appName = splitString[2];
        String duoUsageAmount = splitString[3];
        String cpoDirective = splitString[4];
        long epochDay = Long.parseLong(splitString[5]);
        String packageId = splitString[6];
        // The receiving instance only parses; the result is a new object. setService is needed
        // because the title, summary and display methods call getService().
        AlraRelNotification notification = new CalendarInProgressActionUnlockNotification(offerId, amount, appName, duoUsageAmount, cpoDirective, epochDay, packageId);
        notification.setService(service);
        return notification;
    }

    @Override
    public int getNotificationId() {
        return CALENDAR_IN_PROGRESS_ACTION_UNLOCK_ID;
    }

    @Override
    public String getNotificationSaveString() {
        // The field order must match the indexes read in createNotification. A null packageId is
        // written as an empty string, so the seventh field is always present.
        List<String> list = Arrays.asList(offerId, Double.toString(amount), appName, duoUsageAmount, cpoDirective, Long.toString(epochDay), packageId == null ? "" : packageId);
        return Strings.joinOn("~_~_~", list);
    }

    @Override
    public String getNotificationPendingPreferenceKey() {
        return "com.alrarel.app.calendarized_offer_action_unlocked_notification_pending";
    }

    @Override
    public String getNotificationSaveStringPreferenceKey() {
        return "com.alrarel.app.calendarized_offer_action_unlocked_notification_strings";
    }

    @Override
    public String getNotificationNewCountPreferenceKey() {
        return "com.alrarel.app.new_calendarized_offer_action_unlocked_joined_count";
    }

    @Override
    public String getNotificationSeenNewPreferenceKey() {
        return "com.alrarel.app.seen_calendarized_offer_action_unlocked";
    }

    @Override
    public String getNotificationInboxText() {
        return "";
    }

    @Override
    public String getNotificationMultipleTitle(float amount, int count) {
        return "";
    }

    @Override
    public String getNotificationMultipleSummary(int count) {
        return "";
    }

    @Override
    public String getNotificationInfo(int count) {
        return "";
    }

    @Override
    public String getNotificationSingleTitle() {
        Resources r = getService().getApplication().getResources();
        return r.getString(R.string.new_reward_unlocked);
    }

    @Override
    public String getNotificationSingleSummary() {
        // The summary text comes from the application's calendar in-progress helper, built from
        // this notification's offer fields.
        return getAlraRelApplication().getCalendarInProgressHelper().getPushNotificationDirective(offerId, amount, duoUsageAmount, cpoDirective, appName);
    }
    
    

    @Override
    public void showSystemNotification(int pendingCount) {
        NotificationIntentService service = getService();
        AlraRelApplication app = (AlraRelApplication)service.getApplication();
        SharedPreferences preferences = app.getSharedPreferences();
        Resources resources = app.getResources();
        // Once the seen-new flag is true, nothing is posted or counted.
        if (!preferences.getBoolean(getNotificationSeenNewPreferenceKey(), false)) {
            NotificationCompat.Builder builder = service.getBuilder();
            Intent intent = new Intent(service, HomeActivity.class);
            intent.putExtra("notification_source", TAG);
            intent.putExtra("notification_key3", "calendar_in_progress_action_unlock");
            intent.putExtra("offer_id", offerId);
            intent.putExtra("offer_id_for_counter", offerId);
            intent.putExtra("open_app", true);
            intent.putExtra("android_package_id", packageId);
            intent.putExtra("android_package_id_for_counter", packageId);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
            // addParentStack puts HomeActivity's declared parents ahead of the intent, so Back
            // from the opened screen follows that hierarchy.
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(intent);
            // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
            // exists keeps its identity but has its extras replaced by this offer's values.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the fixed id replaces any earlier notification of this type that is
            // still shown.
            notificationManager.notify(getNotificationId(), builder.build());
            Client client = app.getAlraRelClient();
            // Records one display event, tagged with the offer id, the package id and the current
            // time in milliseconds.
            client.count(client.getSessionId(), app.getString(R.string.k1_calendar_in_progress_gcm), 1,
                    app.getString(R.string.k2_display), offerId, packageId, String.valueOf(System.currentTimeMillis()));
        }

    }


    
}
