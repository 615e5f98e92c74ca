/*
 * Common callbacks that an attribution partner implementation receives from
 * AttributionServiceHandler, with Partner naming the partners the handler can choose between.
 */
package com.alrarel.app.utilities.attribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrarel.app.AlraRelApplication;

public interface AttributionServiceHelper {
  enum Partner {
    APPSFLYER
  }

  void onActivityResume(Activity activity);
  void handleInstallReferrer(Context context, Intent intent);
  void setSessionId(AlraRelApplication app);
  void onAppCreate(AlraRelApplication app);
  void trackRegistration(Context context);
}
