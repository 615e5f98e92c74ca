/*
 * Base class for card items that can expand. It holds an expanded flag and an optional listener
 * for expand changes. The setters only store values and nothing here calls the callback, so
 * whatever code toggles expanded must notify the callback itself.
 */
package com.alrarel.app.utilities.tabs.rewards.view;

import com.alrarel.client.interfaces.CardViewItem;

public abstract class ExpandableCardViewItem implements CardViewItem {
    boolean expanded;
    ExpandCallback expandCallback;

    public void setExpandCallback(ExpandCallback expandCallback) {
        this.expandCallback = expandCallback;
    }

    public ExpandCallback getExpandCallback() {
        return expandCallback;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public interface ExpandCallback {
        void onExpandStateChange(boolean expanded);
    }
}
