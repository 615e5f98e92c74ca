/*
 * Draws the divider drawable under every visible child of a RecyclerView, on top of the drawn
 * items, across the list's width inside its horizontal padding.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;

/**
 * Custom Recycler view Decoration item class to draw divider.
 */

public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration
{
	//The drawable representing the divider, in this case a horizontal line
	private Drawable mDivider;

	public RecyclerDividerDecoration(Context context)
	{
		// The drawable is loaded once and reused for every child, with its bounds reset before
		// each draw.
		mDivider = ContextCompat.getDrawable(context, R.drawable.recyclerview_divider_line);
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
	{

		// Left and right stay the same for every child, so they are worked out once, outside the
		// loop.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// Example: a child whose bottom is at 200 px, with a bottom margin of 8 and a drawable
			// 2 px high, gets a divider spanning 208 to 210. A divider is drawn below the last
			// visible child as well.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + mDivider.getIntrinsicHeight();

			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}
}
