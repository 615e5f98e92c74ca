/*
 * Base activity that wraps every lifecycle callback in profiler traces and forwards it to an
 * abstract onActivity hook for subclasses. A launch timing starts in onCreate and is stopped at
 * the end of onResume, while onCreate and onResume are also timed as their own events. After the
 * hook, subclasses implementing ActivityCreateActions or ActivityResumeActions get postCreateTask
 * or postResumeTask handed to ThreadPoolUtils.createActivityTask. Runtime exceptions from
 * super.onResume are counted and swallowed here, unlike in TraceActivity.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.performance.KrakenTiming;
import com.alrarel.app.utilities.performance.PerformanceProfiler;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.ProfilingWrapper;

public abstract class TraceActionBarActivity extends AppCompatActivity {

  private String activityName;
  private String launchTimingName;
  protected AlraRelApplication mApplication;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so that the hooks and subclass code can use it from the start.
    mApplication = (AlraRelApplication) this.getApplication();

    activityName = getClass().getSimpleName();
    // Event names are built from the runtime class's simple name, so each subclass reports its own
    // events.
    launchTimingName = KrakenTiming.buildActivityEvent(activityName, "launch");

    // Spans from before super.onCreate to the end of onResume; each later resume stops the same
    // name again.
    PerformanceProfiler.startKrakenTiming(launchTimingName);

    final String onCreate = KrakenTiming.buildActivityEvent(getClass().getSimpleName(), "onCreate");
    startTracking(onCreate);

    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so subclasses can set their content view here.
    onActivityCreate(savedInstanceState);

    // The task is created after onActivityCreate, so fields set in the hook are already assigned
    // when postCreateTask uses them.
    if (this instanceof ActivityCreateActions) {
      final ActivityCreateActions createActions = (ActivityCreateActions) this;
      ThreadPoolUtils.createActivityTask(onCreate + "Runnable", new Runnable() {
        public void run() {
          createActions.postCreateTask();
        }
      });
    }

    stopTracking(onCreate);
  }

  @Override
  public void onStart() {
    String name = KrakenTiming.buildActivityEvent(activityName, "onStart");
    ProfilingWrapper.setTrace(name);
    super.onStart();
    onActivityStart();
    ProfilingWrapper.stopTrace();
  }

  @Override
  public void onResume() {
    final String onResume = KrakenTiming.buildActivityEvent(activityName, "onResume");
    startTracking(onResume);
    try {
      super.onResume();
    } catch(RuntimeException e) {
      // Reports the cause's message, or the exception's own when it has no cause; nullToEmpty
      // turns a null message into an empty value, and onActivityResume still runs afterwards.
      final Throwable cause = e.getCause() != null ? e.getCause() : e;
      mApplication.getAlraRelClient().count(getString(R.string.k2_runtime_exception), "TraceActionBarActivity",
          "super.onResume", Strings.nullToEmpty(cause.getMessage()));
    }
    onActivityResume();

    if (this instanceof ActivityResumeActions) {
      final ActivityResumeActions resumeActions = (ActivityResumeActions) this;

      ThreadPoolUtils.createActivityTask(onResume + "Runnable", new Runnable() {
        public void run() {
          resumeActions.postResumeTask();
        }
      });
    }

    stopTracking(onResume);
    // Ends the launch timing begun in onCreate.
    PerformanceProfiler.stopKrakenTiming(launchTimingName);
  }

  @Override
  public void onPause() {
    ProfilingWrapper.setTrace(KrakenTiming.buildActivityEvent(activityName, "onPause"));
    super.onPause();
    onActivityPause();
    ProfilingWrapper.stopTrace();
  }

  @Override
  public void onStop() {
    ProfilingWrapper.setTrace(KrakenTiming.buildActivityEvent(activityName, "onStop"));
    // The hook runs before super.onStop, the reverse of the other callbacks, so subclasses act
    // while the activity is still started.
    onActivityStop();
    super.onStop();
    ProfilingWrapper.stopTrace();
  }

  /**
   * Trace starts before the timing and stops before it too.
   */
  private void startTracking(String methodName) {
    ProfilingWrapper.setTrace(methodName);
    PerformanceProfiler.startKrakenTiming(methodName);
  }

  private void stopTracking(String methodName){
    ProfilingWrapper.stopTrace();
    PerformanceProfiler.stopKrakenTiming(methodName);
  }

  protected abstract void onActivityCreate(Bundle savedInstanceState);
  protected abstract void onActivityStart();
  protected abstract void onActivityPause();
  protected abstract void onActivityResume();
  protected abstract void onActivityStop();
}
