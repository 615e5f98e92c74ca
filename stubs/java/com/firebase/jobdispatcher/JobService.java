// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which no
// registry serves. Jobs run through the framework's JobScheduler.
package com.firebase.jobdispatcher;

/**
 * A job's service; the framework starts it as a JobService (it must be declared with the
 * android.permission.BIND_JOB_SERVICE permission).
 */
public abstract class JobService extends android.app.job.JobService {

    /**
     * Returns true while work goes on in the background; call jobFinished when it ends.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Returns true to have the job run again later.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.params, needsReschedule);
    }
}
