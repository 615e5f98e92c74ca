/*
 * Callback a tab fragment implements to have work scheduled after each resume.
 */
package com.alrarel.app.utilities.tabs;

public interface FragmentResumeActions {
    void postResumeFragmentTask();
}
