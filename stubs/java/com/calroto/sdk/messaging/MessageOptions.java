// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.messaging;

/** How a message is sent; the push text goes to the other participants' devices. */
public class MessageOptions {
    private String pushNotificationMessage;

    public MessageOptions pushNotificationMessage(String message) {
        this.pushNotificationMessage = message;
        return this;
    }

    public String getPushNotificationMessage() {
        return pushNotificationMessage;
    }
}
