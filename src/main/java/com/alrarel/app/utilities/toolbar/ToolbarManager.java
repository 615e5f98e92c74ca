/*
 * Owns the activity's support toolbar and slides it off the top or back to zero offset. It keeps a
 * visibility flag that HideShowToolbarListener reads to decide when to switch. setUp must run with
 * a non-null toolbar before hideToolbar or showToolbar, since both dereference it. Tab changes and
 * list refreshes reveal the toolbar again.
 */
package com.alrarel.app.utilities.toolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.animation.DecelerateInterpolator;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.PixelConversionHelper;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.client.utils.ThreadPoolUtils;

public class ToolbarManager implements TabsManager.TabChangeListener {

    public static final String TAG = "ToolbarHelper";
    private static final int TOOLBAR_HEIGHT = 100;
    private AlraRelApplication alraRelApplication;
    private Toolbar toolbar;
    private HideShowToolbarListener hideShowToolbarListener;
    /**
     * Set only inside the posted tasks, so it changes when the task runs on the main thread, not
     * when hideToolbar or showToolbar is called.
     */
    private boolean toolbarVisible = true;

    public ToolbarManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public void setUp(BaseAlraRelActionBarActivity activity, Toolbar toolbar) {
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            this.toolbar = toolbar;
            this.toolbar.setContentInsetsAbsolute(0,0);
            this.toolbar.setOverflowIcon(alraRelApplication.getResources().getDrawable(R.drawable.ic_action_menu));
            // The shared listener is made only here; getNewHideShowToolbarListener gives a
            // separate listener with its own scroll sum for each extra list.
            hideShowToolbarListener = new HideShowToolbarListener(this);
        }
    }

    public void hideToolbar() {
        ThreadPoolUtils.startMainThreadTask(new Runnable() {
            @Override
            public void run() {
                // Slides the toolbar up by its full height.
                toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new
                        DecelerateInterpolator(2.0f));
                toolbarVisible = false;
            }
        });
    }

    public void showToolbarOnFocus(boolean hasFocus) {
        if (hasFocus) {
            showToolbar();
        }
    }

    public void showToolbar() {
        ThreadPoolUtils.startMainThreadTask(new Runnable() {
            @Override
            public void run() {
                toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
                toolbarVisible = true;
            }
        });
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public HideShowToolbarListener getHideShowToolbarListener() {
        return hideShowToolbarListener;
    }

    public HideShowToolbarListener getNewHideShowToolbarListener() {
        return new HideShowToolbarListener(this);
    }

    /**
     * Passes TOOLBAR_HEIGHT plus padding to dpiToPixels, so a padding of 8 gives 108.
     */
    public static int getToolbarHeight(Context context, int padding) {
        return PixelConversionHelper.dpiToPixels(context, TOOLBAR_HEIGHT + padding);
    }

    @Override
    public void onTabChange(int tabIndex) {
        showToolbar();
    }

    public AlraRelApplication getAlraRelApplication() {
        return alraRelApplication;
    }
}
