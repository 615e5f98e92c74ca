/*
 * Shares one lazily created event bus across the SDK; postOnUiThread wraps an event in a
 * BusPostRunnable and hands it to ThreadUtils.runOnMainThread.
 */
package com.ralvonix.ewallet.sdk.helper;

import com.squareup.otto.Bus;

public class BusHelper {

    private static Bus bus;

    public static synchronized Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

    public static void postOnUiThread(Object event) {
        ThreadUtils.runOnMainThread(new BusPostRunnable(event));
    }
}
