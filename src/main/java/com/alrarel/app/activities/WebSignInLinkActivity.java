/*
 * On each resume, logs the screen name to Crashlytics and passes this activity to the deep linking
 * helper to handle the web sign-in link.
 */
package com.alrarel.app.activities;

import com.alrarel.app.AlraRelApplication;

public class WebSignInLinkActivity extends BaseAlraRelActivity {

  public static final String TAG = "WebSignInLinkActivity";

  @Override
  public void onActivityResume() {
    super.onActivityResume();

    AlraRelApplication.logToCrashlytics("onResume: " + TAG);
    mApplication.getDeepLinkingHelper().handleWebSigninLink(this);
  }
}
