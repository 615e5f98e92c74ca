package com.alrarel.app.activities;

/**
 * Contract for activities that need extra work after their create step.
 */
public interface ActivityCreateActions {
    /***
     * Work to run after the activity has been created.
     */
    void postCreateTask();
}
