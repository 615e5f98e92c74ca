/*
 * Signs the member out as soon as this screen resumes. It sets a signing-out preference flag,
 * logs, logs out and clears member data, then queues a background task that clears referral
 * details and dialogs and refreshes three widgets. finishLogout then opens the splash screen,
 * resets the flag and finishes, without waiting for the background task.
 */
package com.alrarel.app.activities;

import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.ReferralDataSource;
import com.alrarel.app.utilities.DialogManager;
import com.alrarel.app.utilities.FabricService;

public class SignOutActivity extends BaseAlraRelActivity {

  @Override
  protected void onActivityResume(){
    super.onActivityResume();
    // apply writes the flag asynchronously; it stays true until finishLogout sets it back to
    // false.
    mApplication.getSharedPreferences().edit().putBoolean(SharedPreferenceKeys.IS_SIGNING_OUT, true).apply();
    AlraRelApplication.logToCrashlytics(getString(R.string.act_sign_out));
    mApplication.logOut();
    //Clear out member specific data
    mApplication.clearMemberSpecificData();
    // This work runs on a worker thread, and each of the two optional managers is used only when
    // the application returns a non-null instance.
    mApplication.getThreadPoolManager().createWorkerTask("signout", new Runnable() {
      @Override
      public void run() {
        ReferralDataSource referralDataSource = mApplication.getReferralDataSource();
        if (referralDataSource != null) {
          referralDataSource.clearAllReferralDetails();
        }
        DialogManager dialogManager = mApplication.getDialogManager();
        if (dialogManager != null) {
          dialogManager.clearDialogs();
        }
        mApplication.getManagerRepository().getDataUsageWidgetHelper().updateWidget();
        mApplication.getManagerRepository().getPreviewWidgetHelper().updateWidget();
        mApplication.getManagerRepository().getTopAppsWidgetHelper().updateWidget();
      }
    });
    finishLogout();
  }

  private void finishLogout() {
    FabricService.logOutEvent();
    Intent intent = new Intent(this, SplashActivity.class);
    // CLEAR_TOP together with the "finish" extra is what SplashActivity receives; this activity
    // then finishes itself.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("finish", true);
    startActivity(intent);
    mApplication.getSharedPreferences().edit().putBoolean(SharedPreferenceKeys.IS_SIGNING_OUT, false).apply();
    finish();
  }
}
