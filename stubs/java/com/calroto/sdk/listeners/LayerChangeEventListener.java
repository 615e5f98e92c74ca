// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.listeners;

import com.calroto.sdk.changes.LayerChangeEvent;

/** A listener for changes to conversations and messages; register one of the sub-types. */
public interface LayerChangeEventListener {

    /** Told of each batch of changes on the main thread. */
    interface MainThread extends LayerChangeEventListener {
        void onEventMainThread(LayerChangeEvent event);
    }
}
