/*
 * A ViewPager that moves forward one page every five seconds, wrapping from the last page back to
 * the first, and animates each page change over a fixed 500 ms. A Timer posts each advance to a
 * Handler, so setCurrentItem runs on the thread that built the view. Dragging the pager or
 * detaching it cancels the timer. The slower animation comes from replacing ViewPager's private
 * scroller by reflection.
 */
package com.alrarel.app.utilities.fancywelcome;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.alrarel.profiler.TraceRunnable;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This View Pager auto scrolls for us every 5 seconds and scrolls slowly to the next item.
 */

public class FancyWelcomeViewPager extends ViewPager {
    FancyWelcomeSlowScroller customScroller;
    /**
     * A cancelled Timer accepts no further schedules, so after a drag or a detach this view never
     * advances on its own again.
     */
    Timer autoSwipeTimer = new Timer();

    public FancyWelcomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeAutoPager();
        initializeCustomScroller();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // There is no break here: after cancelling, the move event falls through to
                // default so normal paging still handles it.
                autoSwipeTimer.cancel();
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        autoSwipeTimer.cancel();
        super.onDetachedFromWindow();
    }

    public void initializeAutoPager(){
        // The Handler is bound to the looper of the constructing thread, because Timer callbacks
        // run on the timer's own background thread.
        final Handler handler = new Handler();
        final Runnable Update = TraceRunnable.trace(new Runnable() {
            public void run() {
                int currentPage = getCurrentItem();
                if (currentPage == FancyWelcomeAdapter.FRAGMENT_COUNT-1) {
                    setCurrentItem(0);
                } else {
                    setCurrentItem(currentPage+1);
                }
            }
        });

        // The first advance comes after 5000 ms and then repeats every 5000 ms.
        autoSwipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 5000, 5000);
    }


    public void initializeCustomScroller(){
        Field mScroller = null;
        try {
            // If the field cannot be found or set, the exception is printed and the stock scroller
            // stays, so only the slower animation is lost.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            customScroller = new FancyWelcomeSlowScroller(getContext(), new DecelerateInterpolator());
            mScroller.set(this, customScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private class FancyWelcomeSlowScroller extends Scroller {
        private int SCROLL_TIME = 500;

        public FancyWelcomeSlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored in favour of SCROLL_TIME, so every page change
            // animates over 500 ms.
            super.startScroll(startX, startY, dx, dy, SCROLL_TIME);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, SCROLL_TIME);
        }
    }
}
