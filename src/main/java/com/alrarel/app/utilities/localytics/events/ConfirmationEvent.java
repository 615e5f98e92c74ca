/*
 * Extends the screen timing event with two flags, success and auto, both false until set, and adds
 * them as "true" or "false" strings to the map the parent builds.
 */
package com.alrarel.app.utilities.localytics.events;

import java.util.HashMap;

public class ConfirmationEvent extends ScreenEvent {

    private HashMap values;

    private boolean success;
    private boolean auto;

    public ConfirmationEvent() {
        this.success = false;
        this.auto = false;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    @Override
    public HashMap unpackEvent() {
        // Starting from the parent map keeps the duration key in every result.
        values = super.unpackEvent();
        values.put("success", String.valueOf(success));
        values.put("auto", String.valueOf(auto));
        return values;
    }

}
