package com.ralvonix.ewallet.sdk.helper;

/**
 * Posts one event on the SDK bus; run on the main thread by BusHelper.postOnUiThread.
 */
final class BusPostRunnable implements Runnable {
    final Object event;

    BusPostRunnable(Object event) {
        this.event = event;
    }

    @Override
    public void run() {
        BusHelper.getBus().post(event);
    }
}
