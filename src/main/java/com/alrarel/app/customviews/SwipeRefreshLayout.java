package com.alrarel.app.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support SwipeRefreshLayout under the app's name, for layouts that want it told apart from
 * ordinary view groups (BasePageFragment leaves it unpadded).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
