/*
 * Posts the widget promotion notification, which opens WidgetPromoActivity when tapped. It builds
 * no instance from a message string: createNotification returns null for every input, and the save
 * string is empty. Title and summary come from fixed resources read through the bound service, so
 * getService must return a service before any text getter or showSystemNotification runs. The
 * multiple-notification variants return the same texts as the single ones and ignore their counts.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.WidgetPromoActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;

public class WidgetPromoNotification extends AlraRelNotification {

    /**
     * Sent as the notification_source extra of the tap intent.
     */
    public static final String TAG = "WidgetPromoNotification";

    @Override
    public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
        return null;
    }

    @Override
    public int getNotificationId() {
        return WIDGET_PROMO_NOTIFICATION_ID;
    }

    @Override
    public String getNotificationSaveString() {
        return "";
    }

    @Override
    public String getNotificationPendingPreferenceKey() {
        return SharedPreferenceKeys.WIDGET_PROMO_NOTIFICATION_PENDING;
    }

    @Override
    public String getNotificationSaveStringPreferenceKey() {
        return SharedPreferenceKeys.WIDGET_PROMO_NOTIFICATION_SAVE_STRINGS;
    }

    @Override
    public String getNotificationNewCountPreferenceKey() {
        return SharedPreferenceKeys.WIDGET_PROMO_NOTIFICATION_COUNT;
    }

    @Override
    public String getNotificationSeenNewPreferenceKey() {
        return SharedPreferenceKeys.SEEN_WIDGET_PROMO_NOTIFICATION;
    }

    @Override
    public String getNotificationSingleTitle() {
        return getService().getApplication().getResources().getString(R.string.try_widgets_general_exclamation);
    }

    @Override
    public String getNotificationSingleSummary() {
        return getService().getApplication().getResources().getString(R.string.widget_descriptions_notification);
    }

    @Override
    public String getNotificationInboxText() {
        return "";
    }

    @Override
    public String getNotificationMultipleTitle(float totalAmount, int notificationCount) {
        return getService().getApplication().getResources().getString(R.string.try_widgets_general_exclamation);
    }

    @Override
    public String getNotificationMultipleSummary(int notificationCount) {
        return getService().getApplication().getResources().getString(R.string.widget_descriptions_notification);
    }

    @Override
    public String getNotificationInfo(int notificationCount) {
        return "";
    }

    /**
     * notificationCount is not used; one notification is posted regardless.
     */
    @Override
    public void showSystemNotification(int notificationCount) {
		NotificationIntentService service = this.getService();
        AlraRelApplication application = (AlraRelApplication) service.getApplication();
        final Client alraRelClient = application.getAlraRelClient();
        // Logs the shown event, tagged with the current widget_promo_v3 experiment variant, before
        // the notification is built, so the event is counted even if posting later fails.
        alraRelClient.count(
                alraRelClient.getSessionId(),
                application.getString(R.string.k1_widget_promo_v3),
                1,
                application.getString(R.string.k2_gcm_notification),
                application.getString(R.string.k3_shown),
                application.getExperimentManager().getExperimentVariant(R.string.widget_promo_v3).toString());

        NotificationCompat.Builder builder = service.getBuilder();
        Intent targetIntent = new Intent(service, WidgetPromoActivity.class);
        targetIntent.putExtra("notification_source", TAG);
        targetIntent.putExtra("notification_key3", application.getString(R.string.k3_widget_promo));

        // FLAG_ONE_SHOT lets the tap intent be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(service, 1, targetIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(resultPendingIntent);
        // Auto-cancel dismisses the notification when the user taps it.
        builder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();

        // Posting under the fixed id replaces any widget promo notification still on screen.
        mNotificationManager.notify(this.getNotificationId(), notification);
    }
}
