/*
 * Reports a Google AdWords install once per saved preferences: when the application, its client
 * and its device info are all present, it builds a GoogleAdwordsInstall request from session,
 * advertising and limited-tracking data, the stored country and app version, and the SDK level,
 * hands it to the application, then records a flag.
 */
package com.alrarel.app.utilities.attribution;

import android.content.SharedPreferences;
import android.os.Build;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.member.GoogleAdwordsInstall;
import com.alrarel.client.model.DeviceInfo;

public class AdwordsHelper {
  public static void trackAdwordsInstall(AlraRelApplication app) {
    if(app != null) {
      Client alrarelClient = app.getAlraRelClient();

      if(alrarelClient != null) {
        DeviceInfo deviceInfo = alrarelClient.getDeviceInfo();

        if(deviceInfo != null) {
          SharedPreferences prefs = app.getSharedPreferences();

          if(prefs != null && !prefs.getBoolean("com.alrarel.app.track_adwords_called", false)) {
            String sessionId = alrarelClient.getSessionId();
            String adId = deviceInfo.getAdvertisingId();
            boolean bLat = deviceInfo.isLimitedAdtrackingEnabled();
            String confCountry = prefs.getString("com.alrarel.app.confirmation_country", null);
            int appVersion = prefs.getInt("com.alrarel.app.app_version", 0);
            int osVersion = Build.VERSION.SDK_INT;

            AlraRelRequest trackAdwordsRequest = new AlraRelRequest(
                new GoogleAdwordsInstall(sessionId, confCountry, adId, bLat, appVersion, osVersion));

            app.logAndHandleAPIRequest(trackAdwordsRequest);
            // Once this flag is true, the preference check above fails on every later call, so no
            // further request is built.
            prefs.edit().putBoolean("com.alrarel.app.track_adwords_called", true).apply();
          }
        }
      }
    }
  }
}
