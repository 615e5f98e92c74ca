// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.changes;

import java.util.Collections;
import java.util.List;

/** A batch of changes made together. */
public class LayerChangeEvent {
    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = Collections.unmodifiableList(changes);
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
