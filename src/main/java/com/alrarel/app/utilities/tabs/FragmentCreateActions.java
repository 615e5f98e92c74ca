/*
 * Callback a tab fragment implements to run extra work after its view is created.
 */
package com.alrarel.app.utilities.tabs;

public interface FragmentCreateActions {
    void postCreateFragmentTask();
}
