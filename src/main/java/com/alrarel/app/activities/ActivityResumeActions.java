package com.alrarel.app.activities;

/**
 * Contract for activities that need extra work after their resume step.
 */
public interface ActivityResumeActions {
    /**
     * Work to run after the activity has been resumed.
     */
    void postResumeTask();
}
