/*
 * Builds the notification shown when a CPO of an offer is completed, and lets it be saved and
 * rebuilt. The save string joins five fields with ~_~_~, and createNotification parses them back
 * in that order, binding the new instance to the service. The summary and inbox texts also look up
 * the directive in the offer data source by offer id and CPO id. showSystemNotification posts one
 * alert-once notification that opens HomeActivity for the offer.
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

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.model.CpeOffer;

import java.util.Arrays;
import java.util.List;

public class CPOCompletionNotification extends EngagementCompletionNotification {
    public static final String TAG = "CPOCompletionNotification";

    /**
     * Constructor for CPOCompletionNotification
     */
    public CPOCompletionNotification(float amount, String currencyCode, String appTitle, String offerId, String cpoId) {
        super();
        setAppTitle(appTitle);
        setAmount(amount);
        setCurrencyCode(currencyCode);
        // The offer id is stored as the notification item id, which the directive lookup, the save
        // string and the intent all read back.
        setNotificationItemId(offerId);
        setCpoId(cpoId);
    }

    /**
     * Gets the directive for the CPOCompletion notification
     * @return String directive
     */
    public String getDirective() {
        NotificationIntentService service = getService();
        AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        // Each call queries the data source, and each miss is counted as a null tracker, so
        // building both the summary and the inbox text can count twice.
        CpeOffer cpeOffer = offerDataSource.getCpeOfferByIds(getNotificationItemId(), getCpoId());
        Resources resources = alraRelApplication.getResources();
        if (cpeOffer == null) {
            alraRelClient.count(
                    resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_display_cpo_completion),
                    resources.getString(R.string.k4_null_tracker)
            );
            // Null marks a missing directive; both text methods treat it the same as a blank one.
            return null;
        } else {
            return cpeOffer.getDirective();
        }
    }

    /**
     * Creates a new notification
     * @return AlraRelNotification
     */
    @Override
    public AlraRelNotification createNotification(NotificationIntentService context, String saveString) {
        // Without a limit, split drops trailing empty parts. A save string with an empty CPO id
        // therefore yields fewer than five parts, and the method returns null instead of a
        // notification.
        String[] params = saveString.split("~_~_~");

        if (params.length < 5) { return null; }

        String appTitle = params[0];
        // A non-numeric amount part throws NumberFormatException rather than returning null.
        float amount = Float.parseFloat(params[1]);
        String currencyCode = params[2];
        String offerId = params[3];
        String cpoId = params[4];

        AlraRelNotification notification = new CPOCompletionNotification(amount, currencyCode, appTitle, offerId, cpoId);
        notification.setService(context);
        return notification;
    }

    /**
     * Gets the notification id
     * @return int notification id
     */
    @Override
    public int getNotificationId() {
        return CPO_COMPLETION_NOTIFICATION_ID;
    }


    @Override
    public String getNotificationSaveString() {
        // The order must match the indices read in createNotification: title, amount, currency,
        // offer id, CPO id. An amount of 1.5 is written as 1.5 and read back by Float.parseFloat.
        List<String> propertyValues = Arrays.asList(
                getAppTitle(),
                Float.toString(getAmount()),
                getCurrencyCode(),
                getNotificationItemId(),
                getCpoId()
        );
        return Strings.joinOn("~_~_~", propertyValues);
    }

    @Override
    public String getNotificationPendingPreferenceKey() {
        return "com.alrarel.app.cpo_complete_notification_pending";
    }

    @Override
    public String getNotificationSaveStringPreferenceKey() {
        return "com.alrarel.app.cpo_complete_notification_save_strings";
    }

    @Override
    public String getNotificationNewCountPreferenceKey() {
        return "com.alrarel.app.new_cpo_complete_count";
    }

    @Override
    public String getNotificationSeenNewPreferenceKey() {
        return "com.alrarel.app.seen_new_cpo_complete";
    }

    /**
     * Overrides the getNotificationSingleTitle method in AlraRelNotification
     */
    @Override
    public String getNotificationSingleTitle() {
        // Only the formatted amount goes into the title; the app title and directive appear in the
        // summary.
        String formattedAmount = getFormattedAmount(getAmount());
        Resources resources = getService().getApplication().getResources();
        return resources.getString(R.string.notification_single_cpo_text_title, formattedAmount);
    }

    /**
     * Overrides the getNotificationSingleSummary() in AlraRelNotification
     */
    @Override
    public String getNotificationSingleSummary() {
        Resources resources = getService().getApplication().getResources();
        String directive = getDirective();
        // A missing or blank directive gives a null summary rather than text with an empty gap.
        return Strings.isBlank(directive) ? null :
                resources.getString(R.string.notification_single_cpo_text_summary, getAppTitle(), directive);
    }

    /**
     * Overrides the getNotificationInboxText() in AlraRelNotification
     */
    @Override
    public String getNotificationInboxText() {
        Resources resources = getService().getApplication().getResources();
        String formattedAmount = getFormattedAmount(getAmount());
        String appTitle = getAppTitle();
        String directive = getDirective();

        // The detailed text needs both a non-blank app title and a non-blank directive. Otherwise
        // only the amount is shown, through the no-goal engagement string; a blank directive picks
        // this fallback even when the title is set.
        return !Strings.isBlank(appTitle) && !Strings.isBlank(directive) ?
                resources.getString(R.string.notification_inbox_cpo_complete_v2, formattedAmount, appTitle, directive) :
                resources.getString(R.string.notification_multiple_engagement_big_text_no_goal, formattedAmount);
    }


    /**
     * Shows the system notification based on number of notifications that should be displayed
     */
    @Override
    public void showSystemNotification(int totalNotifications) {
        NotificationIntentService service = getService();
        AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        Resources resources = alraRelApplication.getResources();
        NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = service.getBuilder();
        String offerId = getNotificationItemId();

        // Creates an Intent for the Activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
        Intent notificationIntent = new Intent(service, HomeActivity.class);
        stackBuilder.addParentStack(HomeActivity.class);

        // These extras reach HomeActivity through the pending intent, and the offer id here is the
        // notification item id.
        notificationIntent.putExtra("show_in_progress_tab", true);
        notificationIntent.putExtra("offer_id", offerId);
        notificationIntent.putExtra("notification_source", TAG);
        notificationIntent.putExtra("notification_key3", resources.getString(R.string.k3_cpo_completion));

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of a matching pending intent
        // that already exists, so the newest offer id wins.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // Sending the notification
        Notification buildNotification = mBuilder.build();
        // Set on the built object, FLAG_ONLY_ALERT_ONCE keeps sound and vibration from repeating
        // when this id is posted again while the notification is still shown.
        buildNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        // The fixed CPO completion id replaces any earlier CPO completion notification rather than
        // stacking a new one.
        notificationManager.notify(getNotificationId(), buildNotification);
        Log.d(AlraRelApplication.getLogTag(TAG), "Notification sent successfully.");
        // The display is counted after posting, with no offer id attached.
        alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_display_cpo_completion));
    }
}
