// Stand-in for com.google.android.gms.analytics.Tracker of Play services analytics (not served at a
// version that fits). Records and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;
    private boolean enabled;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void send(Map<String, String> hit) {
    }
}
