/*
 * Feeds the AppsFlyer SDK for the application: each entry point first tries to give the SDK a
 * customer user id, then starts tracking on resume, forwards install referrer intents, or logs a
 * completed registration event. The SDK singleton holds the shared state; once it has a customer
 * user id, the identifier setup and its report to the client stop running.
 */
package com.alrarel.app.utilities.attribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerServiceHelper implements AttributionServiceHelper {

  /**
   * Sent as af_registration_method in every registration event.
   */
  public static final String DEFAULT_REGISTRATION_CONFIRMATION = "ewallet";
  
  /**
   * Acts only while appsFlyerLib.getCustomerUserId() is blank, so once it returns a value every call is a no-op.
   * The session id is preferred, and device identifiers are used only when it is blank.
   */
  private void setCustomerUserId(AlraRelApplication app) {
    final AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
    String appsFlyerUserId = appsFlyerLib.getCustomerUserId();

    if (Strings.isBlank(appsFlyerUserId)) {
      String customerId = "";
      String imeiId = "";
      String androidId = "";

      Client alraRelClient = app.getAlraRelClient();

      if (alraRelClient != null) {
        customerId = alraRelClient.getSessionId();
      }

      if(!Strings.isBlank(customerId)) {
        appsFlyerLib.setCustomerUserId(customerId);
      } else {
        // A null telephony service, a denied permission or any other exception skips the rest of
        // this block, so identifiers read before the failure are still reported below even though
        // the SDK may receive none.
        try {
          TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
          imeiId = telephonyManager.getDeviceId();

          androidId = app.getAndroidId();

          appsFlyerLib.setImeiData(imeiId);
          appsFlyerLib.setAndroidIdData(androidId);
        } catch (Exception e) {
          // Ignored: device identifiers are optional.
        }
      }

      if (alraRelClient != null) {
        // Runs on every call while the SDK id is still blank, reporting the AppsFlyer UID with the
        // session id, Android id and IMEI, with null values sent as empty strings.
        alraRelClient.count(app.getString(R.string.k2_appsflyer_ids), appsFlyerLib.getAppsFlyerUID(app.getApplicationContext()), Strings.nullToEmpty(customerId), Strings.nullToEmpty(androidId), Strings.nullToEmpty(imeiId));
      }
    }
  }

  @Override
  public void onActivityResume(Activity activity) {
    final AlraRelApplication alraRelApplication = (AlraRelApplication) activity.getApplicationContext();
    setCustomerUserId(alraRelApplication);

    // Tracking starts on the UI thread after the customer user id step has already run on the
    // calling thread, so the id is set before startTracking whenever one is available.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Resources resources = alraRelApplication.getResources();
        final AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.setGCMProjectNumber(alraRelApplication.getApplicationContext(), resources.getString(R.string.gcm_project_number));
        appsFlyerLib.startTracking(alraRelApplication, resources.getString(R.string.appsflyer_dev_key));
      }
    });
  }

  @Override
  public void handleInstallReferrer(Context context, Intent intent) {
    AlraRelApplication app = (AlraRelApplication) context.getApplicationContext();

    setCustomerUserId(app);

    final AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
    // The customer user id step runs first, so the id is set before the SDK sees the referrer
    // intent.
    appsFlyerLib.onReceive(context, intent);
  }

  @Override
  public void setSessionId(AlraRelApplication app) {
    setCustomerUserId(app);
  }

  /**
   * Nothing to do for this partner at application creation.
   */
  @Override
  public void onAppCreate(AlraRelApplication app) {
  }

  @Override
  public void trackRegistration(Context context) {
    AlraRelApplication app = (AlraRelApplication) context.getApplicationContext();
    setCustomerUserId(app);

    Map<String, Object> registrationEvent = new HashMap<String, Object>();
    registrationEvent.put("af_registration_method", DEFAULT_REGISTRATION_CONFIRMATION);
    // A non-blank appsFlyerLib.getCustomerUserId() wins over the session id. The key is left out when both are
    // blank.
    String currentCustomerId = getCurrentCustomerId(context);

    if (!Strings.isBlank(currentCustomerId)) {
      registrationEvent.put("af_customer_user_id", currentCustomerId);
    }

    final AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
    appsFlyerLib.trackEvent(context.getApplicationContext(), "af_complete_registration", registrationEvent);
  }

  /**
   * Any exception, such as a failing cast, returns whatever was found so far; that starts as an
   * empty string and may be null when the session id is null.
   */
  private String getCurrentCustomerId(Context context) {
    String customerId = "";
    try {
      AlraRelApplication app = (AlraRelApplication) context.getApplicationContext();
      Client alraRelClient = app.getAlraRelClient();
      if(alraRelClient != null) {
        customerId = alraRelClient.getSessionId();
      }

      AppsFlyerLib appsFlyerLibInstance = AppsFlyerLib.getInstance();
      String appsFlyerCustomerId = appsFlyerLibInstance.getCustomerUserId();
      if (!Strings.isBlank(appsFlyerCustomerId)) {
        customerId = appsFlyerCustomerId;
      }
    } catch (Exception e) {
      // Ignored: falls back to the value found so far.
    }

    return customerId;
  }
}
