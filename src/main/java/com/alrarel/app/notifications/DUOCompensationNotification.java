/*
 * Shows a notification for a compensation step of an offer and saves the amount, currency code,
 * offer id, app title and compensation type as a five-field delimited string. The type string
 * picks both the title and the summary: completed, first and half compensation each have their own
 * texts, and any other value falls back to the generic single-offer texts. showSystemNotification
 * checks no seen flag. It first calls the base class's requestPostOfferCompletionData, then posts
 * a notification that opens HomeActivity on the in-progress tab, then counts the display.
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
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class DUOCompensationNotification extends BaseOfferCompletionNotification {
  public static final String TAG = "DuoCompensationNotification";
  /**
   * Both text methods call equals on this value, so it must be non-null before they run.
   */
  private String notificationType;

  public DUOCompensationNotification(float amt, String cCode, String offerId, String appTitle, String type) {
    setAmount(amt);
    setCurrencyCode(cCode);
    setAppTitle(appTitle);
    setNotificationItemId(offerId);
    setNotificationType(type);
  }

  @Override
  public AlraRelNotification createNotification(NotificationIntentService service, String saveString) {
    // Fields come back in the order getNotificationSaveString writes them. Float.parseFloat reads
    // back the Float.toString amount written there.
    String[] splitString = saveString.split("~_~_~");
    float amt = Float.parseFloat(splitString[0]);
    String cCode                  = splitString[1];
    String offerId                = splitString[2];
    String appTitle               = splitString[3];
    String notificationType       = splitString[4];

    AlraRelNotification notification = new DUOCompensationNotification(amt, cCode, offerId, appTitle, notificationType);
    notification.setService(service);
    return notification;
  }

  @Override
  public int getNotificationId() {
    return DUO_COMPENSATION_NOTIFICATION_ID;
  }

  @Override
  public String getNotificationSaveString() {
    List<String> list = Arrays.asList(Float.toString(getAmount()), getCurrencyCode(),
        getNotificationItemId(), getAppTitle(), getNotificationType());
    return Strings.joinOn("~_~_~", list);
  }

  @Override
  public String getNotificationPendingPreferenceKey() {
    return "com.alrarel.app.duo_compensation_notification_pending";
  }

  @Override
  public String getNotificationSaveStringPreferenceKey() {
    return "com.alrarel.app.duo_compensation_notification_strings";
  }

  @Override
  public String getNotificationNewCountPreferenceKey() {
    return "com.alrarel.app.duo_compensation_notification_count";
  }

  @Override
  public String getNotificationSeenNewPreferenceKey() {
    return "com.alrarel.app.seen_duo_compensation";
  }

  @Override
  public String getNotificationInboxText() {
    return ""; //Unsupported
  }

  @Override
  public String getNotificationMultipleTitle(float amount, int count) {
    return ""; //Unsupported
  }

  @Override
  public String getNotificationMultipleSummary(int count) {
    return ""; //Unsupported
  }

  @Override
  public String getNotificationInfo(int count) {
    return ""; //Unsupported
  }

  @Override
  public String getNotificationSingleTitle() {
    Resources r = getService().getApplication().getResources();
    String amntString   = getFormattedAmount(getAmount());
    String type = getNotificationType();

    String title;
    // Completed compensation names the app in the title, first and half compensation show the
    // formatted amount, and any other type uses the generic offer title with the amount. For
    // example, type half_compensation with amount 1.5 takes the second branch and formats the
    // amount string into the shared first-and-half title.
    if (type.equals("completed_compensation")) {
      String appTitle = getAppTitle();
      title = r.getString(R.string.notification_completed_duo_compensation_single_title, appTitle);
    } else if (type.equals("first_compensation") ||
        type.equals("half_compensation")) {
      title = r.getString(R.string.notification_first_and_half_duo_compensation_title, amntString);
    } else {

      title = r.getString(R.string.notification_single_offer_title, amntString);
    }
    return title;
  }

  @Override
  public String getNotificationSingleSummary() {
    Resources r = getService().getApplication().getResources();
    String appTitle = getAppTitle();
    String type = getNotificationType();

    String summary;

    // The title puts first and half compensation in one branch, but the summary gives each its own
    // text with the app title. The completed text takes no argument, and the fallback names the
    // app.
    if (type.equals("first_compensation")) {
      summary = r.getString(R.string.notification_first_duo_compensation_single_sub, appTitle);
    } else if (type.equals("half_compensation")) {
      summary = r.getString(R.string.notification_half_duo_compensation_single_sub, appTitle);
    } else if (type.equals("completed_compensation")) {
      summary = r.getString(R.string.notification_completed_duo_compensation_single_sub);
    } else {
      summary = r.getString(R.string.notification_single_offer_text_v2, appTitle);
    }

    return summary;
  }

  @Override
  public void showSystemNotification(int count) {
    // The base class's post-completion data request is made first on every call, before the
    // notification is built.
    super.requestPostOfferCompletionData();
    NotificationIntentService    service  = getService();
    AlraRelApplication             app      = (AlraRelApplication)service.getApplication();
    Client client   = app.getAlraRelClient();
    Resources                    r        = app.getResources();
    NotificationManager          nManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder builder  = service.getBuilder();

    String offerId = getNotificationItemId();
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
    Intent resultIntent = new Intent(service, HomeActivity.class);
    stackBuilder.addParentStack(HomeActivity.class);
    // This extra asks HomeActivity to open on its in-progress tab; the offer id goes along under
    // offer_id.
    resultIntent.putExtra("show_in_progress_tab", true);
    resultIntent.putExtra("notification_source", TAG);
    resultIntent.putExtra("notification_key3", r.getString(R.string.k3_duo_compensation_notification));
    resultIntent.putExtra("offer_id", offerId);
    stackBuilder.addNextIntent(resultIntent);

    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(resultPendingIntent);
    Notification notification  = builder.build();
    // OR-ing keeps the builder's flags and adds FLAG_ONLY_ALERT_ONCE, so posting again under the
    // same id while the notification is shown updates it without sounding or vibrating again.
    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    nManager.notify(getNotificationId(), notification);
    Log.d(AlraRelApplication.getLogTag(TAG), "Notification sent successfully.");
    // This count uses the overload without a session id and passes the display keys and the offer
    // id.
    client.count(r.getString(R.string.k2_gcm_notification_display),
        r.getString(R.string.k3_display_duo_compensation_notification), offerId);
  }

  /**
   * Set from the constructor, including when rebuilt from a saved string; both text methods branch
   * on this value.
   */
  public void setNotificationType(String notificationType) {
    this.notificationType = notificationType;
  }

  public String getNotificationType() {
    return this.notificationType;
  }
}
