/*
 * Draws a round progress indicator: a slice swept clockwise from the top under a faint full disc,
 * turning solid red at a full circle, or for a negative percentage a pale inset disc crossed by a
 * red diagonal. onSizeChanged sets the geometry, setPercentage sets or animates currentAngle
 * through SweepAnimation, and onDraw paints from that state on every invalidate. DirectivesView
 * reads getCurrentAngle and isDisqualifiedView to decide whether to show its completed check.
 */
package com.alrarel.app.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.alrarel.app.utilities.DPIToPixels;

public class PieChartView extends View {
    /**
     * Slice size in degrees, 0 to 360; boxed, so callers compare it with equals.
     */
    private Float currentAngle = 0F;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF pieBounds = new RectF(0, 0, 0, 0);
    private RectF disqualifiedDiscBounds = new RectF(0, 0, 0, 0);
    private float[] disqualifiedLinePoints = { 0, 0, 0, 0 };
    private Matrix rotateMatrix = new Matrix();
    private boolean disqualifiedView = false;
    /**
     * In dp, converted to pixels each time it is used, for both the disc inset and the line width.
     */
    private static int DISQUALIFIED_STROKE_WIDTH = 4;

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        Context context = getContext();
        // Bounds are recomputed on every size change. disqualifiedDiscBounds is inset by 4dp on
        // each side, so the disqualified disc leaves a ring of the pie visible. Example: 40x40 px
        // at density 1 gives disqualifiedDiscBounds (4, 4, 36, 36) and a line from (0, 20) to
        // (40, 20).
        pieBounds = new RectF(0, 0, width, height);
        disqualifiedDiscBounds = new RectF(DPIToPixels.dpiToPixels(context, DISQUALIFIED_STROKE_WIDTH),
                           DPIToPixels.dpiToPixels(context, DISQUALIFIED_STROKE_WIDTH),
                           width - DPIToPixels.dpiToPixels(context, DISQUALIFIED_STROKE_WIDTH),
                           height - DPIToPixels.dpiToPixels(context, DISQUALIFIED_STROKE_WIDTH));
        disqualifiedLinePoints =new float[] { 0, height / 2, width, height / 2 };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int completeColor = Color.argb(255, 249, 79, 63);
        int incompleteColor = Color.argb(50, 0, 0, 0);
        int backgroundColor = Color.argb(20, 0, 0, 0);
        int disqualifiedColor  = Color.argb(255, 250, 250, 250);

        // Only an exact 360 gets solid red; any partial sweep uses translucent gray.
        paint.setColor(currentAngle == 360 ? completeColor : incompleteColor);
        // Start angle 270 is the top of the circle because canvas angles run clockwise from three
        // o'clock.
        canvas.drawArc(pieBounds, 270, currentAngle, true, paint);

        paint.setColor(backgroundColor);
        // A translucent full disc drawn over the slice tints the whole circle as the track.
        canvas.drawArc(pieBounds, 0, 360, true, paint);

        if (disqualifiedView) {
            paint.setColor(disqualifiedColor);
            canvas.drawArc(disqualifiedDiscBounds, 0, 360, true, paint);
            paint.setColor(completeColor);
            paint.setStrokeWidth(DPIToPixels.dpiToPixels(getContext(), DISQUALIFIED_STROKE_WIDTH));
            // Midpoint of the horizontal line, which is the view's center; rotating 45 degrees
            // about it turns the line into a diagonal, for a 40 by 40 view about (20, 20).
            float x = Math.abs((disqualifiedLinePoints[0] + disqualifiedLinePoints[2]) / 2F);
            float y = Math.abs((disqualifiedLinePoints[1] + disqualifiedLinePoints[3]) / 2F);
            rotateMatrix.setRotate(45, x, y);
            float[] rotatedLinePoints = new float[disqualifiedLinePoints.length];
            rotateMatrix.mapPoints(rotatedLinePoints, disqualifiedLinePoints);
            canvas.drawLines(rotatedLinePoints, paint);
        }
    }

    public void setPercentage(Double percentage) {
        int minAnimationDuration = 500;

        // Negative values give the crossed disc at a full angle; 100 or more jumps to a full red
        // circle with no animation.
        disqualifiedView = percentage < 0;
        if (percentage < 0) {
            currentAngle = 360F;
            invalidate();
        }
        else if (percentage >= 100) {
            currentAngle = 360F;
            invalidate();
        }
        else {
            // Duration adds 3 ms per percent to 500 ms: 50 percent gives 650 ms and a 180 degree
            // sweep. The int cast truncates, so 99.9 percent sweeps 359 degrees.
            int animationDuration = (int) (percentage * 3) + minAnimationDuration;
            Animation anim = new SweepAnimation((int) (360 * (percentage / 100F)), animationDuration);
            startAnimation(anim);
        }
    }

    /**
     * Animates currentAngle from startAngle to sweepAngle with deceleration; startAngle stays at
     * 0, so each animation grows the slice from empty.
     */
    public class SweepAnimation extends Animation {
        float startAngle;
        float sweepAngle;

        public SweepAnimation(int sweepAngle, long duration) {
            this.sweepAngle = sweepAngle;
            setDuration(duration);
            setInterpolator(new DecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1; each frame stores the angle and requests a
            // redraw.
            currentAngle = startAngle + ((sweepAngle - startAngle) * interpolatedTime);
            invalidate();
        }

    }

    public Float getCurrentAngle() {
        return currentAngle;
    }

    public boolean isDisqualifiedView() {
        return disqualifiedView;
    }

}
