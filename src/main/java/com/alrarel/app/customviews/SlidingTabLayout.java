package com.alrarel.app.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page title, an indicator line under the selected
 * tab that follows the swipe, dividers between tabs, and an optional count bubble per tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public interface OnTabChangeListener {
        void onTabChange(int position);
    }

    private final TabStrip tabStrip;
    private final SparseIntArray notificationCounts = new SparseIntArray();
    private ViewPager viewPager;
    private OnTabChangeListener onTabChangeListener;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int tabViewNotificationViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColor = colors.length > 0 ? colors[0] : Color.WHITE;
        tabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        tabStrip.dividerColor = colors.length > 0 ? colors[0] : Color.TRANSPARENT;
        tabStrip.invalidate();
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    /**
     * Tabs are inflated from layoutResId; textViewId shows the title, notificationViewId the count.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int notificationViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
        this.tabViewNotificationViewId = notificationViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            if (viewPager.getAdapter() != null) {
                // Tabs follow the pages when the adapter's list changes.
                viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        tabStrip.removeAllViews();
                        populateTabStrip();
                    }
                });
            }
            populateTabStrip();
        }
    }

    /**
     * Shows count in the tab's bubble; 0 or less hides it.
     */
    public void setNotificationCount(int position, int count) {
        notificationCounts.put(position, count);
        View tab = tabStrip.getChildAt(position);
        if (tab != null && tabViewNotificationViewId != 0) {
            TextView bubble = (TextView) tab.findViewById(tabViewNotificationViewId);
            if (bubble != null) {
                bubble.setText(String.valueOf(count));
                bubble.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    public String getNotificationCountString(int position) {
        return String.valueOf(notificationCounts.get(position, 0));
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            tabView.setLayoutParams(params);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
            setNotificationCount(i, notificationCounts.get(i, 0));
        }
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
        updateSelection(viewPager.getCurrentItem());
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            if (onTabChangeListener != null) {
                onTabChangeListener.onTabChange(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final float density;
        int indicatorColor = Color.WHITE;
        int dividerColor = Color.TRANSPARENT;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            density = context.getResources().getDisplayMetrics().density;
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            View selected = getChildAt(selectedPosition);
            if (selected != null) {
                float left = selected.getLeft();
                float right = selected.getRight();
                View next = getChildAt(selectedPosition + 1);
                if (next != null && selectionOffset > 0f) {
                    left += selectionOffset * (next.getLeft() - left);
                    right += selectionOffset * (next.getRight() - right);
                }
                paint.setColor(indicatorColor);
                canvas.drawRect(left, height - 3 * density, right, height, paint);
            }
            paint.setColor(dividerColor);
            paint.setStrokeWidth(density);
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawLine(child.getRight(), height * 0.25f, child.getRight(), height * 0.75f, paint);
            }
        }
    }
}
