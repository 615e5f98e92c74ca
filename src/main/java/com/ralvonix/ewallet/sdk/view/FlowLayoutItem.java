/*
 * LinearLayout meant as a FlowLayout child. FlowLayout calls notifyListener after placing it
 * within the first maxLines lines, and notifyListener forwards to the LayoutListener when one is
 * set and otherwise does nothing.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FlowLayoutItem extends LinearLayout {
    private LayoutListener listener;
    private boolean visible;

    public FlowLayoutItem(Context context) {
        super(context);
    }

    public FlowLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on each FlowLayout layout pass that places this item within the line limit, so it may
     * run many times.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onLayoutDone();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public interface LayoutListener {
        /**
         * Called with no arguments after the item has been laid out by its FlowLayout parent.
         */
        void onLayoutDone();
    }
}
