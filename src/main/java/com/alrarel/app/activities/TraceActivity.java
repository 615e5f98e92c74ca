/*
 * Base activity with the same lifecycle tracing as TraceActionBarActivity: every callback is
 * traced and forwarded to an abstract onActivity hook, the launch timing runs from onCreate to the
 * end of onResume, and the post-create and post-resume tasks are handed to ThreadPoolUtils for
 * subclasses implementing ActivityCreateActions or ActivityResumeActions. Here exceptions from
 * super.onResume propagate, and the per-event timing starts before the trace rather than after it.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.performance.KrakenTiming;
import com.alrarel.app.utilities.performance.PerformanceProfiler;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.ProfilingWrapper;

public abstract class TraceActivity extends AppCompatActivity {

  private String activityName;
  private String launchTimingName;
  protected AlraRelApplication mApplication;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so that hooks and subclass code can use it.
    mApplication = (AlraRelApplication) this.getApplication();

    activityName = getClass().getSimpleName();
    launchTimingName = KrakenTiming.buildActivityEvent(activityName, "launch");

    final String onCreate = KrakenTiming.buildActivityEvent(activityName, "onCreate");

    // Launch timing starts before the onCreate timing and is stopped at the end of onResume.
    PerformanceProfiler.startKrakenTiming(launchTimingName);
    startTracking(onCreate);
    super.onCreate(savedInstanceState);
    onActivityCreate(savedInstanceState);

    // Created after onActivityCreate, so fields set in the hook are visible to postCreateTask.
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
    // Any exception here skips onActivityResume and leaves the launch and onResume timings
    // unstopped.
    super.onResume();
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
    PerformanceProfiler.stopKrakenTiming(launchTimingName);
  }

  @Override
  public void onPause() {
    String pause = KrakenTiming.buildActivityEvent(activityName, "onPause");
    ProfilingWrapper.setTrace(pause);
    super.onPause();
    onActivityPause();
    ProfilingWrapper.stopTrace();
  }

  @Override
  public void onStop() {
    String stop = KrakenTiming.buildActivityEvent(activityName, "onStop");
    ProfilingWrapper.setTrace(stop);
    // Subclass hook runs before super.onStop, while the activity is still started.
    onActivityStop();
    super.onStop();
    ProfilingWrapper.stopTrace();
  }

  private void startTracking(String methodName) {
    PerformanceProfiler.startKrakenTiming(methodName);
    ProfilingWrapper.setTrace(methodName);
  }

  private void stopTracking(String methodName) {
    ProfilingWrapper.stopTrace();
    PerformanceProfiler.stopKrakenTiming(methodName);
  }

  protected abstract void onActivityCreate(Bundle savedInstanceState);
  protected abstract void onActivityStart();
  protected abstract void onActivityPause();
  protected abstract void onActivityResume();
  protected abstract void onActivityStop();
}
