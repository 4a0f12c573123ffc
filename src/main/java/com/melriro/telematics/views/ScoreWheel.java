/*
 * Custom view that draws a circular ring with a centered number, filling the ring clockwise from
 * the top in proportion to a score out of a maximum. Colors, font size, stroke size, padding and
 * score limits come from XML attributes, or from code defaults, when the view is created. Setting
 * the drawn score refreshes the drawable state, which rebuilds the paints and invalidates the
 * view. onSizeChanged computes the ring bounds and text position that onDraw uses. The view is
 * also checkable, so the checked state can change the unfilled ring color through its color state
 * list.
 */
package com.melriro.telematics.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Checkable;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.StyleableRes;

import java.text.NumberFormat;
import java.util.Locale;

public class ScoreWheel extends View implements Checkable {

  // Used to track checkable state
  private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

  // Animators
  private ObjectAnimator scoreAnimator;

  /**
   * Degrees of the filled arc, derived from drawnScore and maxScore in setDrawnScore.
   */
  private float sweepAngle;

  // Score attributes
  private boolean checked;
  /**
   * Value currently shown, which can lag behind score while the animator runs; score is the
   * target.
   */
  private int drawnScore;
  private int maxScore;
  private int minScore;
  private int score;

  //Drawing
  private Context context;

  /**
   * Text anchor: textX is the horizontal center and textY is the top of the text box, both set in
   * onSizeChanged.
   */
  private float textX;
  private float textY;

  private float fontSize;

  protected Rect drawingRect;                            //Rectangle of total drawing bounds.

  protected ColorStateList backgroundColor;            //Background color of the scroll wheel. Can be null.

  protected int filledRingColor;                       //Color of the filled part of the ring. Optional.
  protected Paint filledPaint;                         //The paint used to draw the filled part of the ring.

  protected int textColor;                             //The text color of the score number at the center of the ring.
  protected Paint textPaint;                           //The paint used to draw the text at the center of the ring.

  protected ColorStateList unfilledRingColor;          //Color of the unfilled part of the ring.
  protected Paint unfilledPaint;                       //The paint used to draw the unfilled part of the ring.

  protected Rect ringBounds;                           //Rectangle of bounds used to draw the ring (and filled part).
  private String scoreText = null;              //The text to draw as the score.
  private boolean showText = true;

  protected float strokePadding = 16;                  //The padding around the ring that defines the ring bounds.
  /**
   * Ring line width in pixels. When no attributes are given, these field defaults of 7 and 16 stay
   * in effect; otherwise readAttributes replaces them.
   */
  protected float strokeSize = 7;

  private float textWidth;

  public ScoreWheel(Context context) {
    super(context);

    readAttributes(context, null);
    init();
  }

  public ScoreWheel(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);
    init();
  }

  public ScoreWheel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    readAttributes(context, attrs);
    init();
  }

  /**
   * Looks up an optional string resource by name at runtime, where an identifier of 0 means it
   * does not exist. The named asset font is loaded except in the layout editor. Any failure is
   * logged and the default typeface is kept.
   */
  private void loadCustomTypeface(Context context) {
    int customTypefaceId = getResources().getIdentifier("config_customTypeface", "string", context.getPackageName());
    if (customTypefaceId != 0 && !isInEditMode()) {
      try {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), getResources().getString(customTypefaceId));
        textPaint.setTypeface(typeface);
      } catch (Exception e) {
        Log.w(AvatarImageView.class.getSimpleName(), "could not apply custom font", e);
      }
    } else {
      Log.v(AvatarImageView.class.getSimpleName(), "No custom typeface defined; using defaults.");
    }
  }

  private void setupAnimator() {
    // The property name makes the animator call setDrawnScore with values from 0 up to the current
    // score, so score must be set before this runs.
    scoreAnimator = ObjectAnimator
      .ofInt(this, "drawnScore", 0, score);
    scoreAnimator.setInterpolator(new BounceInterpolator());
    scoreAnimator.setDuration(2000);
  }

  /**
   * Rebuilt on every drawable state change, so the unfilled color follows the current state and a
   * color stored by setFilledRingColor takes effect at that point.
   */
  private void initPaints() {
    // Text Paint
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setColor(textColor);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(fontSize);

    // Load the font
    loadCustomTypeface(context);

    // Unfilled Ring Paint
    unfilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Picks the color that matches the current states, such as checked; 0, meaning transparent, is
    // used when no state matches.
    int unfilledColor  = unfilledRingColor.getColorForState(getDrawableState(), 0);
    unfilledPaint.setColor(unfilledColor);
    unfilledPaint.setStyle(Paint.Style.STROKE);
    unfilledPaint.setStrokeWidth(strokeSize);

    // Filled Ring Paint
    filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    filledPaint.setColor(filledRingColor);
    filledPaint.setStyle(Paint.Style.STROKE);
    filledPaint.setStrokeWidth(strokeSize);
    // Round caps give the filled arc rounded ends; the unfilled ring needs none because it is a
    // full circle.
    filledPaint.setStrokeCap(Paint.Cap.ROUND);
  }

  /**
   * Returns a dimension resource id, not a size. It gives the big stroke resource when the style
   * attribute names the big overall style, and the normal one otherwise. It requires non-null
   * attrs.
   */
  private int resolveStrokeSize(AttributeSet attrs) {
    int RESOURCE_ID = DimenResources.score_wheel_stroke_size;
    String style = attrs.getAttributeValue(null, "style");
    if (style != null && style.contains("Widget.ScoreWheel.Overall.Big")) {
      RESOURCE_ID = DimenResources.score_wheel_big_stroke_size;
    }
    return RESOURCE_ID;
  }

  /**
   * The paints must exist before updateRingBounds runs, because it reads the stroke width from
   * filledPaint.
   */
  private void init() {
    drawnScore = 0;
    initPaints();
    updateRingBounds();
  }

  /**
   * Insets the view's drawing rectangle on every side by half the stroke plus the padding, so the
   * stroke stays inside the view. For a 200 by 200 view with stroke 8 and padding 16, the ring
   * spans 20 to 180 on both axes.
   */
  private void updateRingBounds() {
    drawingRect = new Rect();
    getDrawingRect(drawingRect);

    int left   = (int)(drawingRect.left + filledPaint.getStrokeWidth()/2) + (int)strokePadding;
    int right  = (int)(drawingRect.right - filledPaint.getStrokeWidth() / 2) - (int)strokePadding;
    int top    = (int)(drawingRect.top + filledPaint.getStrokeWidth()/2) + (int)strokePadding;
    int bottom = (int)(drawingRect.bottom - filledPaint.getStrokeWidth()/2) - (int)strokePadding;

    ringBounds = new Rect(left, top, right, bottom);
    int circleSize = Math.max(drawingRect.height(), drawingRect.width())/2;
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Every state change, including those triggered by setDrawnScore, recreates the paints and
    // then requests a redraw.
    initPaints();
    invalidate();
  }

  /**
   * Must run before init, since initPaints reads the colors and sizes stored here. Without
   * attributes, code defaults are used for everything except stroke size and padding.
   */
  protected void readAttributes(Context context, AttributeSet attrs) {
    this.context = context;

    checked = false;
    if (attrs != null) {
      // Recycled in the finally block so the typed array is returned even if a read throws.
      TypedArray a = context.getTheme()
        .obtainStyledAttributes(attrs, StyleableRes.ScoreWheel, 0, 0);
      try {
        showText = a.getBoolean(StyleableRes.ScoreWheel_scoreShowText, true);
        backgroundColor = a.getColorStateList(StyleableRes.ScoreWheel_scoreBackgroundColor);
        filledRingColor = a.getColor(StyleableRes.ScoreWheel_scoreFilledRingColor, getResources()
          .getColor(ColorRes.primary_action));
        unfilledRingColor = a.getColorStateList(StyleableRes.ScoreWheel_scoreUnfilledRingColor);

        textColor = a.getColor(StyleableRes.ScoreWheel_android_textColor, Color.WHITE);
        fontSize = a.getDimension(StyleableRes.ScoreWheel_fontSize, 0);
        // Fall back to the default font dimension when none is given
        Resources res = getResources();
        // A fontSize of 0 is taken to mean the attribute was absent, so an explicit 0 also gets
        // the default resource.
        if (fontSize == 0) {
          fontSize = res.getDimension(DimenResources.score_wheel_font_size);
        }

        int RESOURCE_ID = resolveStrokeSize(attrs);
        strokeSize = a.getDimension(StyleableRes.ScoreWheel_strokeSize, res.getDimension(RESOURCE_ID));
        strokePadding = a.getDimension(StyleableRes.ScoreWheel_strokePadding, res.getDimension(DimenResources.score_wheel_stroke_padding));

        score = a.getInt(StyleableRes.ScoreWheel_score, 0);
        maxScore = a.getInt(StyleableRes.ScoreWheel_maxScore, 100);
        minScore = a.getInt(StyleableRes.ScoreWheel_minScore, 0);
      } finally {
        a.recycle();
      }
    } else {
      showText = true;
      backgroundColor = ColorStateList.valueOf(Color.BLACK);
      filledRingColor = getResources().getColor(ColorRes.primary_action);
      score = 0;
      maxScore = 100;
      minScore = 0;
      textColor = Color.WHITE;
      fontSize = getResources().getDimension(DimenResources.score_wheel_font_size);
    }

    // Provide a fallback to avoid barfing
    if (unfilledRingColor == null) {
      unfilledRingColor = ColorStateList.valueOf(Color.BLACK);
    }
  }

  /**
   * Ids of 0 or less are ignored. The new color is only stored; it reaches filledPaint the next
   * time the paints are rebuilt on a drawable state change.
   */
  public void setFilledRingColor(Context context, int filledRingColorId) {
    if (filledRingColorId > 0) {
      filledRingColor = context.getResources().getColor(filledRingColorId);
    }
  }


  public int getMaxScore() {
    return maxScore;
  }

  public int getMinScore() {
    return minScore;
  }

  public int getScore() {
    return score;
  }

  public int getDrawnScore() {
    return drawnScore;
  }

  /**
   * Formats the number with the default locale's grouping and computes the sweep with integer
   * math: drawnScore 75 with maxScore 100 gives 75 * 360 / 100 = 270 degrees. The redraw comes
   * through refreshDrawableState, which leads to drawableStateChanged.
   */
  @SuppressWarnings("UnusedDeclaration") //Need to keep setter in since it is used by the animator, but don't want to generate a warning.
  public void setDrawnScore(int drawnScore) {
    this.drawnScore = drawnScore;

    this.scoreText = NumberFormat.getInstance(Locale.getDefault()).format(drawnScore);
    this.sweepAngle = (drawnScore * 360) / maxScore;
    refreshDrawableState();
  }

  /**
   * Builds a fresh animator on each call, running from 0 to the current score over 2000 ms with a
   * bounce; the caller must start it.
   */
  public ObjectAnimator getObjectAnimator() {
    setupAnimator();
    return scoreAnimator;
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  }

  /**
   * The suggested minimum sizes come from the width of the score text measured in onSizeChanged,
   * so they are 0 until the first size change. The width is twice that value.
   */
  @Override
  protected int getSuggestedMinimumHeight() {
    int min = (int)textWidth;
    return min;
  }

  @Override
  protected int getSuggestedMinimumWidth() {
    int min = (int)textWidth*2;
    return min;
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Reserves one extra slot so the checked state can be merged into the state array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Both arcs start at -90 degrees, the top, and run clockwise. The full unfilled ring is drawn
    // first so the filled arc paints over it.
    canvas.drawArc(new RectF(ringBounds), -90, 360, false, unfilledPaint);
    canvas.drawArc(new RectF(ringBounds), -90, sweepAngle, false, filledPaint);

    // draw text only if allowed
    if (showText && scoreText != null) {
      // Subtracting the ascent, which is negative, moves the baseline down from the top of the
      // text box, so the text is centered vertically.
      canvas.drawText(scoreText, textX, textY - textPaint.ascent(), textPaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int old_w, int old_h) {
    updateRingBounds();

    // Example: a 200 pixel tall view with ascent -30 and descent 10 gives a 40 pixel text height,
    // so textY = 100 - 20 = 80 and the baseline sits at 110.
    float textHeight = textPaint.descent() - textPaint.ascent();
    textY = (drawingRect.height() / 2) - (textHeight / 2);
    textX = drawingRect.width() / 2.0F;
    // Measures the target score, not the drawn one, so the suggested minimum sizes follow score as
    // it was at the last size change.
    textWidth = textPaint.measureText(String.valueOf(score));
  }

  @Override
  public boolean performClick() {
    // Toggles before the superclass call so click listeners see the new checked state.
    toggle();
    return super.performClick();
  }

  @Override
  public void setChecked(boolean value) {
    // Only a real change refreshes the drawable state, which avoids needless paint rebuilds.
    if (checked != value) {
      checked = value;
      refreshDrawableState();
    }
  }

  /**
   * Not applied until the next setDrawnScore, since the sweep angle is computed only there.
   */
  @SuppressWarnings("UnusedDeclaration")
  public void setMaxScore(int maxScore) {
    this.maxScore = maxScore;
  }

  /**
   * Stored only; the drawing code shown never reads it.
   */
  @SuppressWarnings("UnusedDeclaration")
  public void setMinScore(int minScore) {
    this.minScore = minScore;
  }

  /**
   * Jumps straight to the value without animation; use getObjectAnimator to animate up from 0.
   */
  public void setScore(int newValue) {
    score = newValue;
    setDrawnScore(score);
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }
}
