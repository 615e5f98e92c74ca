/*
 * Models one completed offer that carries an amount, currency code, app title, offer ID and a day
 * count, and shows it as an Android system notification. getNotificationSaveString and
 * createNotification turn an instance into a delimited string and back, so both must keep the
 * field order title, amount, currency code, offer ID, days. Every text getter and
 * showSystemNotification reads resources through the service given to setService, which
 * createNotification sets but the constructor does not. showSystemNotification builds on the
 * service's shared builder, adds a tap intent that opens HomeActivity, posts under this type's
 * fixed ID and records a display count through the client.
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

public class EIOCompletionNotification extends EngagementCompletionNotification {
    public static final String TAG = "EIOCompletionNotification";
    /**
     * Day count shown in the summary and inbox texts and written as the fifth field of the save
     * string.
     */
    private int numberOfDays;

    /**
     * The Integer argument is unboxed when passed to the int setter, so a null day count throws
     * NullPointerException here.
     */
    public EIOCompletionNotification(float amount, String currencyCode,
                                                 String appTitle, String offerId,
                                                 Integer numberOfDays) {
        setAppTitle(appTitle);
        setAmount(amount);
        setCurrencyCode(currencyCode);
        setNotificationItemId(offerId);
        setRequiredInstallationDays(numberOfDays);
    }

    /**
     * Acts as a factory: it reads nothing from the receiver and returns a new instance, or null
     * when the string has fewer than five fields or the amount or day count is not a number.
     */
    @Override
    public AlraRelNotification createNotification(NotificationIntentService service,
            String notificationString) {
        // split takes a regular expression, but '~' and '_' have no special meaning in one, so the
        // delimiter matches literally. Example: "Game~_~_~1.5~_~_~USD~_~_~o1~_~_~7" gives five
        // elements, amount 1.5 and 7 days.
        String[] elements = notificationString.split("~_~_~");
        AlraRelNotification alrarelNotification = null;
        String appTitle;
        String currencyCode;
        String offerId;
        float amount;
        Integer numberOfDays;

        // Elements past the fifth are ignored; an empty title still takes a slot as an empty first
        // element, which later selects the no_goal texts.
        if (elements.length >= 5) {
            appTitle = elements[0];
            currencyCode = elements[2];
            offerId = elements[3];
            try {
                amount = Float.parseFloat(elements[1]);
                numberOfDays = Integer.parseInt(elements[4]);
            } catch(NumberFormatException e) {
                // A parse failure is not rethrown; the caller gets null just as for a short
                // string.
                return alrarelNotification;
            }

            alrarelNotification = new EIOCompletionNotification(amount, currencyCode, appTitle, offerId, numberOfDays);
            alrarelNotification.setService(service);
        }
        return alrarelNotification;
    }

    public void setRequiredInstallationDays(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    @Override
    public int getNotificationId() {
        return EIO_COMPLETION_NOTIFICATION_ID;
    }

    @Override
    public String getNotificationSaveString() {
        // Field order here must match the indices read in createNotification; Float.toString(1.5f)
        // gives "1.5", which Float.parseFloat reads back unchanged.
        List<String> notificationString = Arrays.asList(getAppTitle(),
                Float.toString(getAmount()), getCurrencyCode(),
                getNotificationItemId(), Integer.toString(getNumberOfDays()));
        return Strings.joinOn("~_~_~", notificationString);
    }

    @Override
    public String getNotificationPendingPreferenceKey() {
        return "com.alrarel.app.eio_complete_notification_pending";
    }

    @Override
    public String getNotificationSaveStringPreferenceKey() {
        return "com.alrarel.app.eio_complete_notification_save_strings";
    }

    @Override
    public String getNotificationNewCountPreferenceKey() {
        return "com.alrarel.app.new_eio_complete_count";
    }

    @Override
    public String getNotificationSeenNewPreferenceKey() {
        return "com.alrarel.app.seen_new_eio_complete";
    }

    @Override
    public String getNotificationSingleSummary() {
        Resources resources = getService().getApplication().getResources();
        String summary;
        // A blank title picks the no_goal resource, whose format receives only the day count
        // instead of title and days.
        if (!Strings.isBlank(getAppTitle())) {
            summary = resources.getString(R.string.notification_single_eio_text_v2, getAppTitle(),
                    getNumberOfDays());
        }
        else {
            summary = resources.getString(R.string.notification_single_eio_text_no_goal_v2,
                    getNumberOfDays());
        }
        return summary;
    }

    @Override
    public String getNotificationInboxText() {
        Resources resources = getService().getApplication().getResources();
        // Overrides the inherited inbox text so that the day count is added to the formatted
        // amount and title.
        String formattedAmount = getFormattedAmount(getAmount());
        String bigText;
        if (!Strings.isBlank(getAppTitle())) {
            bigText = resources.getString(R.string.notification_inbox_eio_complete_v2, formattedAmount, getAppTitle(), getNumberOfDays());
        }
        else {
            bigText = resources.getString(R.string.notification_inbox_eio_complete_no_goal_v2, formattedAmount, getNumberOfDays());
        }
        return bigText;
    }

    @Override
    public void showSystemNotification(int totalNotifications) {
        // The superclass request is issued before the notification is built and posted.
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
        // The parent stack from HomeActivity's manifest declaration must be added before the
        // result intent so that Back from the opened screen goes through those parents.
        stackBuilder.addParentStack(HomeActivity.class);
        resultIntent.putExtra("show_in_progress_tab", true);
        resultIntent.putExtra("offer_id", offerId);
        resultIntent.putExtra("notification_source", TAG);
        resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_eio_completion));
        stackBuilder.addNextIntent(resultIntent);
        // The notification ID doubles as the request code, and FLAG_UPDATE_CURRENT replaces the
        // extras of an existing pending intent with that code, so a tap opens the offer ID of the
        // latest post.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(getNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        Notification n = builder.build();
        // Reposting under the same ID then updates the notification without sounding or vibrating
        // again.
        n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        notificationManager.notify(getNotificationId(), n);
        Log.d(AlraRelApplication.getLogTag(TAG), "Notification sent successfully.");
        // The display is counted only once notify has returned without throwing.
        alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_display_eio_completion));
    }
}
