/*
 * Progress wheel that writes the current value and a percent sign in the middle of the ring.
 * updateProgress turns the progress into valueText, writing whole numbers without a decimal part,
 * and clears the text while the wheel is indeterminate. onDraw draws the text only when it is
 * non-empty. initAttributes, which the parent constructor calls, builds the text paints and sizes.
 * AppConfig flags select a light typeface and an offset that moves the text down and to the right.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.StyleableRes;

import java.util.Locale;

public class ProgressTextWheelView extends ProgressWheelView {

    private Paint primaryTextPaint;
    private Paint secondaryTextPaint;

    private PointF suffixPosition = new PointF();
    private PointF valuePosition = new PointF();
    /**
     * The field initializers run after the parent constructor, and so after initAttributes, so
     * initAttributes must not rely on this or the other initialized fields. The two paints have no
     * initializer, so they keep the values initAttributes set.
     */
    private String valueText = "";
    private String suffix = "%";

    @SuppressWarnings({"UnusedDeclaration"})
    public ProgressTextWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public ProgressTextWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Centers the suffix horizontally near the bottom of arcRect and places the value 12 dp above
     * it, using the measured text widths. A French default locale puts two spaces before the
     * percent sign. Nothing is placed while the wheel is indeterminate.
     */
    private void updatePositions() {
        String currentLang = Locale.getDefault().getLanguage();
        if (currentLang.equals("fr")) {
            suffix = "  %";
        }
        if (!indeterminate) {
            float suffixWidth = secondaryTextPaint.measureText(suffix);
            suffixPosition.x = arcRect.centerX() - (suffixWidth / 2f);
            suffixPosition.y = arcRect.bottom - primaryTextPaint.getTextSize();

            float valueWidth = primaryTextPaint.measureText(valueText);
            valuePosition.x = arcRect.centerX() + (valueWidth / 2f);
            valuePosition.y = suffixPosition.y - (12f * density);
        }
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        super.initAttributes(context, attrs, defStyle);
        // Both sizes stay 0 when there are no attributes, so both paints then get a text size of
        // 0.
        float primaryTextSize = 0f;
        float secondaryTextSize = 0f;
        if (attrs != null) {

            // Retrieve a TypedArray that contains the values of each xml attribute.
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.ProgressTextWheelView, defStyle, 0);
            Resources res = getResources();

            primaryTextSize = a.getDimension(StyleableRes.ProgressTextWheelView_primaryTextSize, res.getDimension(DimenResources.progress_wheel_centre_text_size));
            secondaryTextSize = a.getDimension(StyleableRes.ProgressTextWheelView_secondaryTextSize, res.getDimension(DimenResources.progress_wheel_centre_text_secondary_size));
            a.recycle();
        }

        primaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        primaryTextPaint.setTextAlign(Paint.Align.CENTER);
        primaryTextPaint.setColor(getResources().getColor(ColorRes.primary_textColor));
        // When the flag is set, both paints use a light sans-serif face.
        if (AppConfig.getInstance(getContext()).isDiscountsBrandColorsShown()) {
            primaryTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
        primaryTextPaint.setAntiAlias(true);

        secondaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        secondaryTextPaint.setTextAlign(Paint.Align.CENTER);
        if (AppConfig.getInstance(getContext()).isDiscountsBrandColorsShown()) {
            secondaryTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
        secondaryTextPaint.setColor(getResources().getColor(ColorRes.primary_textColor));
        secondaryTextPaint.setAntiAlias(true);


        primaryTextPaint.setTextSize(primaryTextSize);
        secondaryTextPaint.setTextSize(secondaryTextSize);
    }

    @Override
    protected void updateProgress(float progress, boolean fromUser) {
        // Passes fromUser as false so the parent does not invalidate; this method invalidates
        // itself after the text and positions are updated.
        super.updateProgress(progress, false);
        if (!indeterminate) {
            // Example: 72.5 gives "72.5", while 72.0 gives "72" through the int cast.
            if (progress % 1.0f > 0.0) {
                valueText = String.valueOf(progress);
            } else {
                valueText = String.valueOf((int) progress);
            }
        } else {
            valueText = "";
        }
        updatePositions();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the text
        if (!valueText.isEmpty()) {
            boolean shiftScoreToCenterIsConfigured = AppConfig.getInstance(getContext()).isDiscountScoresCentered();
            int shiftX = (shiftScoreToCenterIsConfigured) ? 10 : 0;
            int shiftY = (shiftScoreToCenterIsConfigured) ? 40: 0;
            // x is the canvas center. Since ascent is negative, subtracting (descent + ascent) / 2
            // puts the vertical middle of the text at the canvas center. When the centered-scores
            // flag is set, the text moves 10 pixels right and 40 pixels down.
            canvas.drawText(valueText + "%", (int) (canvas.getWidth () / 2) + shiftX, (int) (canvas.getHeight()/2 - ((secondaryTextPaint.descent() + secondaryTextPaint.ascent()) / 2)) + shiftY, secondaryTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
