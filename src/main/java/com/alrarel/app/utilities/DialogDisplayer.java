package com.alrarel.app.utilities;

/**
 * This is an interface for making sure activities are valid to dismiss or show dialogs on.
 */
public interface DialogDisplayer {
    /**
     * Returns false when the activity cannot show or dismiss dialogs right now.
     */
    boolean isValidForDialog();
}
