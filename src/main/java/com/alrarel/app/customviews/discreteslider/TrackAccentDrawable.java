/*
 * Draws evenly spaced square ticks along a slider track, one for each integer from minValue to
 * maxValue inclusive, with the paint StateDrawable supplies.
 */
package com.alrarel.app.customviews.discreteslider;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TrackAccentDrawable extends StateDrawable {

    private int minValue = 0;
    private int maxValue = 0;
    public TrackAccentDrawable(ColorStateList tintStateList) {
        super(tintStateList);
    }

    public void setSliderRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    void doDraw(Canvas canvas, Paint paint) {
        Rect bounds = getBounds();

        int numTicks = (maxValue - minValue);
        float tickEdge = bounds.height();
        // Each square is as wide as the bounds are tall; for width 100, height 10 and range 0 to 4
        // the spacing is 23.75, so squares start at left-5, left+18.75, left+42.5, left+66.25 and
        // left+90, centring the first on the left edge and ending the last at the right edge.
        float widthSpacing = ((bounds.width() - (tickEdge/2)) / numTicks);
        float leftBound = bounds.left - tickEdge/2;

        for (int i=0; i<=numTicks; i++) {
            canvas.drawRect(leftBound + (widthSpacing * i),
                    bounds.top,
                    leftBound + (widthSpacing * i) + tickEdge,
                    bounds.bottom,
                    paint);
        }
    }
}
