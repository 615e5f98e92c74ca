/*
 * Extends the screen timing event with the splash screen selection, which stays "N/A" until set
 * and is added to the parent's duration map on unpack.
 */
package com.alrarel.app.utilities.localytics.events;

import java.util.HashMap;

public class SplashEvent extends ScreenEvent {

    private HashMap values;

    private String selection;

    public SplashEvent() {
        this.selection = "N/A";
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    @Override
    public HashMap unpackEvent() {
        values = super.unpackEvent();
        values.put("selection", selection);
        return values;
    }
}
