// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.changes;

import com.calroto.sdk.messaging.LayerObject;

/** One change to one conversation or message. */
public class LayerChange {
    public enum Type { INSERT, UPDATE, DELETE }

    private final Type changeType;
    private final LayerObject object;

    public LayerChange(Type changeType, LayerObject object) {
        this.changeType = changeType;
        this.object = object;
    }

    public Type getChangeType() {
        return changeType;
    }

    public LayerObject.Type getObjectType() {
        return object.getType();
    }

    public Object getObject() {
        return object;
    }
}
