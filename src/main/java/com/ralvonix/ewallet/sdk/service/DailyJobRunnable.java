package com.ralvonix.ewallet.sdk.service;

import com.firebase.jobdispatcher.JobParameters;

/**
 * Runs the daily job's work on its own thread.
 */
final class DailyJobRunnable implements Runnable {
    final DailyJobService service;

    final JobParameters job;

    DailyJobRunnable(DailyJobService service, JobParameters job) {
        this.service = service;
        this.job = job;
    }

    @Override
    public void run() {
        service.runJob(job);
    }
}
