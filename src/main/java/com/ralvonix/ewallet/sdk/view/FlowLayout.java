/*
 * Both passes rebuild the children from childViews, if that list is non-empty, before working.
 * onMeasure detaches every child and re-adds them in list order. It then measures them, wrapping
 * to a new line when the running width would pass the available width, and sizes itself from the
 * line count, lineSpacing and the tallest child. onLayout re-adds the children again through
 * reorderChildren. It places each child at a running x/y offset from its measured size, records
 * how many children fall on each line in lineChildCounts, and calls notifyListener on
 * FlowLayoutItem children placed within the first maxLines lines. lineSpacing and maxLines come
 * from the FlowLayout styleable attributes.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvonix.ewallet.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the views from childViews left to right, wrapping to a new line when a row runs out of
 * width. Views added directly (addView) are laid out too while no childViews list is set.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Vertical gap in pixels added between lines in both measure and layout.
     */
    private int lineSpacing = 0;
    /**
     * Values of 0 or less mean no limit: measure counts no lines, height covers all measured lines
     * and no FlowLayoutItem is notified.
     */
    private int maxLines = -1;

    /**
     * Views to show in this order. While it is empty, views added directly with addView are left
     * in place.
     */
    List childViews = new ArrayList();
    /**
     * Indices 0..n-1 rebuilt on each measure; children are re-added in that plain index order.
     */
    List measureOrder = new ArrayList();
    /**
     * Children per line from the last onLayout, e.g. [3, 2] for five children on two lines.
     */
    List lineChildCounts = new ArrayList();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TypedArray must be recycled once both values are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        lineSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        maxLines = array.getInt(R.styleable.FlowLayout_maxLines, -1);
        array.recycle();
    }

    /**
     * Does the same rebuild as the start of onMeasure, so layout works on childViews as it stands
     * now. Re-adding a view that is attached to another parent would fail in addView.
     */
    private void reorderChildren() {
        if (!childViews.isEmpty()) removeAllViews();
        List children = new ArrayList(childViews.size());

        int count = childViews.size();
        for (int i = 0; i < count; i++) {
            children.add(Integer.valueOf(i));
        }

        count = children.size();
        for (int i = 0; i < count; i++) {
            addView((View) childViews.get(((Integer) children.get(i)).intValue()));
        }
    }

    /**
     * Stores the caller's list itself. Nothing here requests a layout, so the new list takes
     * effect on the next measure.
     */
    public void setChildViews(List childViews) {
        this.childViews = childViews;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once instead of after the scroll-detection delay.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Starting at the horizontal padding lets the wrap test compare directly against the full
        // widthSize.
        int widthUsed = paddingLeft + paddingRight;
        // Once childViews is set, children are detached and re-added from it on every measure, so
        // that list alone decides what is shown.
        this.measureOrder.clear();
        int count = childViews.size();

        for (int i = 0; i < count; ++i) {
            this.measureOrder.add(Integer.valueOf(i));
        }

        if (count > 0) removeAllViews();
        count = measureOrder.size();

        for (int i = 0; i < count; ++i) {
            this.addView((View) childViews.get(((Integer) this.measureOrder.get(i)).intValue()));
        }

        int lineHeight = 0;
        int lineCount = 0;
        int heightUsed = paddingTop;

        // GONE children are measured not at all and take no width or line space.
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int marginHeight = 0;
                int marginWidth = 0;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp instanceof MarginLayoutParams) {
                    // Passing heightUsed limits the child to the height left below the lines
                    // already used.
                    this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, heightUsed);
                    MarginLayoutParams margins = (MarginLayoutParams) lp;
                    marginWidth = margins.leftMargin + margins.rightMargin;
                    marginHeight = margins.topMargin + margins.bottomMargin;
                } else {
                    // Params that are not MarginLayoutParams are measured and counted with no
                    // margins.
                    this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
                int measuredWidth = child.getMeasuredWidth();
                int measuredHeight = child.getMeasuredHeight();
                int childWidth = measuredWidth + marginWidth;
                int childHeight = measuredHeight + marginHeight;
                // Wrap when this child would pass the width, e.g. width 300, padding 10+10,
                // children 108 wide with margins: 20, 128, 236, then 236+108 > 300 wraps.
                if (widthUsed + childWidth > widthSize) {
                    widthUsed = paddingLeft + paddingRight;
                    // lineHeight is never reset here, so it holds the tallest child seen so far
                    // and each wrap adds that tallest height plus spacing.
                    heightUsed += lineHeight + lineSpacing;
                    // Lines are counted only with a positive limit, and measuring stops once the
                    // wraps pass maxLines.
                    if (maxLines > 0) {
                        lineCount++;
                        if (lineCount > maxLines) {
                            break;
                        }
                    }
                }

                if (childHeight > lineHeight) {
                    lineHeight = childHeight;
                }

                widthUsed += childWidth;
            }
        }

        // with a line limit, reserve room for exactly maxLines lines of the tallest child;
        // without one, fit the lines that were measured
        int totalHeight = maxLines > 0
                ? maxLines * (lineSpacing + lineHeight) + paddingTop + paddingBottom
                : heightUsed + lineHeight + paddingBottom;
        // MeasureSpec.EXACTLY keeps the parent's height. Otherwise, e.g.
        // maxLines 2, spacing 8, lineHeight 40, padding 4 + 4 gives 2 * 48 + 8 = 104.
        this.setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY ? heightSize : totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingStart = this.getPaddingLeft();
        int paddingEnd = this.getPaddingRight();
        int lineOffsetY = this.getPaddingTop();
        // Available width taken from the bounds given to this pass, not from the measured width.
        int width = r - l;
        // Re-adding the children here puts them in childViews order before positioning.
        this.reorderChildren();
        // lineChildCounts collects the number of children on each line; the last entry covers the
        // final line.
        this.lineChildCounts.clear();
        // Counts children on the current line, and lineHeight below is reset for each line, unlike
        // onMeasure.
        int childrenInLine = 0;
        int lineHeight = 0;
        int widthUsed = paddingStart + paddingEnd;
        int lineOffsetX = paddingStart;
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int offsetX = 0;
            int offsetY = 0;
            int childLeft = 0;
            int childTop = 0;
            int childRight = 0;
            int childBottom = 0;
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) lp;
                offsetX = margins.leftMargin + margins.rightMargin;
                offsetY = margins.topMargin + margins.bottomMargin;
                childLeft = lineOffsetX + margins.leftMargin;
                childTop = lineOffsetY + margins.topMargin;
                childRight = margins.leftMargin + lineOffsetX + childWidth;
                childBottom = margins.topMargin + lineOffsetY + childHeight;
            } else {
                childLeft = lineOffsetX;
                childTop = lineOffsetY;
                childRight = lineOffsetX + childWidth;
                childBottom = lineOffsetY + childHeight;
            }

            // Same wrap test as onMeasure, with horizontal margins included; the new line starts
            // at the left padding.
            if (widthUsed + (offsetX + childWidth) > width) {
                this.lineChildCounts.add(Integer.valueOf(childrenInLine));
                lineOffsetY += lineHeight + lineSpacing;
                lineHeight = 0;
                lineOffsetX = paddingStart;
                childrenInLine = 0;
                widthUsed = paddingStart + paddingEnd;
                // The bounds worked out above are redone for the new line's origin.
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams margins = (MarginLayoutParams) lp;
                    childLeft = lineOffsetX + margins.leftMargin;
                    childTop = lineOffsetY + margins.topMargin;
                    childRight = margins.leftMargin + lineOffsetX + childWidth;
                    childBottom = margins.topMargin + lineOffsetY + childHeight;
                } else {
                    childLeft = lineOffsetX;
                    childTop = lineOffsetY;
                    childRight = lineOffsetX + childWidth;
                    childBottom = lineOffsetY + childHeight;
                }
            }

            child.layout(childLeft, childTop, childRight, childBottom);
            ++childrenInLine;
            // The line's height includes vertical margins, so the next line starts below the
            // tallest child plus its margins.
            if (offsetY + childHeight > lineHeight) {
                lineHeight = offsetY + childHeight;
            }

            lineOffsetX += offsetX + childWidth;
            widthUsed += offsetX + childWidth;
            if (lineChildCounts.size() < maxLines && child instanceof FlowLayoutItem) {
                ((FlowLayoutItem) child).notifyListener();
            }
        }

        // Records the last line, which gets no wrap entry; with no children the list is [0].
        this.lineChildCounts.add(Integer.valueOf(childrenInLine));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Every child gets MarginLayoutParams, so the margin branches in both passes apply.
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(this.getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }
}
