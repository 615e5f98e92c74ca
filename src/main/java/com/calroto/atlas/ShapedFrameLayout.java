/*
 * Clips all child drawing to a rounded rectangle the size of the view, with four corner radii
 * given in dp. Setters and size changes only mark the clip path dirty, and dispatchDraw rebuilds
 * it on the next draw from the measured size and the radii converted by
 * Atlas.Tools.getRoundRectRadii.
 */
package com.calroto.atlas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that supports clipping to a rounded rectangle of specified corner radii.
 *
 * This class sets the layer type to LayerTypes.SOFTWARE on API levels lower than 18 (JELLY_BEAN_MR2),
 * in order to support canvas clipping.
 */
public class ShapedFrameLayout extends FrameLayout {
    private static final String TAG = ShapedFrameLayout.class.getSimpleName();

    /**
     * Radii in dp, ordered top-left, top-right, bottom-right, bottom-left, as setCornerRadiusDp
     * fills them.
     */
    private float[] cornerRadiiDp = new float[]{0, 0, 0, 0};
    private Path clipPath = new Path();
    private RectF bounds = new RectF();
    /**
     * True when clipPath no longer matches the radii or size; starts true so the first draw builds
     * the path.
     */
    private boolean dirty = true;

    public ShapedFrameLayout(Context context) {
        super(context);
        updateLayerType();
    }

    public ShapedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateLayerType();
    }

    public ShapedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateLayerType();
    }

    /**
     * radii must hold at least four values in the same corner order; only the first four are
     * copied, so later changes to the caller's array have no effect.
     */
    public void setCornersDp(float[] radii) {
        System.arraycopy(radii, 0, this.cornerRadiiDp, 0, 4);
        dirty = true;
    }

    private void updateLayerType() {
        // Clipping path on canvas for API levels below 18 requires software rendering
        if (Build.VERSION.SDK_INT < 18) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * set corner radius in dp
     */
    public void setCornerRadiusDp(float topLeftDp, float topRightDp, float bottomRightDp, float bottomLeftDp) {
        cornerRadiiDp[0] = topLeftDp;
        cornerRadiiDp[1] = topRightDp;
        cornerRadiiDp[2] = bottomRightDp;
        cornerRadiiDp[3] = bottomLeftDp;
        dirty = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        if (dirty) {
            clipPath.reset();
            bounds = new RectF(0, 0, width, height);
            float[] radii = Atlas.Tools.getRoundRectRadii(cornerRadiiDp, getResources().getDisplayMetrics());
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);

            dirty = false;
        }

        // Saving and restoring the canvas keeps the clip from applying to anything drawn on it
        // after the children.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dirty = true;
    }
}
