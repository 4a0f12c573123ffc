/*
 * Inflates view_discount_score into this LinearLayout and wraps its progress wheel, outer label
 * and help icon. init reads two XML attributes. The bottom text becomes the label, swapped for the
 * estimated-discount string when that feature is on. A non-empty help message makes the icon open
 * a dialog. The progress and visibility setters delegate to the wheel when the layout provides
 * one. The wheel can be hidden by setMessage and is shown again by a positive setProgress.
 */
package com.melriro.telematics.discount;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.StyleableRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.views.ProgressTextWheelView;

public class DiscountScoreView extends LinearLayout {
    protected ProgressTextWheelView progressWheel;
    private TextView outerText;
    private ImageView icon;
    private TextView centerText;

    private float centerTextSize;
    private float awardTextSize;

    public DiscountScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DiscountScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Dimensions are read as whole pixels and kept as floats for sizing text spans.
        centerTextSize = context.getResources().getDimensionPixelSize(DimenResources.progress_wheel_centre_text_size);
        awardTextSize = context.getResources().getDimensionPixelSize(DimenResources.award_earned_medium);
        inflater.inflate(LayoutRes.view_discount_score, this);
        progressWheel = (ProgressTextWheelView) findViewById(ViewIds.discount_score_progress_wheel_view);
        outerText = (TextView) findViewById(ViewIds.discount_score_tv_outer);
        icon = (ImageView) findViewById(ViewIds.icon);

        if (icon != null) {
            icon.setImageResource(DrawableResources.icon_discount_questionmark);
        }

        if (attrs != null) {
            // Read with the caller's defStyleAttr, so a theme style can supply the attributes;
            // recycle at the end returns the array after all reads.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DiscountScoreView, defStyleAttr, 0);
            String bt = a.getString(StyleableRes.DiscountScoreView_bottomText);
            final String helpMessage = a.getString(StyleableRes.DiscountScoreView_discountHelpMessage);
            if (bt != null && outerText != null) {
                // Only an exact match with the projected_discount string is swapped; any other
                // text is shown unchanged.
                if (bt.equals(getResources().getString(StringResourceIds.projected_discount)) &&
                        AppConfig.getInstance(context).isEstimatedDiscountEnabled()) {
                    outerText.setText(StringResourceIds.estimated_discount);
                } else {
                    outerText.setText(bt);
                }
            }
            // Visibility depends only on the config flag, so the icon can be visible without a
            // click handler when no help message is given.
            if (AppConfig.getInstance(getContext()).isDiscountHelpEnabled()) {
                icon.setVisibility(VISIBLE);
            } else {
                icon.setVisibility(GONE);
            }

            if (helpMessage != null && helpMessage.length() > 0) {
                if (icon != null) {
                    icon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            // The title is read from the label at click time, so it shows the
                            // label's current text, including the estimated_discount swap.
                            dialogBuilder.setTitle(outerText.getText());
                            dialogBuilder.setMessage(helpMessage);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setPositiveButton(StringResourceIds.projected_discount_ok, null);
                            AlertDialog dialog = dialogBuilder.create();
                            dialog.show();
                        }
                    });
                }
            }
            a.recycle();
        }

    }

    private void setPannableText(String text) {
        if (centerText != null) {
            Spannable spanText = new SpannableString(text);
            if (spanText.toString().length() > 1) {
                spanText.setSpan(new AbsoluteSizeSpan((int) centerTextSize), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan((int) awardTextSize), spanText.length() - 1, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            centerText.setText(spanText);
        }
    }

    public void setNoDataImageVisibility(int i) {
    }

    /**
     * Returns -1 when the layout has no wheel.
     */
    public float getProgress() {
        if (progressWheel != null) {
            return (float) progressWheel.getProgress();
        }
        return -1;
    }

    public void setMaximumProgress(float maximum) {
        if (progressWheel != null) {
            progressWheel.setMaximumProgress(maximum);
        }
    }

    public void setMessage(String message) {
        if (centerText != null) {
            centerText.setText(message);
            centerText.setVisibility(VISIBLE);
        }
        if (progressWheel != null) {
            // INVISIBLE keeps the wheel's layout space, so the view does not resize when progress
            // later reappears.
            progressWheel.setVisibility(INVISIBLE);
        }
    }

    public void setProgress(float progress) {
        if (progressWheel != null) {
            progressWheel.setProgress(progress);
            // After setMessage hides the wheel, setProgress(0.5f) makes it visible again, while
            // setProgress(0f) stores the value but leaves it hidden.
            if (progressWheel.getVisibility() != VISIBLE && progress > 0.0f) {
                progressWheel.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and applies it to the
     * wheel directly.
     */
    public void setProgressWheelVisibility(int i) {
        if (progressWheel != null) {
            progressWheel.setVisibility(i);
        }
    }

}
