/*
 * Draws one stroked arc, by default from 0 to 330 degrees, inside the largest square that fits the
 * measured size. initArc takes the color, angles and cap style from the ArcView attributes.
 * onMeasure caches the bounds in arcBounds, and onDraw only reads them. setMinAngle and
 * setMaxAngle change the angles without invalidating, so a change shows on the next draw.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.StyleableRes;

public class PartialArcView extends View {

    /**
     * Screen density from the display metrics, set in initArc.
     */
    protected float density;

    /**
     * Half of the square size of the view
     */
    private float radius;

    private float sizeFactor = 10;

    /* Start absolute angle of the arc */
    private float startAngle = 0;

    /* End absolute angle of the arc */
    private float endAngle = 330;

    /* Width of the arc line */
    private float strokeWidth = 15;

    /**
     * Stroke paint whose width is strokeWidth in raw pixels, not scaled by density.
     */
    private Paint arcPaint;

    private int arcColor;

    /**
     * Holds the cached bounds calculated in onMeasure
     */
    protected RectF arcBounds = new RectF();


    @SuppressWarnings({"UnusedDeclaration"})
    public PartialArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initArc(context, attrs, 0);

    }

    @SuppressWarnings({"UnusedDeclaration"})
    public PartialArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initArc(context, attrs, defStyle);
    }

    protected void initArc(Context context, AttributeSet attrs, int defStyle) {
        density = context.getResources().getDisplayMetrics().density;
        // Default color, replaced by the arcColor attribute when attributes are given.
        this.arcColor = getResources().getColor(ColorRes.primary_action);
        this.arcPaint = new Paint();

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.ArcView, defStyle, 0);
            this.arcColor = a.getInteger(StyleableRes.ArcView_arcColor, arcColor);
            startAngle = a.getInteger(StyleableRes.ArcView_arcStartAngle, (int)startAngle);
            endAngle = a.getInteger(StyleableRes.ArcView_arcEndAngle, (int)endAngle);
            // Round caps extend each end by half the stroke width past its angle, while butt caps
            // stop exactly at it.
            if (a.getBoolean(StyleableRes.ArcView_arcRoundEdges, false)) {
                this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
            }
            else {
                this.arcPaint.setStrokeCap(Paint.Cap.BUTT);
            }
            a.recycle();
        }

        this.arcPaint.setColor(this.arcColor);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(strokeWidth);

        sizeFactor *= (density / 2);
        Math.abs(360 - (endAngle - startAngle));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas angles start at 3 o'clock and run clockwise, so subtracting 90 makes angle 0
        // point straight up. With the defaults the arc sweeps 330 degrees clockwise from the top,
        // leaving a 30-degree gap.
        int start = (int)startAngle - 90;
        int arcSweep = (int)(endAngle - startAngle);
        canvas.drawArc(arcBounds, start, arcSweep, false, arcPaint);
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
        // Example: a width of 200 and an exact height of 300 give size 200 and radius 100.
        int size = Math.min(desiredWidth, desiredHeight);

        radius = size / 2;

        // When the width is the limiting side and the height is not fixed, the view becomes
        // square.
        if (size == desiredWidth && heightMode != MeasureSpec.EXACTLY) {
            desiredHeight = desiredWidth;
        }

        float halfWidth = desiredWidth / 2;
        float halfHeight = desiredHeight / 2;
        float cx = halfWidth - radius;
        float cx2 = cx + size;
        float cy = halfHeight - radius;

        float cy2 = cy + size;

        // Each edge is pulled in by half the stroke so the whole stroke stays inside the square.
        // In the 200 by 300 example cx is 0 and cy is 50, giving bounds of 7.5, 57.5, 192.5 and
        // 242.5.
        arcBounds.set(cx + strokeWidth/2, cy + strokeWidth/2, cx2 - strokeWidth/2, cy2 - strokeWidth/2);

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setMaxAngle(int maxAngle) {
        this.endAngle = maxAngle;
    }

    public void setMinAngle(int minAngle) {
        this.startAngle = minAngle;
    }

}
