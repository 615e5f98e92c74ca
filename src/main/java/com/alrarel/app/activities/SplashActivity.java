/*
 * Shows the launch screen, waits until a session has started, then sends the user on to an update
 * screen, a deep-link landing, the consent dialog, the home screen or the welcome screen.
 * onActivityCreate sets up the helpers, and postCreateTask records tracking and then notifies the
 * postCreate monitor, which postResumeTask waits on before it decides where to go. If no session
 * callback has arrived yet, it listens for preference writes and also polls every five seconds,
 * and both paths funnel into onSharedPreferenceChanged. clearSessionInitializationMethods tears
 * the listener and poller down on pause, on routing, or once the activity is no longer active.
 */
package com.alrarel.app.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.DeepLinkingHelper;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.app.utilities.attribution.AttributionServiceHandler;
import com.alrarel.app.utilities.attribution.InstallReferrerHelper;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.profiler.ProfilingWrapper;
import com.alrarel.profiler.TraceRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseAlraRelActionBarActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener,
        ActivityCreateActions, ActivityResumeActions {

  private static final String TAG = "SplashActivity";
  /**
   * postResumeTask calls waitFor on this monitor, and postCreateTask notifies it on both of its
   * exit paths, so the resume-time routing is ordered after the create-time tracking.
   */
  private AlraRelApplication.WaitMonitor postCreate = new AlraRelApplication.WaitMonitor();

  private LocationHelper locationHelper;
  private InstallReferrerHelper installReferrerHelper;

  /**
   * Handle of the repeating preference poll and the executor running it;
   * clearSessionInitializationMethods cancels the first and shuts down and nulls the second.
   */
  private ScheduledFuture mScheduledSplashTest;
  private ScheduledExecutorService mSplashWorker;

  /**
   * -1 means no resume has been recorded; fireSplashScreenTimerCounter only reports when this is
   * above zero.
   */
  private long activityResumeTime = -1L;

  @Override
  protected void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // Lets the splash window extend beyond the screen bounds.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    locationHelper = mApplication.getLocationHelper();
    installReferrerHelper = mApplication.getInstallReferrerHelper();

    // Must run before postResumeTask calls lookupLocationData on the same helper.
    locationHelper.setUp(this);

    // Only the presence of the extra is checked, and routing then happens right away without
    // waiting for a session; postResumeTask still runs afterwards.
    if (hasSeenOfferDeepView()) {
      directFromSplash();
    }
  }

  @Override
  public void postCreateTask() {
    // Integration runs skip all tracking but still notify postCreate, so that postResumeTask's
    // waitFor is not left waiting.
    if (getIntent().getBooleanExtra("integration_test", false)) {
      AlraRelApplication.notifyWaiters(postCreate);
      return;
    } else if (mApplication == null) {
      mApplication = (AlraRelApplication) this.getApplication();
    }

    // Blocks this task until the client is ready, so the view, attribution and widget counts below
    // go to a ready client.
    mApplication.getAlraRelClient().waitForReady();

    GoogleAnalyticsHelper.trackView(this, R.string.scr_splash);
    installReferrerHelper.processShareItAttribution();

    boolean launchedFromWidget = getIntent().getBooleanExtra("fromWidget", false);

    if (launchedFromWidget) {
      mAlraRelClient.count(getString(R.string.k2_kraken_widget), getString(R.string.k3_clicked));
    }

    AlraRelApplication.notifyWaiters(postCreate);
  }

  @Override
  public void onActivityResume() {
    super.onActivityResume();

    AttributionServiceHandler.onActivityResume(this);
    this.activityResumeTime = System.currentTimeMillis();
  }

  @Override
  public void postResumeTask() {
    AlraRelApplication.waitFor(postCreate);

    locationHelper.lookupLocationData();

    AlraRelApplication.logToCrashlytics(getString(R.string.scr_splash) + ": postResumeTask");

    // Removes any listener or poller left by an earlier resume before a new worker can replace
    // mSplashWorker.
    clearSessionInitializationMethods();

    int appVersion = AlraRelApplication.getAppVersion(this);
    // Integer.MIN_VALUE as the default means that when no required version is stored, appVersion <
    // requiredVersion is false for every version, so no update is forced.
    int requiredVersion = mSharedPreferences.getInt("com.alrarel.app.update_required_version", Integer.MIN_VALUE);

    // The forced update check comes first, so an outdated app never routes onward even when the
    // session is ready; NEW_TASK is needed because the application context starts the activity.
    if (appVersion < requiredVersion) {
      Intent i = new Intent(mApplication, UpdateRequiredActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mApplication.startActivity(i);
    } else if (mApplication.isSessionCallbackReceived()) {
      directFromSplash();
    } else if (!isFinishing()) {
      runOnUiThread(TraceRunnable.trace(new Runnable() {
        @Override
        public void run() {
          showSpinner();
        }
      }));

      // The listener only reports later writes, so the poll below also catches values that were
      // stored before registration.
      mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

      ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
      mSplashWorker = worker;
      // First check after 1 second, then every 5 seconds: at 1, 6, 11 seconds and so on, until
      // cancelled.
      mScheduledSplashTest = worker.scheduleAtFixedRate(TraceRunnable.trace(new Runnable() {
        @Override
        public void run() {
          doManualSharedPreferenceCheck();
        }
      }), 1, 5, TimeUnit.SECONDS);
    }
  }

  private void showSpinner() {
    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void doManualSharedPreferenceCheck() {
    // A started session wins over the failure flag; the poll needs a value above 0, while the
    // listener path accepts anything but -1, so a stored 0 routes only through the listener.
    if (mSharedPreferences.getLong("com.alrarel.app.last_session_start", -1) > 0L) {
      onSharedPreferenceChanged(mSharedPreferences, "com.alrarel.app.last_session_start");
    } else if (mSharedPreferences.getBoolean("com.alrarel.app.session_start_failed", false)) {
      onSharedPreferenceChanged(mSharedPreferences, "com.alrarel.app.session_start_failed");
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    ProfilingWrapper.setTrace();

    // activityActive comes from the base class; when inactive or finishing, everything is torn
    // down without routing.
    if (this.isFinishing() || !this.activityActive) {
      clearSessionInitializationMethods();
    } else {
      if ("com.alrarel.app.last_session_start".equals(key)) {
        if (mSharedPreferences.getLong("com.alrarel.app.last_session_start", -1) != -1) {
          processAppStart();
        }
      } else if ("com.alrarel.app.session_start_failed".equals(key)) {
        if (mSharedPreferences.getBoolean("com.alrarel.app.session_start_failed", false)) {
          // The failure flag is removed again, which fires this listener with false and does
          // nothing; the listener stays registered, so a later successful start still routes.
          processSessionPending();
        }
      }
    }

    ProfilingWrapper.stopTrace();
  }

  private boolean hasSeenOfferDeepView() {
    return getIntent().hasExtra("has_seen_deep_view");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    ProfilingWrapper.setTrace();

    super.onActivityResult(requestCode, resultCode, data);
    // Only the request code is passed on; resultCode and data are not used here.
    mApplication.getOptInConsentHelper().handleAppUsagePermissionResult(requestCode);

    ProfilingWrapper.stopTrace();
  }

  /**
   * Each step checks for null, so this can run before anything was set up and again after
   * teardown; cancel(true) interrupts a poll that is running.
   */
  private void clearSessionInitializationMethods() {
    ProfilingWrapper.setTrace();

    if (mSharedPreferences != null) {
      mSharedPreferences.unregisterOnSharedPreferenceChangeListener(SplashActivity.this);
    }

    if (mScheduledSplashTest != null) {
      mScheduledSplashTest.cancel(true);
    }

    if (mSplashWorker != null) {
      mSplashWorker.shutdownNow();
      mSplashWorker = null;
    }

    ProfilingWrapper.stopTrace();
  }

  @Override
  public void onActivityPause() {
    super.onActivityPause();

    clearSessionInitializationMethods();
    // Reports the time from the latest resume to this pause, e.g. resume at 1000 ms and pause at
    // 3500 ms counts "2500".
    fireSplashScreenTimerCounter();
  }

  private void fireSplashScreenTimerCounter() {
    if (activityResumeTime > 0L) {
      mApplication.getAlraRelClient().count(
          mApplication.getString(R.string.k2_splash_screen_timer), String.valueOf(System.currentTimeMillis() - activityResumeTime));
    }
  }

  private void processAppStart() {
    // Stops listener and poll first, so later preference writes do not route a second time; the
    // removal below therefore does not reach this listener.
    clearSessionInitializationMethods();

    mSharedPreferences.edit().remove("com.alrarel.app.session_start_failed").apply();

    // The application-wide flag makes trackAppOpen run only for the first session callback.
    if (!mApplication.isSessionCallbackReceived()) {
      mApplication.getInstallReferrerHelper().trackAppOpen();
      mApplication.markSessionCallbackReceived();
    }

    directFromSplash();
  }

  private void processSessionPending() {
    mApplication.getToastHelper().showGenericNoInternetToast(this);
    mSharedPreferences.edit().remove("com.alrarel.app.session_start_failed").apply();
  }

  protected void directFromSplash() {
    checkAndSetDeepLink();

    // hasDeepLinkingHelper is evaluated first and lazily fills the deepLinkingHelper field before
    // it is dereferenced; the landing screen is used only for a pending link, a fresh view and a
    // logged-out member.
    if (hasDeepLinkingHelper() && deepLinkingHelper.hasPendingDeepLink() &&
        !hasSeenOfferDeepView() && !mApplication.memberLoggedIn()) {
      deepLinkingHelper.launchDeepLinkLanding();
    } else {
      mApplication.getOptInConsentHelper().showDialog(this);
    }

  }

  private void checkAndSetDeepLink() {
    Intent intent = getIntent();
    if (intent != null) {
      // getData can be null when the intent carries no URI; it is passed on unchanged.
      Uri uri = intent.getData();
      if (hasDeepLinkingHelper()) {
        deepLinkingHelper.setActiveDeepLinkFromUri(uri);
      }
    }
  }

  private DeepLinkingHelper getDeepLinkingHelper() {
    // If the repository returns null, the field stays null and every later call asks again.
    if (deepLinkingHelper == null) {
      deepLinkingHelper = mApplication.getManagerRepository().getDeepLinkingHelper();
    }
    return deepLinkingHelper;
  }

  private boolean hasDeepLinkingHelper() {
    return getDeepLinkingHelper() != null;
  }

  public void continueUserFlowProcess(BaseAlraRelActionBarActivity activity) {
    ProfilingWrapper.setTrace();

    // Checks the passed activity's state, not this activity's, before leaving the splash screen.
    if (activity.isFinishing() || !activity.activityActive) {
      clearSessionInitializationMethods();
    } else {
      AlraRelApplication.logToCrashlytics(getString(R.string.leaving_splash));
      mApplication.getReviewPromptHelper().incrementAppOpenCount();
      checkAndSetDeepLink();

      Intent intent = null;
      // Logged-in members get a home intent carrying every extra of the launch intent, unless a
      // deep link replaces it below.
      if (mApplication.memberLoggedIn()) {
        intent = new Intent(this, HomeActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra(mApplication.getString(R.string.offer_load_initial), true);
        intent.putExtra("show_in_progress_if_has_actions", true);
        if (hasDeepLinkingHelper() && deepLinkingHelper.hasPendingDeepLink()) {
          // A pending deep link is launched by the helper and no intent is started here.
          deepLinkingHelper.launchDeepLink();
          return;
        } else if (getIntent().hasExtra("deeplink") && hasDeepLinkingHelper()) {
          // The service intent replaces the home intent; if it is null, the check below starts
          // nothing.
          intent = deepLinkingHelper.getServiceIntent(Uri.parse(getIntent().getStringExtra("deeplink")), this);
          countForward(R.string.k4_deeplink);
        }
      } else {
        intent = new Intent(activity, FancyWelcomeActivity.class);
        countForward(R.string.k4_welcome, R.string.k5_fancy_wallet);
      }
      if (intent != null) {
        // Use TaskStackBuilder to build the back stack and get the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mApplication);
        // Adds the parent activities declared for the target so that Back leads through them.
        stackBuilder.addParentStack(intent.getComponent());
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
          // The intent is also passed as fill-in data when the pending intent is sent.
          pendingIntent.send(mApplication, 0, intent);
        } catch (PendingIntent.CanceledException e) {
          // On cancellation the exception class is counted, then the target starts directly
          // without the built back stack.
          if (mAlraRelClient != null) {
            mAlraRelClient.count(getString(R.string.k2_splash_screen), getString(R.string.k3_error), e.getClass().getCanonicalName());
          }
          startActivity(intent);
        }
      }
    }

    ProfilingWrapper.stopTrace();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    ProfilingWrapper.setTrace();

    super.onNewIntent(intent);
    // Later getIntent calls in this class, such as the deep link and extra checks, then see the
    // newest intent.
    setIntent(intent);

    ProfilingWrapper.stopTrace();
  }

  private void countForward(Integer key4) {
    countForward(key4, null);
  }

  private void countForward(Integer key4, Integer key5) {
    // With no key5 the fifth value is sent empty, e.g. countForward(R.string.k4_deeplink) sends
    // the splash, forward-to and deeplink strings plus an empty one.
    String val5 = "";
    if (key5 != null) {
      val5 = mApplication.getString(key5);
    }
    mAlraRelClient.count(
        mApplication.getString(R.string.k2_splash_screen),
        mApplication.getString(R.string.k3_forward_to),
        mApplication.getString(key4),
        val5);
  }
}
