/*
 * Callback contract for reacting when a tab's page is selected.
 */
package com.alrarel.app.utilities.tabs;

public interface FragmentPageSelectedActions {
    void onPageSelected();
}
