/*
 * Runs a widget promotion experiment, choosing among a dialog, a server-generated feed item and a
 * local push-style broadcast by experiment variant. Each channel is gated by a per-user preference
 * flag and by the app having been installed for more than DAYS_SINCE_INSTALL_THRESHOLD whole days.
 * The feed and broadcast channels set their flag before sending; the dialog flag is set only when
 * onDialogShown is called. The drawer helpers read the same variant to decide whether to show the
 * widget entry and its "new" marker.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.WidgetPromoDialog;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GenerateWidgetPromoFeedItemRequest;

import java.util.concurrent.TimeUnit;

public class WidgetPromoHelper {

  /**
   * Compared with a strictly greater test against whole days, so at least 2 full days must pass.
   */
  private int DAYS_SINCE_INSTALL_THRESHOLD = 1;
  private SharedPreferences sharedPreferences;
  private DialogManager dialogManager;
  private AlraRelApplication alraRelApplication;
  BaseAlraRelActionBarActivity activity;

  public WidgetPromoHelper(AlraRelApplication alraRelApplication) {
    this.sharedPreferences = alraRelApplication.getSharedPreferences();
    this.dialogManager = alraRelApplication.getDialogManager();
    this.alraRelApplication = alraRelApplication;
  }

  public void setUp(BaseAlraRelActionBarActivity activity) {
    this.activity = activity;
  }

  /**
   * Variants 1 and 5 show the dialog, 2 and 6 create a feed item, 3 and 7 send the broadcast; 0, 4
   * and any other value do nothing.
   */
  public void showPromo() {
    int variant = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.widget_promo_v3);
    switch(variant) {
      default:
        // Do nothing.
        break;
      case 1:
        showDialog();
        break;
      case 2:
        generateFeedItem();
        break;
      case 3:
        generateGCM();
        break;
      case 5:
        showDialog();
        break;
      case 6:
        generateFeedItem();
        break;
      case 7:
        generateGCM();
        break;
    }
  }

  public long getDaysSinceFirstAlrarelInstall() {
    PackageManager packageManager = alraRelApplication.getPackageManager();
    PackageInfo alrarelAppInfo;
    try {
      alrarelAppInfo = packageManager.getPackageInfo(alraRelApplication.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException exception) {
      // Counts the lookup failure; returning 0 then blocks every install-age gate.
      alraRelApplication.getAlraRelClient().count(alraRelApplication.getAlraRelClient().getSessionId(), alraRelApplication.getString(R.string.k1_widget_promo_v3), 1, alraRelApplication.getString(R.string.k2_error));
      return 0;
    }

    // toDays truncates, so 47 hours since install gives 1 and fails the "> 1" checks; a clock set
    // before the install time gives a value of 0 or below.
    return TimeUnit.MILLISECONDS.toDays((System.currentTimeMillis() - alrarelAppInfo.firstInstallTime));
  }

  public boolean showDrawerNavElement() {
    int variant = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.widget_promo_v3);
    // Any positive variant, including 4, shows the drawer element once the install is old enough.
    return (variant > 0 && (getDaysSinceFirstAlrarelInstall() > DAYS_SINCE_INSTALL_THRESHOLD));
  }

  // Related to dialog variants
  public void showDialog() {
    // No flag is set here, so the dialog can appear again on later calls until onDialogShown
    // records it.
    if(!hasShownDialog() && getDaysSinceFirstAlrarelInstall() > DAYS_SINCE_INSTALL_THRESHOLD) {
      dialogManager.showModalDialog(activity, new WidgetPromoDialog());
    }
  }

  private boolean hasShownDialog() {
    return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.WIDGET_PROMO_DIALOG_V3_SHOWN), false);
  }

  public void onDialogShown() {
    Client client = alraRelApplication.getAlraRelClient();
    client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_widget_promo_v3), 1, alraRelApplication.getString(R.string.k2_promo_widget_shown));

    // Stores the flag under a per-user key, which hasShownDialog reads to stop the dialog
    // appearing again.
    sharedPreferences.edit()
      .putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.WIDGET_PROMO_DIALOG_V3_SHOWN), true)
      .apply();  }

  // Related to Feed Variants
  public void generateFeedItem() {
    if(!hasGeneratedFeedItem() && getDaysSinceFirstAlrarelInstall() > DAYS_SINCE_INSTALL_THRESHOLD) {
      requestGenerateFeedItem();
    }
  }

  private void requestGenerateFeedItem() {

    // The flag is set before the request, so repeated calls while it is in flight do not send
    // duplicates.
    sharedPreferences.edit()
      .putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.WIDGET_PROMO_FEED_ITEM_CREATED), true)
      .apply();

    AlraRelRequest<GenerateWidgetPromoFeedItemRequest> request = new AlraRelRequest<>(new GenerateWidgetPromoFeedItemRequest(),
      new AlraRelResponse.ResponseCallback() {
        @Override
        public void onResponse(AlraRelResponse alraRelResponse) {
        }
      },
      new AlraRelResponse.ErrorResponseCallback() {
        @Override
        public void onErrorResponse(AlraRelError alraRelError) {
          // Clearing the flag on error lets a later generateFeedItem call try again.
          sharedPreferences.edit()
            .putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.WIDGET_PROMO_FEED_ITEM_CREATED),
              false)
            .apply();
        }
      });

    alraRelApplication.logAndHandleAPIRequest(request);
  }

  private boolean hasGeneratedFeedItem() {
    return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.WIDGET_PROMO_FEED_ITEM_CREATED), false);
  }

  // Related to Push Variants
  public void generateGCM() {
    if(!hasGeneratedGCM() && getDaysSinceFirstAlrarelInstall() > DAYS_SINCE_INSTALL_THRESHOLD) {
      sendGCM();
    }
  }

  private void sendGCM() {
    // Set before broadcasting and never cleared, so the notification is sent once per user key
    // even if nothing handles the broadcast.
    sharedPreferences.edit()
      .putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.WIDGET_PROMO_GCM_CREATED), true)
      .apply();

    Client alraRelClient = alraRelApplication.getAlraRelClient();
    Resources resources = alraRelApplication.getResources();

    // No component or package is set, so any registered receiver for this action can receive the
    // intent.
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.alrarel.app.GCM_RECEIVE");
    broadcastIntent.putExtra("message_key", "widget_promo_notification");

    alraRelClient.count(alraRelClient.getSessionId(),
                      resources.getString(R.string.k1_widget_promo_v3),
                      Integer.valueOf(1),
                      resources.getString(R.string.k2_gcm_notification),
                      resources.getString(R.string.k3_sent));
    alraRelApplication.sendBroadcast(broadcastIntent);
  }

  private boolean hasGeneratedGCM() {
    return sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.WIDGET_PROMO_GCM_CREATED), false);
  }

  public boolean showDrawerNavNew() {
    int variant = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.widget_promo_v3);
    // True for variants 4 and above until the user has opened the widget page from the drawer,
    // which is recorded under a per-user key.
    return (variant >= 4
            && !sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SEEN_WIDGET_ACTIVITY_PAGE_FROM_DRAWER_NAV), false));
  }
}
