/*
 * Reminds the user how much compensation an offer still has left. A tap opens the offer's own app
 * if it can be launched, and otherwise HomeActivity. Only the app title, offer id and currency
 * code go into the delimited save string. The remaining amount is looked up live in the
 * application's offer data source each time the summary or the system notification is produced. If
 * that lookup finds no offer, the summary is empty and showSystemNotification posts and counts
 * nothing.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.alrarel.client.model.Offer;

import java.util.Arrays;
import java.util.List;

public class DUOReminderNotification extends AlraRelNotification {
    public static final String TAG = "DUOReminderNotification";

    public DUOReminderNotification(String appTitle, String notification_offer_id, String currencyCode) {
      setAppTitle(appTitle);
      setNotificationItemId(notification_offer_id);
      setCurrencyCode(currencyCode);
    }

    @Override
    public AlraRelNotification createNotification(NotificationIntentService service, String saveString) {
      String[] splitString = saveString.split("~_~_~");
      String appTitle = splitString[0];
      String notification_offer_id = splitString[1];
      String currencyCode = splitString[2];

      AlraRelNotification notification = new DUOReminderNotification(appTitle, notification_offer_id, currencyCode);
      notification.setService(service);
      // getAlraRelApplication reads this receiving instance's service, not the new one's, so the
      // instance calling createNotification must already have a service set. Each rebuild also
      // clears the application's last balance update.
      AlraRelApplication app = getAlraRelApplication();
      app.clearLastBalanceUpdate();
      return notification;
    }

    @Override
    public int getNotificationId() {
      return DUO_REMINDER_NOTIFICATION_ID;
    }

    /**
     * Resolves the application through the attached service on each call.
     */
    @Override
    public AlraRelApplication getAlraRelApplication() {
      return (AlraRelApplication)getService().getApplication();
    }

    @Override
    public String getNotificationSaveString() {
      List<String> list = Arrays.asList(getAppTitle(), getNotificationItemId(), getCurrencyCode());
      return Strings.joinOn("~_~_~", list);
    }

    @Override
    public String getNotificationPendingPreferenceKey() {
      return "com.alrarel.app.duo_reminder_notification_pending";
    }

    @Override
    public String getNotificationSaveStringPreferenceKey() {
      return "com.alrarel.appduo_reminder_notification_save_strings";
    }

    @Override
    public String getNotificationNewCountPreferenceKey() {
      return "com.alrarel.app.new_duo_reminder_notification_count";
    }

    @Override
    public String getNotificationSeenNewPreferenceKey() {
      return "com.alrarel.app.seen_new_duo_reminder_notification";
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
        Resources r = getAlraRelApplication().getResources();
        return r.getString(R.string.notification_single_duo_reminder_title, getAppTitle());
    }

    @Override
    public String getNotificationSingleSummary() {
        Resources r     = getAlraRelApplication().getResources();
        Offer offer     = getOffer();
        String summary;
        if (offer == null) {
            summary = "";
        } else {
            // Remaining compensation is the offer's maximum minus what has been earned. For
            // example, a maximum of 5.0 with 1.5 earned gives 3.5, which is cast to float and
            // formatted into the summary.
            double compensation_left = offer.getMaxCompensation() - offer.getEarnedCompensation();
            summary = r.getString(R.string.notification_single_duo_reminder_summary, getFormattedAmount((float)compensation_left));
        }
        return summary;
    }

    /**
     * Queries the data source by the saved item id on each call, so the summary and the display
     * both see current offer values; both callers treat null as no offer.
     */
    private Offer getOffer() {
        return getAlraRelApplication().getOfferDataSource().getOfferByOfferId(getNotificationItemId());
    }

    @Override
    public void showSystemNotification(int count) {
      NotificationIntentService    service  = getService();
      String                       offerId  = getNotificationItemId();
      AlraRelApplication             app      = (AlraRelApplication)service.getApplication();
      Client client   = app.getAlraRelClient();
      Resources                    r        = app.getResources();
      NotificationCompat.Builder                         builder  = service.getBuilder();
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
      AlraRelApplication alrarelApp             = (AlraRelApplication)getService().getApplication();
      PackageManager pm                     = alrarelApp.getPackageManager();
      Offer offer                           = getOffer();
      // If no offer is found, nothing is posted or counted.
      if (offer != null) {
        String packageId = offer.getAndroidPackageId();

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which sends the tap to the fallback below.
        Intent resultIntent = pm.getLaunchIntentForPackage(packageId);

        if (resultIntent == null) {
          // The fallback opens HomeActivity with the tracking extras; the other app's launch
          // intent carries none.
          resultIntent = new Intent(getService(), HomeActivity.class); // "Launch" AlraRel
          resultIntent.putExtra("notification_source", TAG);
          resultIntent.putExtra("notification_key3", r.getString(R.string.k3_duo_reminder_notification));
        } else {
          // Adding CATEGORY_LAUNCHER makes the intent match a normal launcher start of the other
          // app.
          resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // No parent stack is added here, so the back stack holds only this one target intent.
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        // Plain assignment leaves auto-cancel as the only flag, so a tap dismisses the
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager nManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(getNotificationId(), notification);
        Log.d(AlraRelApplication.getLogTag(TAG), "Notification sent successfully.");
        // The count is sent only after posting, with the reminder key and the offer id.
        client.count(r.getString(R.string.k2_gcm_notification_display),
            r.getString(R.string.k3_duo_reminder_notification), offerId);
      }
    }
  }
