/*
 * Base class for tab page fragments. It wraps the create, attach and resume lifecycle steps in
 * paired profiler timings and hands each step to an abstract hook for subclasses. Each timing is
 * tagged with the runtime class's simple name plus the step, and the same tag names any follow-up
 * task. Fragments that also implement FragmentCreateActions or FragmentResumeActions get their
 * extra work passed to ThreadPoolUtils. Once the view exists, content is pushed below the toolbar
 * by setting its top padding to the toolbar height, read through the application stored at attach.
 */
package com.alrarel.app.utilities.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.customviews.SwipeRefreshLayout;
import com.alrarel.app.utilities.performance.PerformanceProfiler;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.ProfilingWrapper;

import java.util.ArrayList;

public abstract class BasePageFragment extends Fragment {

    public static final String TAG = "BaseViewPagerFragment";
    private AlraRelApplication alraRelApplication;
    protected int fragmentClassId = 0;

    public BasePageFragment(){}

    /**
     * Subclasses build and return the page's root view here; onCreateView calls it inside the
     * onCreate timing.
     */
    public abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called inside onAttach after the base has stored the application object.
     */
    public abstract void onAttachActivity(Activity activity);

    public abstract void onResumeFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Example: in a RewardsPageFragment this gives the tag "RewardsPageFragment:onCreate", and
        // the task below is named "RewardsPageFragment:onCreateRunnable".
        String fragmentActionName = getFragmentActionName("onCreate");
        startTracking(fragmentActionName);

        View fragmentView = onCreateFragmentView(inflater, container, savedInstanceState);
        // postCreateFragmentTask is not called inline; it is wrapped in a Runnable and handed to
        // ThreadPoolUtils.createActivityTask.
        if (this instanceof FragmentCreateActions) {
            final FragmentCreateActions createActions = (FragmentCreateActions) this;
            ThreadPoolUtils.createActivityTask(fragmentActionName + "Runnable", new Runnable() {
                @Override
                public void run() {
                    createActions.postCreateFragmentTask();
                }
            });
        }

        stopTracking(fragmentActionName);

        return fragmentView;
    }

    /**
     * getClass() is the concrete subclass, so each page gets its own tags rather than the base
     * class name.
     */
    private String getFragmentActionName(String actionName) {
        return this.getClass().getSimpleName() + ":" + actionName;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host's Application must be an AlraRelApplication or this cast throws. It is stored
        // before the hook runs because onViewCreated reads it for the toolbar height.
        alraRelApplication = (AlraRelApplication) activity.getApplication();

        String fragmentActionName = getFragmentActionName("onAttachActivity");
        startTracking(fragmentActionName);

        onAttachActivity(activity);

        stopTracking(fragmentActionName);
    }

    @Override
    public void onResume(){
        // Tracking starts before super.onResume, so the framework's own resume work falls inside
        // the timing.
        String fragmentActionName = getFragmentActionName("onResume");
        startTracking(fragmentActionName);

        super.onResume();

        onResumeFragment();

        if (this instanceof FragmentResumeActions) {
            final FragmentResumeActions resumeActions = (FragmentResumeActions) this;
            ThreadPoolUtils.createActivityTask(fragmentActionName + "Runnable", new Runnable() {
                @Override
                public void run() {
                    resumeActions.postResumeFragmentTask();
                }
            });
        }

        stopTracking(fragmentActionName);
    }

    /**
     * stopTracking closes the two profilers in reverse order, so the trace sits nested inside the
     * timing.
     */
    private void startTracking(String tag) {
        PerformanceProfiler.startKrakenTiming(tag);
        ProfilingWrapper.setTrace(tag);
    }

    private void stopTracking(String tag) {
        ProfilingWrapper.stopTrace();
        PerformanceProfiler.stopKrakenTiming(tag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        ArrayList<View> allChildrenViews = getAllChildren(getView());
        final ArrayList<View> allRootChildrenViews = getAllRootChildren(getView());

        // Only the first RecyclerView in the depth-first walk is padded, and a root that is itself
        // a RecyclerView counts because the walk lists the root first.
        for (View childView: allChildrenViews) {
            if (childView instanceof RecyclerView) {
                setPaddingTop(childView, ToolbarManager.getToolbarHeight(alraRelApplication, 0));
                break;
            }
        }

        // Every direct ViewGroup child of the root also gets toolbar-height top padding, except
        // the app's own SwipeRefreshLayout.
        for (View childView: allRootChildrenViews) {
            if ((childView instanceof SwipeRefreshLayout)) {
                continue;
            }
            if (childView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) childView;
                setPaddingTop(viewGroup, ToolbarManager.getToolbarHeight(alraRelApplication, 0));
            }
        }
    }

    private void setPaddingTop(View v, int paddingTopInPixels) {
        v.setPadding(v.getPaddingLeft(), paddingTopInPixels, v.getPaddingRight(), v.getPaddingBottom());
    }

    /**
     * Returns the root's direct children in index order; a view that is not a ViewGroup yields an
     * empty list.
     */
    private ArrayList<View> getAllRootChildren(View v) {

        if (!(v instanceof ViewGroup)){
            return new ArrayList<View>();
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vGroup = (ViewGroup) v;
        for (int i = 0; i < vGroup.getChildCount(); i++) {

            View child = vGroup.getChildAt(i);

            result.add(child);
        }
        return result;
    }

    /**
     * Recurses depth-first with the view first and then each child's subtree in index order; a
     * leaf returns a one-element list holding itself.
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)){
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vGroup = (ViewGroup) v;
        result.add(v);
        for (int i = 0; i < vGroup.getChildCount(); i++) {

            View child = vGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }
}
