/*
 * Routes attribution callbacks from the app to a single partner helper, created lazily for the
 * partner getActivePartner names. Each public entry point checks whether the client is usable; if
 * so it calls the helper at once, otherwise it queues a closure that re-invokes the same entry
 * point. onClientReady replays and empties that queue after reporting the AdWords install and
 * passing on the session id.
 */
package com.alrarel.app.utilities.attribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AttributionServiceHandler {
  /**
   * List of actions to be carried out if client object is not ready at the time AttributionServiceHandler functions are called.
   */
  private static List<DeferredAttributionAction> deferredAttributionActions =
          new ArrayList<DeferredAttributionAction>();

  /**
   * Fixed to APPSFLYER, so getHelperInstance always builds an AppsFlyerServiceHelper.
   */
  public static AttributionServiceHelper.Partner getActivePartner() {
    return AttributionServiceHelper.Partner.APPSFLYER;
  }
  /**
   * Built on first use and reused afterwards; it is read and written only inside the synchronized
   * getHelperInstance.
   */
  private static AttributionServiceHelper activeHelper = null;

  private interface DeferredAttributionAction {
    public void execute();
  }

  /**
   * The default case leaves the helper null, and every caller checks for null before using it.
   */
  private static synchronized AttributionServiceHelper getHelperInstance() {
    if(activeHelper != null) {
      return activeHelper;
    }

    switch(getActivePartner()) {
      case APPSFLYER:
        activeHelper = new AppsFlyerServiceHelper();
        break;
      default:
        activeHelper = null;
    }

    return activeHelper;
  }

  /**
   * Runs the queued actions in the order they were deferred, then empties the queue.
   */
  private static synchronized void handleDeferredAttributionActions() {
    for(DeferredAttributionAction action : deferredAttributionActions) {
      action.execute();
    }

    deferredAttributionActions.clear();
  }

  private static synchronized void deferAction(DeferredAttributionAction action) {
    deferredAttributionActions.add(action);
  }

  /**
   * Ready when the application says its client is ready, or failing that, when a client exists
   * with a non-blank session id.
   */
  private static boolean isServiceReady(AlraRelApplication app) {
    if(!app.isClientReady()) {
      Client alraRelClient = app.getAlraRelClient();
      return alraRelClient != null && !Strings.isBlank(alraRelClient.getSessionId());
    }

    return true;
  }

  /**
   * The session id reaches the helper before any queued action replays; each replay re-checks
   * readiness and calls the helper only if the service is now ready.
   */
  public static void onClientReady(AlraRelApplication app) {
    AdwordsHelper.trackAdwordsInstall(app);
    setSessionId(app);
    handleDeferredAttributionActions();
  }

  public static void handleInstallReferrer(final Context context, final Intent intent) {
    // Both values are needed by the referrer handlers, so a missing one drops the call without
    // queueing it.
    if(context == null || intent == null) {
      return;
    }

    AlraRelApplication app = (AlraRelApplication) context.getApplicationContext();

    if(isServiceReady(app)) {
      GoogleAnalyticsHelper.handleInstallReferrer(context, intent);

      AttributionServiceHelper helper = getHelperInstance();

      if (helper != null) {
        helper.handleInstallReferrer(context, intent);
      }
    }
    else {
      // The application context and the intent are held strongly so that they are still
      // available when the queued action replays after the receiver has returned.
      final Context appContext = context.getApplicationContext();

      deferAction(new DeferredAttributionAction() {
        @Override
        public void execute() {
          handleInstallReferrer(appContext, intent);
        }
      });
    }
  }

  public static void setSessionId(final AlraRelApplication app) {
    if(app == null) {
      return;
    }

    if(isServiceReady(app)) {
      AttributionServiceHelper helper = getHelperInstance();

      if (helper != null) {
        helper.setSessionId(app);
      }
    }
    else {
      // Held weakly, so if the application is collected before replay, get() returns null and the
      // replayed call returns at its null check.
      final WeakReference<AlraRelApplication> weakApp = new WeakReference<AlraRelApplication>(app);

      deferAction(new DeferredAttributionAction() {
        @Override
        public void execute() {
          setSessionId(weakApp.get());
        }
      });
    }
  }

  public static void onAppCreate(final AlraRelApplication app) {
    if(app == null) {
      return;
    }

    if(isServiceReady(app)) {
      AttributionServiceHelper helper = getHelperInstance();

      if (helper != null) {
        helper.onAppCreate(app);
      }
    }
    else {
      final WeakReference<AlraRelApplication> weakApp = new WeakReference<AlraRelApplication>(app);

      deferAction(new DeferredAttributionAction() {
        @Override
        public void execute() {
          onAppCreate(weakApp.get());
        }
      });
    }
  }

  public static void onActivityResume(final Activity activity) {
    if(activity == null) {
      return;
    }

    final AlraRelApplication app = (AlraRelApplication) activity.getApplicationContext();

    if(isServiceReady(app)) {
      AttributionServiceHelper helper = getHelperInstance();

      if (helper != null) {
        helper.onActivityResume(activity);
      }
    }
    else {
      // Same weak hold as above: an activity that has been collected makes the replay a no-op
      // instead of resuming tracking for it.
      final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);

      deferAction(new DeferredAttributionAction() {
        @Override
        public void execute() {
          onActivityResume(weakActivity.get());
        }
      });
    }
  }

  public static void trackRegistration(final Context context) {
    if(context == null) {
      return;
    }

    AlraRelApplication app = (AlraRelApplication) context.getApplicationContext();

    if(isServiceReady(app)) {
      AttributionServiceHelper helper = getHelperInstance();

      if (helper != null) {
        helper.trackRegistration(context);
      }
    }
    else {
      // The application context, not the caller's context, is kept for the replay.
      final Context appContext = context.getApplicationContext();

      deferAction(new DeferredAttributionAction() {
        @Override
        public void execute() {
          trackRegistration(appContext);
        }
      });
    }
  }
}
