/*
 * Builds a reminder notification that points the member back to an offer's app, and lets it be
 * saved and rebuilt. getNotificationSaveString joins nine fields with ~_~_~, and
 * createNotification splits them back in the same order into a new instance bound to the service.
 * showSystemNotification builds a back-stack intent into HomeActivity carrying the primary offer
 * id and package id, posts it under a fixed id and counts the send. Titles and the system
 * notification read the application lazily through getService(), so they depend on that returning
 * the hosting service.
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
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class AppReminderNotification extends AlraRelNotification {

    public static final String TAG = "AppReminderNotification";

    // campaign properties
    private String memberId;
    private String campaignId;
    private String offerId;
    private String primaryOfferId;
    private String androidPackageId;
    private Integer timestampStart;

    /**
     * Cached application, filled on first use by getmCentApplication.
     */
    private AlraRelApplication alraRelApplication;

    /**
     * Amount, currency and suggestion text go into the inherited amount, currency and message
     * fields, which the save string reads back through getAmount, getCurrencyCode and getMessage.
     */
    public AppReminderNotification(String memberId, String campaignId, String offerId,
                                   String primaryOfferId, String androidPackageId, Integer timestampStart,
                                   Float compensationAmount, String compensationCurrencyCode, String suggestionText) {
        this.memberId = memberId;
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.primaryOfferId = primaryOfferId;
        this.androidPackageId = androidPackageId;
        this.timestampStart = timestampStart;

        setMessage(suggestionText);
        setAmount(compensationAmount);
        setCurrencyCode(compensationCurrencyCode);
    }

    @Override
    public AlraRelNotification createNotification(NotificationIntentService service, String saveString) {
        // The -1 limit keeps trailing empty parts, so an empty suggestion text in the last field
        // still yields nine elements. Fewer than nine parts throws ArrayIndexOutOfBoundsException,
        // and a non-numeric timestamp or amount throws NumberFormatException.
        String[] params = saveString.split("~_~_~", -1);

        // These assignments also overwrite the receiving instance's own fields before the returned
        // copy is built from them.
        this.memberId = params[0];
        this.campaignId = params[1];
        this.offerId = params[2];
        this.primaryOfferId = params[3];
        this.androidPackageId = params[4];
        this.timestampStart = Integer.parseInt(params[5]);

        float amount = Float.parseFloat(params[6]);
        String currencyCode = params[7];
        String suggestionText = params[8];

        AlraRelNotification notification = new AppReminderNotification(memberId, campaignId, offerId, primaryOfferId,
                androidPackageId, timestampStart, amount, currencyCode, suggestionText);
        notification.setService(service);
        return notification;
    }

    @Override
    public int getNotificationId() {
        return APP_REMINDER_NOTIFICATION_ID;
    }

    @Override
    public String getNotificationSaveString() {
        // The order must match the indices read in createNotification. Blank ids become empty
        // strings and a null timestamp becomes 0, so those parts are never null; for example,
        // timestamp 0 and amount 2.5 are written as 0 and 2.5.
        List<String> propertyValues = Arrays.asList(
                getMemberId(),
                getCampaignId(),
                getOfferId(),
                getPrimaryOfferId(),
                getAndroidPackageId(),
                Integer.toString(getTimestampStart()),
                Float.toString(getAmount()),
                getCurrencyCode(),
                getMessage()
        );
        return Strings.joinOn("~_~_~", propertyValues);
    }

    @Override
    public String getNotificationPendingPreferenceKey() {
        return "com.alrarel.app.app_reminder_notification_pending";
    }

    @Override
    public String getNotificationSaveStringPreferenceKey() {
        return "com.alrarel.app.app_reminder_notification_save_strings";
    }

    @Override
    public String getNotificationNewCountPreferenceKey() {
        return "com.alrarel.app.new_app_reminder_notification_count";
    }

    @Override
    public String getNotificationSeenNewPreferenceKey() {
        return "com.alrarel.app.seen_app_reminder_notification";
    }

    /**
     * The four multiple-notification texts from here on return empty strings for this type.
     */
    @Override
    public String getNotificationInfo(int totalNotifications) {
        return "";
    }

    @Override
    public String getNotificationMultipleTitle(float totalAmount, int totalNotifications) {
        return "";
    }

    @Override
    public String getNotificationMultipleSummary(int totalNotifications) {
        return "";
    }

    @Override
    public String getNotificationInboxText() {
        return "";
    }

    @Override
    public String getNotificationSingleTitle() {
        // Formats the amount using the member's country and language, then places it into the
        // earn_up_to_with_amount string.
        alraRelApplication = getmCentApplication();
        String memberLanguage = alraRelApplication.getLocaleManager().getMemberLanguage();
        String memberCountry = alraRelApplication.getLocaleManager().getMemberCountry();
        Resources resources = alraRelApplication.getResources();
        String amountString = StringFormatManager.formatAmount(getAmount(), getCurrencyCode(), memberCountry, memberLanguage);
        return resources.getString(R.string.earn_up_to_with_amount, amountString);
    }

    @Override
    public String getNotificationSingleSummary() {
        return getMessage();
    }

    @Override
    public void showSystemNotification(int totalNotifications) {
        alraRelApplication = getmCentApplication();
        Resources resources = alraRelApplication.getResources();
        NotificationManager notificationManager = (NotificationManager) getService().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = getService().getBuilder();

        // Creates an Intent for the Activity
        NotificationIntentService serviceContext = getService();
        // addParentStack places HomeActivity's declared parent activities beneath it, so Back
        // leads through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(serviceContext);
        Intent notificationIntent = new Intent(serviceContext, HomeActivity.class);
        stackBuilder.addParentStack(HomeActivity.class);

        // The offer_id extra carries the primary offer id, not offerId. open_app and
        // android_package_id are passed alongside it for HomeActivity to read.
        notificationIntent.putExtra("offer_id", getPrimaryOfferId());
        notificationIntent.putExtra("notification_source", TAG);
        notificationIntent.putExtra("notification_key3", resources.getString(R.string.k3_app_engagement_push_reminder));
        notificationIntent.putExtra("open_app", true);
        notificationIntent.putExtra("android_package_id", getAndroidPackageId());

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // FLAG_UPDATE_CURRENT with request code 0 means a matching pending intent that already
        // exists has its extras replaced by these.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // Builds and sends the notification
        Notification buildNotification = mBuilder.build();
        // Because the id is fixed, a newer reminder replaces one already shown rather than adding
        // another.
        notificationManager.notify(getNotificationId(), buildNotification);
        Log.d(AlraRelApplication.getLogTag(TAG), "Notification sent successfully");

        Client alraRelClient = alraRelApplication.getAlraRelClient();
        // Counts the send under the push-reminder keys, tagged with the offerId field as stored.
        alraRelClient.count(alraRelApplication.getString(R.string.k2_push_app_reminders),
                alraRelApplication.getString(R.string.k3_sent_app_reminder), this.offerId);
    }

    /**
     * Reads the application from the service once and reuses it afterwards; both the title and
     * showSystemNotification go through here.
     */
    AlraRelApplication getmCentApplication() {
        if (alraRelApplication == null) {
            alraRelApplication = (AlraRelApplication) getService().getApplication();
        }
        return alraRelApplication;
    }

    public String getMemberId() {
        // A blank value reads as an empty string, so these parts of the save string are never
        // null.
        return Strings.isBlank(memberId) ? "" : memberId;
    }

    public String getCampaignId() {
        return Strings.isBlank(campaignId) ? "" : campaignId;
    }

    public String getOfferId() {
        return Strings.isBlank(offerId) ? "" : offerId;
    }

    public String getPrimaryOfferId() {
        return Strings.isBlank(primaryOfferId) ? "" : primaryOfferId;
    }

    public String getAndroidPackageId() {
        return Strings.isBlank(androidPackageId) ? "" : androidPackageId;
    }

    public Integer getTimestampStart() {
        // A missing timestamp reads as 0, which Integer.toString in the save string and parseInt
        // in createNotification carry through unchanged.
        return timestampStart == null ? 0 : timestampStart;
    }
}
