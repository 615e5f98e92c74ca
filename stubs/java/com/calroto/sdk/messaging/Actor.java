// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.messaging;

/** The sender of a message. */
public class Actor {
    private final String userId;

    Actor(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
