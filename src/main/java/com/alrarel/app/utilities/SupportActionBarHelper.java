/*
 * Turns on the Up button of an activity's support action bar and later shows or hides that bar.
 * setUp must run before the show or hide calls, because they read the activity it stores; a
 * missing action bar is skipped.
 */
package com.alrarel.app.utilities;

import android.support.v7.app.ActionBar;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;

public class SupportActionBarHelper {
    BaseAlraRelActionBarActivity activity;
    private AlraRelApplication alraRelApplication;

    public SupportActionBarHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
        ActionBar bar = this.activity.getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void hideActionBar() { toggleActionBar(false); }

    public void showActionBar() { toggleActionBar(true); }

    /**
     * Shared by showActionBar and hideActionBar; it re-fetches the bar each time.
     */
    private void toggleActionBar(boolean on) {
        ActionBar bar  =this.activity.getSupportActionBar();
        if (bar != null) {
            if (on) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }
}
