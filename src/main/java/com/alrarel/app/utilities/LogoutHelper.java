package com.alrarel.app.utilities;

import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.datasource.ReferralDataSource;
import com.alrarel.client.Client;
import com.alrarel.client.utils.ThreadPoolUtils;

/**
 * Signs the member out and returns the app to the splash screen.
 */
public class LogoutHelper extends BaseHelper {

  public LogoutHelper(AlraRelApplication application) {
    super(application);
  }

  /**
   * Used when the client finds that authentication is missing; this logout is reported as not
   * manual.
   */
  public Client.MissingAuthHandler getMissingAuthHandler() {
    return new Client.MissingAuthHandler() {
      @Override
      public void handle() {
        doLogout(false);
      }
    };
  }

  public void doLogout() { doLogout(true); }

  /**
   * Does nothing when no member is logged in. The signing-out flag is set before logOut and
   * removed in finishLogout.
   */
  public void doLogout(boolean manual) {
    // Log out the user if he/she was logged in
    if (alraRelApplication.memberLoggedIn()) {
      // Note the sign-out in the crash reports
      AlraRelApplication.logToCrashlytics(getString(R.string.act_sign_out));

      // Mark the member as signing out
      sharedPreferences.edit().putBoolean("com.alrarel.appis_signing_out", true).apply();
      alraRelApplication.logOut();

      // Clear user specific data
      alraRelApplication.clearMemberSpecificData();

      // Runs in the background. finishLogout does not wait for it, so the splash screen may start
      // before referrals, dialogs and widgets are cleared.
      ThreadPoolUtils.createWorkerTask("signout", new Runnable() {
        @Override
        public void run() {
          // Clear referral details and pending dialogs
          ReferralDataSource referralDataSource = alraRelApplication.getReferralDataSource();

          if (referralDataSource != null) {
            referralDataSource.clearAllReferralDetails();
          }

          final DialogManager dialogManager = alraRelApplication.getDialogManager();

          // Dismissed on the main thread, where Home's pause clears the same dialogs.
          if (dialogManager != null) {
            ThreadPoolUtils.startMainThreadTask(new Runnable() {
              @Override
              public void run() {
                dialogManager.clearDialogs();
              }
            });
          }

          // Update all widgets on logout
          alraRelApplication.getManagerRepository().getDataUsageWidgetHelper().updateWidget();
          alraRelApplication.getManagerRepository().getPreviewWidgetHelper().updateWidget();
          alraRelApplication.getManagerRepository().getTopAppsWidgetHelper().updateWidget();
        }
      });

      finishLogout(manual);
    }
  }

  private void finishLogout(boolean manual) {
    // Report the sign-out event
    FabricService.logOutEvent(manual);

    // Remove signing out indication
    sharedPreferences.edit().remove("com.alrarel.appis_signing_out").apply();

    // The combined flags start the splash screen as the only activity, so Back cannot return to
    // the member's screens.
    Intent splashIntent = new Intent(alraRelApplication, SplashActivity.class);
    // Start the splash screen in a fresh task
    splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    splashIntent.putExtra("finish", true);
    alraRelApplication.startActivity(splashIntent);
  }
}
