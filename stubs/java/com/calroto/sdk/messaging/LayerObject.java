// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.messaging;

import android.net.Uri;

/** A conversation or a message: it has an id and properties that queries read. */
public abstract class LayerObject {
    public enum Type { CONVERSATION, MESSAGE }

    public abstract Uri getId();

    public abstract Type getType();

    /** The value of one of this object's Property constants, for query predicates and sorting. */
    public abstract Object getPropertyValue(Enum<?> property);
}
