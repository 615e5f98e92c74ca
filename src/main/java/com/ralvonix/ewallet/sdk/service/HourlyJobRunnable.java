package com.ralvonix.ewallet.sdk.service;

import com.firebase.jobdispatcher.JobParameters;

/**
 * Runs the hourly job's work on its own thread.
 */
final class HourlyJobRunnable implements Runnable {
    final HourlyJobService service;

    final JobParameters job;

    HourlyJobRunnable(HourlyJobService service, JobParameters job) {
        this.service = service;
        this.job = job;
    }

    @Override
    public void run() {
        service.runJob(job);
    }
}
