/*
 * Models one completed offer that carries an amount, currency code, app title, offer ID, a
 * required usage count and a day window, and shows it as an Android system notification.
 * getNotificationSaveString and createNotification convert an instance to a delimited string and
 * back, so both must keep the order title, amount, currency code, offer ID, usage count, days. The
 * text getters and showSystemNotification reach resources through the service set by setService,
 * which createNotification supplies and the constructor does not. Posting uses the service's
 * shared builder, a tap intent that opens HomeActivity, this type's fixed ID and a display count
 * sent through the client.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class EUOCompletionNotification extends EngagementCompletionNotification {
    public static final String TAG = "EUOCompletionNotification";
    /**
     * Both values are written to the save string; the summary and inbox texts below use only
     * requiredUsageCount.
     */
    private int requiredUsageCount, withinNumberOfDays;

    /**
     * The two Integer counts are unboxed into int setters, so a null for either throws
     * NullPointerException.
     */
    public EUOCompletionNotification(float amount, String currencyCode,
                                                 String appTitle, String offerId,
                                                 Integer requiredUsageCount, Integer withinNumberOfDays) {
        setAppTitle(appTitle);
        setAmount(amount);
        setCurrencyCode(currencyCode);
        setNotificationItemId(offerId);
        setRequiredUsageCount(requiredUsageCount);
        setWithinNumberOfDays(withinNumberOfDays);
    }

    /**
     * Acts as a factory that ignores the receiver's state. It needs at least six fields: fewer
     * raise ArrayIndexOutOfBoundsException, and a non-numeric amount or count raises
     * NumberFormatException, both passed on to the caller instead of returning null.
     */
    @Override
    public AlraRelNotification createNotification(NotificationIntentService service,
            String notificationString) {
        // '~' and '_' are literal in a regular expression. Example:
        // "Game~_~_~2.0~_~_~USD~_~_~o9~_~_~3~_~_~5" yields amount 2.0, usage count 3 and a
        // five-day window.
        String[] elements = notificationString.split("~_~_~");
        String appTitle;
        float amount;
        String currencyCode;
        String offerId;
        Integer requiredUsageCount;
        Integer withinNumberOfDays;

        appTitle = elements[0];
        amount = Float.parseFloat(elements[1]);
        currencyCode = elements[2];
        offerId = elements[3];
        requiredUsageCount = Integer.parseInt(elements[4]);
        withinNumberOfDays = Integer.parseInt(elements[5]);
        AlraRelNotification alrarelNotification = new EUOCompletionNotification(amount, currencyCode, appTitle, offerId, requiredUsageCount, withinNumberOfDays);
        // The service must be set here, because every text getter reads resources through it.
        alrarelNotification.setService(service);

        return alrarelNotification;
    }

    public void setRequiredUsageCount(int requiredUsageCount) {
        this.requiredUsageCount = requiredUsageCount;
    }

    public int getRequiredUsageCount() {
        return requiredUsageCount;
    }

    public void setWithinNumberOfDays(int withinNumberOfDays) {
        this.withinNumberOfDays = withinNumberOfDays;
    }

    public int getWithinNumberOfDays() {
        return withinNumberOfDays;
    }

    @Override
    public int getNotificationId() {
        return EUO_COMPLETION_NOTIFICATION_ID;
    }

    @Override
    public String getNotificationSaveString() {
        // Order must match the indices read in createNotification; the usage count is fifth and
        // the day window sixth.
        List<String> notificationString = Arrays.asList(getAppTitle(),
                Float.toString(getAmount()), getCurrencyCode(),
                getNotificationItemId(), Integer.toString(getRequiredUsageCount()),
                Integer.toString(getWithinNumberOfDays()));
        return Strings.joinOn("~_~_~", notificationString);
    }

    @Override
    public String getNotificationPendingPreferenceKey() {
        return "com.alrarel.app.euo_complete_notification_pending";
    }

    @Override
    public String getNotificationSaveStringPreferenceKey() {
        return "com.alrarel.app.euo_complete_notification_save_strings";
    }

    @Override
    public String getNotificationNewCountPreferenceKey() {
        return "com.alrarel.app.new_euo_complete_count";
    }

    @Override
    public String getNotificationSeenNewPreferenceKey() {
        return "com.alrarel.app.seen_new_euo_complete";
    }

    @Override
    public String getNotificationSingleSummary() {
        Resources resources = getService().getApplication().getResources();
        String summary;
        // A blank title picks the no_goal resource, which is formatted with the usage count alone.
        if (!Strings.isBlank(getAppTitle())) {
            summary = resources.getString(R.string.notification_single_euo_text_v2, getAppTitle(),
                    getRequiredUsageCount());
        }
        else {
            summary = resources.getString(R.string.notification_single_euo_text_no_goal_v2,
                    getRequiredUsageCount());
        }
        return summary;
    }

    @Override
    public String getNotificationInboxText() {
        Resources resources = getService().getApplication().getResources();
        String bigText;
        // Overrides the inherited inbox text so that the usage count follows the formatted amount
        // and title.
        String formattedAmount = getFormattedAmount(getAmount());
        if (!Strings.isBlank(getAppTitle())) {
            bigText = resources.getString(R.string.notification_inbox_euo_complete_v2, formattedAmount, getAppTitle(), getRequiredUsageCount());
        }
        else {
            bigText = resources.getString(R.string.notification_inbox_euo_complete_no_goal_v2, formattedAmount, getRequiredUsageCount());
        }
        return bigText;
    }

    @Override
    public void showSystemNotification(int totalNotifications) {
        // The superclass request runs before the notification is built.
        super.requestPostOfferCompletionData();
        NotificationIntentService service = getService();
        AlraRelApplication app = (AlraRelApplication)service.getApplication();
        Client alraRelClient = app.getAlraRelClient();
        Resources resources = app.getResources();
        NotificationManager notificationManager = (NotificationManager)service.getSystemService(service.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = service.getBuilder();
        String offerId = getNotificationItemId();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
        Intent resultIntent = new Intent(service, HomeActivity.class);
        // Parent activities from the manifest are stacked before the result intent, so Back from
        // HomeActivity goes through them.
        stackBuilder.addParentStack(HomeActivity.class);
        resultIntent.putExtra("show_in_progress_tab", true);
        resultIntent.putExtra("offer_id", offerId);
        resultIntent.putExtra("notification_source", TAG);
        resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_euo_completion));
        stackBuilder.addNextIntent(resultIntent);
        // The request code is this type's notification ID, and FLAG_UPDATE_CURRENT overwrites the
        // extras of a pending intent that already uses it, so the latest offer ID is delivered.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(getNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        Notification n = builder.build();
        // Later posts under the same ID update the notification silently instead of alerting
        // again.
        n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        notificationManager.notify(getNotificationId(), n);
        Log.d(AlraRelApplication.getLogTag(TAG), "Notification sent successfully.");
        // Counts the display after notify has returned; an exception from notify skips the count.
        alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_display_euo_completion));
    }
}
