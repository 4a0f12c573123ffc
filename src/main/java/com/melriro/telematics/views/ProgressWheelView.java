/*
 * Draws a background ring with a progress arc over it, whose sweep is the share of progress in
 * maxProgress times endAngle. initAttributes reads the sizes, angles and colors, clamps them and
 * builds both paints. onMeasure fits a square into the view and stores the ring bounds in arcRect,
 * which subclasses also read. updateProgress clamps the value, sets the indeterminate state and
 * recomputes the sweep, and onDraw only uses the stored values. Subclasses extend the constructor
 * setup by overriding initAttributes.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melriro.telematics.AttrRes;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.StyleableRes;

/**
 * A simple component to show progress.
 *
 */
public class ProgressWheelView extends View {

    /* maximum progress */
    private float maxProgress = 100;

    /*
        The minimum progress
    */
    private float minProgress = 0;

    /*
        The actual progress
     */
    private float progress = 0;

    /*
        Angle of the opening left between the end and the start of the arc
     */
    private float sweepAngle;


    /**
     * Width of the doughnut shape
     */
    private int progressArcWidth = 20;

    /**
     * Background ring stroke in pixels, replaced by the attribute value when one is given.
     */
    private int backgroundArcWidth = 42;

    /*
        Start absolute angle of the arc
    */
    private int startAngle = 0;

    /* End absolute angle of the arc */
    private int endAngle = 360;

    /*
        Rotation added to the start angle
    */
    private int rotation = 0;


    /**
     * Half of the square size of the view
     */
    private int radius = 0;

    /**
     * Sweep of the progress arc in degrees, kept equal to progress / maxProgress * endAngle; a
     * progress of 50 out of 100 with endAngle 360 gives 180.
     */
    private float progressSweep = 0;

    protected float density;

    private Paint backgroundPaint;

    private Paint progressPaint;


    /**
     * Holds the cached bounds calculated in onMeasure
     */
    protected RectF arcRect = new RectF();

    /* The current state of the wheel: either determinate or indeterminate */
    protected boolean indeterminate = false;

    /**
     * Inward shift applied to every side of arcRect, set in initAttributes from the wider stroke.
     */
    private float strokeInset = 0f;

    @SuppressWarnings({"UnusedDeclaration"})
    public ProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the ProgressWheelViewStyle theme attribute as the default style.
        initAttributes(context, attrs, AttrRes.ProgressWheelViewStyle);
    }

    /**
     * Compute the inset value for the radius
     *
     * @param dimension the dimension of the wheel
     * @return inset to center the wheel
     */
    private float computeInset(float dimension, float arcWidth) {
        // The arcWidth / 2f * 2f term cancels, so the result is (dimension - cos(sweepAngle / 2) *
        // arcWidth) / 2. With the default angles sweepAngle is 0 and cos is 1, so equal arguments
        // give 0. With sweepAngle 90 and both arguments 200, the result is about 29.3.
        return (dimension - (float) Math.cos(Math.toRadians(sweepAngle / 2.f)) * arcWidth / 2f * 2f) / 2f;
    }

    protected void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        final Resources resources = getResources();

        density = context.getResources().getDisplayMetrics().density;
        int defaultBackArcColor = resources.getColor(ColorRes.score_wheel_unfilled_color);
        int defaultProgressArcColor = resources.getColor(android.R.color.holo_blue_light);

        // Scales the default width to pixels before the attribute may replace it;
        // backgroundArcWidth is not scaled here.
        progressArcWidth = (int) (progressArcWidth * density);


        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.ProgressWheelView, defStyle, 0);

            maxProgress = a.getInteger(StyleableRes.ProgressWheelView_max, (int)maxProgress);
            progress = a.getInteger(StyleableRes.ProgressWheelView_progressValue, (int)progress);
            progressArcWidth = (int) a.getDimension(StyleableRes.ProgressWheelView_progressArcWidth, progressArcWidth);
            backgroundArcWidth = (int) a.getDimension(StyleableRes.ProgressWheelView_backgroundArcWidth, backgroundArcWidth);

            startAngle = a.getInt(StyleableRes.ProgressWheelView_startAngle, startAngle);
            endAngle = a.getInt(StyleableRes.ProgressWheelView_endAngle, endAngle);
            rotation = a.getInt(StyleableRes.ProgressWheelView_rotation, rotation);

            defaultBackArcColor = a.getColor(StyleableRes.ProgressWheelView_backgroundArcColor, defaultBackArcColor);
            defaultProgressArcColor = a.getColor(StyleableRes.ProgressWheelView_progressArcColor, defaultProgressArcColor);

            a.recycle();
        }


        // range check values
        progress = (progress > maxProgress) ? maxProgress : progress;
        // Together with the line above, this keeps progress within 0 to maxProgress.
        progress = (progress < 0) ? 0 : progress;

        endAngle = (endAngle > 360) ? 360 : endAngle;
        endAngle = (endAngle < 0) ? 0 : endAngle;

        // A start angle above 360 becomes 0 rather than 360, unlike endAngle.
        startAngle = (startAngle > 360) ? 0 : startAngle;
        startAngle = (startAngle < 0) ? 0 : startAngle;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(defaultBackArcColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundArcWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setColor(defaultProgressArcColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressArcWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // The wider of the two strokes decides the inset, which is then scaled by half the
        // density; with density 2 and widths of 40 and 42, the inset is 42 pixels.
        strokeInset = Math.max(progressArcWidth, backgroundArcWidth);

        strokeInset *= (density / 2f);

        // Gap left open by the arc, in degrees; the defaults of 0 and 360 give 0. onMeasure feeds
        // it to computeInset.
        sweepAngle = Math.abs(360 - (endAngle - startAngle));
        progressSweep = (progress / maxProgress) * endAngle;
    }

    protected void updateProgress(float progress, boolean fromUser) {
        this.progress = Math.min(Math.max(minProgress, progress), maxProgress);
        // Compares the unclamped argument, so only exactly Integer.MIN_VALUE makes the wheel
        // indeterminate; in that case this.progress itself is clamped to minProgress.
        indeterminate = (progress == Integer.MIN_VALUE);
        this.progressSweep = ((float) this.progress / maxProgress) * endAngle;
        backgroundPaint.setAlpha(255);
        if (fromUser) {
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting 90 moves angle 0 from 3 o'clock to 12 o'clock, and rotation turns the whole
        // wheel further clockwise.
        int start = startAngle - 90 + rotation;

        // The background sweeps endAngle degrees from start, the same base that progressSweep
        // scales.
        canvas.drawArc(arcRect, start, endAngle, false, backgroundPaint);

        // While the wheel is indeterminate, only the background ring is drawn.
        if (!indeterminate) {
            canvas.drawArc(arcRect, start, progressSweep, false, progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int desiredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // get the dimensions for determining the square dimension
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (desiredHeight == 0) {
            desiredHeight = desiredWidth;
        }
        int size = Math.min(desiredWidth, desiredHeight);

        radius = size / 2;

        float inset;
        // When the width is the limit and the height is not exact, the height is shortened by half
        // the inset. Example: with sweepAngle 90 and width 200 the inset is about 29.3, so
        // desiredHeight becomes 200 - 14 = 186.
        if (size == desiredWidth) {

            // Width is the max length
            if (heightMode != MeasureSpec.EXACTLY) {

                // width is the max but height is not
                inset = computeInset(desiredWidth, size);
                desiredHeight = desiredWidth - (int) (inset / 2);
            } else {
                inset = 0;
            }
        } else {

            // Height is the max
            inset = computeInset(desiredHeight, size);
        }

        float cx = desiredWidth / 2 - radius;
        float cy = desiredHeight / 2 - radius;
        float cx2 = cx + size;
        float cy2 = cy + size;

        // widen the arc horizontally by the inset if it fits, otherwise shift it down
        float xOffset = 0;
        // If the square's left edge minus half the inset falls below 0, the ring shifts down by
        // half the inset. Otherwise it widens horizontally by the whole inset, and yOffset is
        // dropped.
        float yOffset = inset / 2;
        if (!(cx - yOffset < 0)) {
            yOffset = 0;
            xOffset = inset;
        }

        // The left and right edges move out by xOffset / 2 each and the bottom moves down by the
        // full xOffset, while strokeInset pulls every edge inward.
        arcRect.set(cx - xOffset / 2 + strokeInset, cy + strokeInset + yOffset, cx2 + xOffset / 2 - strokeInset, cy2 + xOffset - strokeInset + yOffset);

        setMeasuredDimension(desiredWidth, desiredHeight);
    }


    public void setMaximumProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        // Re-running updateProgress re-clamps progress against the new maximum and recomputes the
        // sweep; passing Integer.MIN_VALUE keeps an indeterminate wheel indeterminate.
        updateProgress(indeterminate ? Integer.MIN_VALUE : progress,true);
    }

    public void setProgress(float progress) {
        updateProgress(progress,false);
        // Invalidates here, because updateProgress with fromUser false does not.
        invalidate();
    }


    @SuppressWarnings({"UnusedDeclaration"})
    public ProgressWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

}
