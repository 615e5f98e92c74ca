/*
 * Recurring Firebase JobDispatcher job that runs about once a day when a network is available. It
 * runs the history, airtime and periodic syncs, then updates top-up products for all numbers.
 * schedule registers the job. onStartJob hands the job to a new thread running DailyJobRunnable,
 * so the work stays off the main thread, and runJob reports completion with jobFinished.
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
import com.ralvonix.ewallet.sdk.helper.AirtimeSyncScheduler;
import com.ralvonix.ewallet.sdk.helper.HistorySyncScheduler;
import com.ralvonix.ewallet.sdk.helper.JobHelper;
import com.ralvonix.ewallet.sdk.helper.PeriodicSyncScheduler;
import com.ralvonix.ewallet.sdk.helper.TopupProductUpdater;

public class DailyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        // Returning true tells the dispatcher that work continues in the background until
        // jobFinished is called.
        new Thread(new DailyJobRunnable(this, job)).start();
        return true;
    }

    /**
     * The steps run in order on the worker thread, and jobFinished comes only after all of them
     * return.
     */
    final void runJob(JobParameters job) {
        HistorySyncScheduler.sync(this, 0L);
        AirtimeSyncScheduler.sync(this, 0L);
        PeriodicSyncScheduler.sync(this, 0L);
        TopupProductUpdater.updateAllNumbers(this);
        // false means this run needs no retry; the recurring trigger schedules the next run.
        jobFinished(job, false);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // true asks the dispatcher to retry the job if it is stopped early; the worker thread is
        // not interrupted.
        return true;
    }


    /**
     * A missing dispatcher or a failed schedule is only logged, so the caller gets no error.
     */
    public static void schedule(Context context) {
        FirebaseJobDispatcher dispatcher = JobHelper.getDispatcher(context);
        if (dispatcher == null) {
            Log.w("DailyJobService", "Failed to schedule job: Failed to get job dispatcher");
        } else {
            // execute roughly once a day, within 22 to 26 hours
            Job job = dispatcher.newJobBuilder()
                    .setService(DailyJobService.class)
                    .setTag("com.ralvonix.ewallet.sdk.DailyJobService")
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setTrigger(Trigger.executionWindow(79200, 93600)).setRecurring(true)
                    .setLifetime(Lifetime.FOREVER).setReplaceCurrent(false)
                    .build();

            // setReplaceCurrent(false) keeps a job already scheduled under this tag, so calling
            // schedule again does not reset its window.
            int result = dispatcher.schedule(job);
            if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                Log.w("DailyJobService", "Failed to schedule " + "com.ralvonix.ewallet.sdk.DailyJobService" + ", err code: " + result);
            }
        }
    }
}
