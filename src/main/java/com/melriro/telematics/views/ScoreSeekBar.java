/*
 * Shows a score as a non-interactive seek bar. The bar is drawn barHeight tall at the top, and
 * near the bottom edge the score text follows the progress position while 0 and the maximum label
 * the ends. Attributes supply colors, sizes, the maximum and the starting score. layoutLabels
 * places the three labels and hides any end label the score would overlap. The constructors must
 * create the labels, then read the attributes, then build the paints, since each step uses what
 * the step before set.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.StyleableRes;

public class ScoreSeekBar extends SeekBar {

    private ScoreLabel scoreLabel;
    private ScoreLabel minLabel;
    private ScoreLabel maxLabel;

    protected Paint scorePaint;
    protected Paint scaleTextPaint;
    protected int scoreTextColor;
    protected int scaleTextColor;
    protected int textPadding;

    private float density;
    private int barHeight;
    /**
     * Whether the min and max labels may be drawn at all; the score is drawn regardless.
     */
    private boolean showScale = true;
    /**
     * Text baseline shared by all three labels, set by layoutLabels to the height minus
     * textPadding.
     */
    private int textY;
    /**
     * Set on each layout; true when the score leaves room for that end label.
     */
    private boolean showMinLabel = true;
    private boolean showMaxLabel = true;

    @SuppressWarnings({"UnusedDeclaration"})
    public ScoreSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        createLabels();
        readAttributes(context, attrs);
        initPaints();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public ScoreSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createLabels();
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        Resources resources = getContext().getResources();
        // disable touch processing
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setColor(scoreTextColor);
        scorePaint.setAntiAlias(true);
        scorePaint.setTextSize(resources.getDimension(DimenResources.score_bar_font_size));

        scaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        scaleTextPaint.setTextAlign(Paint.Align.CENTER);
        scaleTextPaint.setColor(scaleTextColor);
        scaleTextPaint.setAntiAlias(true);
        scaleTextPaint.setTextSize(resources.getDimension(DimenResources.score_bar_font_size));

        // Keeps a score set from the attributes; only when none was read does the label start at
        // "0".
        if (scoreLabel.text == null) {
            scoreLabel.text = String.valueOf(0);
        }
        minLabel.text = String.valueOf(0);
        // Read after readAttributes may have called setMax, so it shows the maximum from the
        // attributes.
        maxLabel.text = String.valueOf(getMax());
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        this.density = density;
        showScale = true;
        textPadding = (int)(5*density);
        barHeight = (int)(16*density);
        scaleTextColor = getResources().getColor(ColorRes.primary_textColor);
        scoreTextColor = Color.WHITE;


        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.ScoreSeekBar, 0, 0);
            try {
                showScale = a.getBoolean(StyleableRes.ScoreSeekBar_scoreSeekBarShowScoreScale, showScale);
                textPadding = (int)a.getDimension(StyleableRes.ScoreSeekBar_scoreSeekBarTextPadding,textPadding);
                barHeight = (int)a.getDimension(StyleableRes.ScoreSeekBar_scoreSeekBarProgressBarHeight,barHeight);
                scaleTextColor = a.getColor(StyleableRes.ScoreSeekBar_scoreSeekBarMinMaxTextColor,scaleTextColor);
                scoreTextColor = a.getColor(StyleableRes.ScoreSeekBar_scoreSeekBarTextColor,scoreTextColor);
                // The maximum is set before the score, so setProgress is clamped to the new
                // maximum rather than the old one.
                setMax(a.getInteger(StyleableRes.ScoreSeekBar_scoreSeekBarMaxScore,getMax()));
                int score = a.getInteger(StyleableRes.ScoreSeekBar_scoreSeekBarScore,getProgress());
                scoreLabel.text = String.valueOf(score);
                setProgress(score);
            } catch (Resources.NotFoundException e) {
                Log.e("ScoreSeekBar", "couldn't parse attributes", e);
            } finally {
                a.recycle();
            }
        }
    }

    private void createLabels() {
        this.scoreLabel = new ScoreLabel();
        this.minLabel = new ScoreLabel();
        this.maxLabel = new ScoreLabel();
    }

    protected void layoutLabels(int width, int height) {
        // The progress drawable spans the full width but only barHeight pixels from the top.
        getProgressDrawable().setBounds(0, 0, width, barHeight);
        textY = (int)height - textPadding;

        double progressRatio = (double)getProgress() / (double)getMax();
        // Example: a width of 300 with progress 50 of 100 gives scoreX 150, and the score text is
        // centered on that x.
        float scoreX = (float)((int)(getWidth() * progressRatio));

        float scoreWidth = scorePaint.measureText(scoreLabel.text);
        float minLabelWidth = scorePaint.measureText(minLabel.text);
        float maxLabelWidth = scorePaint.measureText(maxLabel.text);

        minLabel.x = minLabelWidth / 2f;
        maxLabel.x = width - (maxLabelWidth / 2f);
        float rightToMin = width - maxLabelWidth;
        scoreLabel.x = scoreX;
        // Example: a score "5" and a min label "0", each 10 pixels wide, give minLabel.x 5. At
        // scoreX 12, 12 - 10 is not above 5, so the min label hides; since 12 - 5 is above 0, the
        // score stays at 12.
        if (scoreX - scoreWidth > minLabel.x) {
            showMinLabel = true;
        } else {
            showMinLabel = false;
            // can the score be shown left of the progress position?
            if (scoreX - (scoreWidth / 2f) > 0f) {
                scoreLabel.x = scoreX;
            } else {
                // clamp to the left edge
                scoreLabel.x = scoreWidth / 2f;
            }
        }

        // The max label stays only while the score's right edge is left of the max label's left
        // edge. Otherwise the score is clamped so its right edge is at most the width.
        if (scoreLabel.x + (scoreWidth / 2f) < rightToMin) {
            showMaxLabel = true;
        } else {
            showMaxLabel = false;
            // can the score be shown right of the progress position?
            if (scoreLabel.x + (scoreWidth / 2f) < width) {
                // yes
            } else {
                // no, clamp to the right edge
                scoreLabel.x = width - (scoreWidth / 2f);
            }
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.drawText(scoreLabel.text, scoreLabel.x, textY, scorePaint);
        if (showScale) {
            if (showMaxLabel) {
                canvas.drawText(maxLabel.text, maxLabel.x, textY, scaleTextPaint);
            }
            if (showMinLabel) {
                canvas.drawText(minLabel.text, minLabel.x, textY, scaleTextPaint);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Label positions depend on the size, so they are recomputed whenever it changes.
        layoutLabels(w, h);
    }

    public void setScore(int score) {
        // The text and progress are set before layout so the position is computed from the new
        // score.
        this.scoreLabel.text = String.valueOf(score);
        setProgress(score);
        layoutLabels(getWidth(), getHeight());
    }

    /**
     * Text and horizontal center of one label, in view pixels, drawn with Align.CENTER.
     */
    public class ScoreLabel {
        public String text;
        public float x;
    }
}
