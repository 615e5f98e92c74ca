/*
 * Recurring Firebase JobDispatcher job that runs every 30 to 90 minutes when a network is
 * available. It records hourly activity tracking and runs the hourly sync. schedule registers the
 * job. onStartJob hands the job to a new thread running HourlyJobRunnable, and runJob ends it with
 * jobFinished once both steps return.
 */
package com.ralvonix.ewallet.sdk.service;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.JobHelper;
import com.ralvonix.ewallet.sdk.helper.SyncScheduler;

public class HourlyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        // Returning true keeps the job active until jobFinished is called from the worker thread.
        new Thread(new HourlyJobRunnable(this, job)).start();
        return true;
    }

    final void runJob(JobParameters job) {
        ActivityTracker.trackHourly(this);
        SyncScheduler.syncHourly(this);
        // false means no retry; the recurring trigger already schedules the next run.
        jobFinished(job, false);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // true asks the dispatcher to reschedule a run that is stopped early; the running thread
        // is left alone.
        return true;
    }


    public static void schedule(Context context) {
        FirebaseJobDispatcher dispatcher = JobHelper.getDispatcher(context);
        if (dispatcher == null) {
            Log.w("HourlyJobService", "Failed to schedule job: Failed to get job dispatcher");
        } else {
            // execute at every 30 mins to 1.5 hr
            Job job = dispatcher.newJobBuilder()
                    .setService(HourlyJobService.class)
                    .setTag("com.ralvonix.ewallet.sdk.HourlyJobService")
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setTrigger(Trigger.executionWindow(1800, 5400)).setRecurring(true)
                    .setLifetime(Lifetime.FOREVER).setReplaceCurrent(false)
                    .build();

            // With setReplaceCurrent(false), an existing job under this tag is kept rather than
            // restarted. A failed schedule is only logged with the dispatcher's result code.
            int result = dispatcher.schedule(job);
            if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                Log.w("HourlyJobService", "Failed to schedule " + "com.ralvonix.ewallet.sdk.HourlyJobService" + ", err code: " + result);
            }
        }
    }
}
