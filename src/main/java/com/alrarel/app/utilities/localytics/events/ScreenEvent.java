/*
 * Base timing event for a screen. The clock starts at construction, stopEvent stores the elapsed
 * milliseconds, and unpackEvent returns a duration map that subclasses extend.
 */
package com.alrarel.app.utilities.localytics.events;

import java.util.Date;
import java.util.HashMap;

public class ScreenEvent {

    private Long duration;
    private Date startDate;

    public ScreenEvent() {
        this.duration = 0L;
        this.startDate = new Date();
    }

    public Long getDuration() {
        return duration;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setDuration (Long duration) {
        this.duration = duration;
    }

    /**
     * Measures from the original start on each call. For example, a start at 1000 ms and a stop at
     * 4500 ms give 3500, and a later call gives more.
     */
    public void stopEvent() {
        if (startDate != null) {
            Date date = new Date();
            this.duration = date.getTime() - this.startDate.getTime();
            setDuration(duration);
        }
    }

    public HashMap unpackEvent() {
        HashMap<String, String> values = new HashMap<>();
        // Reads "0" if stopEvent has not run yet.
        values.put("duration", String.valueOf(this.duration));
        return values;
    }
}
