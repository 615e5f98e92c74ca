package com.alrarel.app.customviews.discreteslider;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable painted in the colour its ColorStateList gives for the current state; subclasses
 * draw the shape with the prepared paint.
 */
public abstract class StateDrawable extends Drawable {
    private final ColorStateList tintStateList;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentColor;
    private int alpha = 255;

    public StateDrawable(ColorStateList tintStateList) {
        this.tintStateList = tintStateList;
        currentColor = tintStateList.getDefaultColor();
    }

    @Override
    public boolean isStateful() {
        return tintStateList.isStateful() || super.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = tintStateList.getColorForState(state, currentColor);
        if (color != currentColor) {
            currentColor = color;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(currentColor);
        // The colour's own alpha scaled by the drawable's alpha.
        paint.setAlpha(((currentColor >>> 24) * alpha) / 255);
        doDraw(canvas, paint);
    }

    abstract void doDraw(Canvas canvas, Paint paint);

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
