// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which no
// registry serves. Jobs run through the framework's JobScheduler.
package com.firebase.jobdispatcher;

/**
 * The parameters of one run of a job, tied to the framework job that started it.
 */
public class JobParameters {
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
