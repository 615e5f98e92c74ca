/*
 * Draws a full-size dimming layer with a circular cutout around a target point. It keeps an
 * off-screen bitmap the size of the view's measured area and recreates it on global layout when
 * that size changes. Each draw refills the bitmap with the background colour, cuts the showcase
 * circles when a target other than the origin is set, and copies the bitmap to the canvas. The
 * target point and radius come from setters and take effect on the next invalidate.
 */
package com.alrarel.app.utilities.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alrarel.app.R;

public class TutorialRenderer extends View {

    /**
     * A target equal to this point counts as no target.
     */
    private Point origin = new Point(0, 0);

    private Bitmap bitmapBuffer;
    private final Paint basicPaint = new Paint();
    protected final Paint eraserPaint = new Paint();
    protected int backgroundColour;


    private Point targetLocation;
    private float targetRadius;

    private static final float CONCENTRIC_SCALE_FACTOR = 1.5f; // The concentric circle effect scale factor
    /**
     * 153 is 60% of 255.
     */
    private static final int ALPHA_60_PERCENT = 153;         // 60% of 0xFF

    public TutorialRenderer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        eraserPaint.setColor(0);
        eraserPaint.setAlpha(0);
        // Under MULTIPLY the result is source alpha times destination alpha, and colour 0 zeroes
        // the colour. A paint alpha of a therefore scales the existing alpha by a/255: 153 keeps
        // 60% of the dim layer and 0 clears it fully.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        eraserPaint.setAntiAlias(true);

        backgroundColour = getResources().getColor(R.color.tutorial_background);

        getViewTreeObserver().addOnGlobalLayoutListener(new UpdateOnGlobalLayout());

        // At construction the measured size is still 0, so the bitmap stays null until the first
        // global layout creates it.
        updateBitmap();
    }
    
    public void setTargetPoint(Point targetLocation) {
        this.targetLocation = targetLocation;
    }

    public void setShowcaseRadius(float targetRadius) {
        this.targetRadius = targetRadius;
    }

    /**
     * Draw the target showcase as two concentric circles around the given point.
     */
    public void drawShowcase(Bitmap bitmapBuffer, Point coordinates, float radius) {
        Canvas bitmapCanvas = new Canvas(bitmapBuffer);
        eraserPaint.setAlpha(ALPHA_60_PERCENT);
        // The wider ring is drawn first and the inner circle is drawn over it at alpha 0. A radius
        // of 50 gives a 75 ring around a fully cleared 50 circle.
        bitmapCanvas.drawCircle(coordinates.x,
                coordinates.y,
                radius * CONCENTRIC_SCALE_FACTOR,
                eraserPaint);

        eraserPaint.setAlpha(0);
        bitmapCanvas.drawCircle(coordinates.x, coordinates.y, radius, eraserPaint);
    }

    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColour);
    }

    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }

    private void updateBitmap() {
        if (bitmapBuffer == null || haveBoundsChanged()) {
            if (bitmapBuffer != null) {
                // The old bitmap is recycled before it is replaced, which frees its pixel memory.
                bitmapBuffer.recycle();
            }
            if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {
                bitmapBuffer = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
            } else {
                bitmapBuffer = null;
            }
        }
    }

    private class UpdateOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            updateBitmap();
        }
    }

    private boolean haveBoundsChanged() {
        return getMeasuredWidth() != bitmapBuffer.getWidth() || getMeasuredHeight() != bitmapBuffer.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (bitmapBuffer == null) {
            super.dispatchDraw(canvas);
        } else {
            // Refilled on every draw so that a cutout from an earlier target does not stay on
            // screen.
            erase(bitmapBuffer);

            if (targetLocation == null || targetLocation.equals(origin)) {
                drawToCanvas(canvas, bitmapBuffer);
                super.dispatchDraw(canvas);
            } else {
                drawShowcase(bitmapBuffer, targetLocation, targetRadius);
                drawToCanvas(canvas, bitmapBuffer);
                super.dispatchDraw(canvas);
            }
        }
    }
}
