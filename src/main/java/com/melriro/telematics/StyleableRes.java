package com.melriro.telematics;

/**
 * Aliases of R.styleable: the attribute arrays of the custom views, for obtainStyledAttributes, and the index of each attribute in its array.
 */
public final class StyleableRes {
    public static final int[] ArcView = R.styleable.ArcView;
    public static final int ArcView_arcColor = R.styleable.ArcView_arcColor;
    public static final int ArcView_arcEndAngle = R.styleable.ArcView_arcEndAngle;
    public static final int ArcView_arcRoundEdges = R.styleable.ArcView_arcRoundEdges;
    public static final int ArcView_arcStartAngle = R.styleable.ArcView_arcStartAngle;
    public static final int[] DiscountScoreView = R.styleable.DiscountScoreView;
    public static final int DiscountScoreView_bottomText = R.styleable.DiscountScoreView_bottomText;
    public static final int DiscountScoreView_discountHelpMessage = R.styleable.DiscountScoreView_discountHelpMessage;
    public static final int[] EditAvatarImageView = R.styleable.EditAvatarImageView;
    public static final int EditAvatarImageView_lineColor = R.styleable.EditAvatarImageView_lineColor;
    public static final int EditAvatarImageView_text = R.styleable.EditAvatarImageView_text;
    public static final int EditAvatarImageView_textColor = R.styleable.EditAvatarImageView_textColor;
    public static final int[] ImsSearchView = R.styleable.ImsSearchView;
    public static final int ImsSearchView_hint = R.styleable.ImsSearchView_hint;
    public static final int[] ImsSpinner = R.styleable.ImsSpinner;
    public static final int ImsSpinner_label = R.styleable.ImsSpinner_label;
    public static final int ImsSpinner_underline = R.styleable.ImsSpinner_underline;
    public static final int[] ImsWebView = R.styleable.ImsWebView;
    public static final int ImsWebView_imsIsBackEnabled = R.styleable.ImsWebView_imsIsBackEnabled;
    public static final int ImsWebView_imsProgressBarStyle = R.styleable.ImsWebView_imsProgressBarStyle;
    public static final int ImsWebView_imsUseEmailApp = R.styleable.ImsWebView_imsUseEmailApp;
    public static final int ImsWebView_imsUseExternalBrowser = R.styleable.ImsWebView_imsUseExternalBrowser;
    public static final int ImsWebView_imsUsePhoneApp = R.styleable.ImsWebView_imsUsePhoneApp;
    public static final int[] ProgressTextWheelView = R.styleable.ProgressTextWheelView;
    public static final int ProgressTextWheelView_primaryTextSize = R.styleable.ProgressTextWheelView_primaryTextSize;
    public static final int ProgressTextWheelView_secondaryTextSize = R.styleable.ProgressTextWheelView_secondaryTextSize;
    public static final int[] ProgressWheelView = R.styleable.ProgressWheelView;
    public static final int ProgressWheelView_backgroundArcColor = R.styleable.ProgressWheelView_backgroundArcColor;
    public static final int ProgressWheelView_backgroundArcWidth = R.styleable.ProgressWheelView_backgroundArcWidth;
    public static final int ProgressWheelView_endAngle = R.styleable.ProgressWheelView_endAngle;
    public static final int ProgressWheelView_max = R.styleable.ProgressWheelView_max;
    public static final int ProgressWheelView_progressArcColor = R.styleable.ProgressWheelView_progressArcColor;
    public static final int ProgressWheelView_progressArcWidth = R.styleable.ProgressWheelView_progressArcWidth;
    public static final int ProgressWheelView_progressValue = R.styleable.ProgressWheelView_progressValue;
    public static final int ProgressWheelView_rotation = R.styleable.ProgressWheelView_rotation;
    public static final int ProgressWheelView_startAngle = R.styleable.ProgressWheelView_startAngle;
    public static final int[] ScoreWheel = R.styleable.ScoreWheel;
    public static final int ScoreWheel_android_textColor = R.styleable.ScoreWheel_android_textColor;
    public static final int ScoreWheel_fontSize = R.styleable.ScoreWheel_fontSize;
    public static final int ScoreWheel_maxScore = R.styleable.ScoreWheel_maxScore;
    public static final int ScoreWheel_minScore = R.styleable.ScoreWheel_minScore;
    public static final int ScoreWheel_score = R.styleable.ScoreWheel_score;
    public static final int ScoreWheel_scoreBackgroundColor = R.styleable.ScoreWheel_scoreBackgroundColor;
    public static final int ScoreWheel_scoreFilledRingColor = R.styleable.ScoreWheel_scoreFilledRingColor;
    public static final int ScoreWheel_scoreShowText = R.styleable.ScoreWheel_scoreShowText;
    public static final int ScoreWheel_scoreUnfilledRingColor = R.styleable.ScoreWheel_scoreUnfilledRingColor;
    public static final int ScoreWheel_strokePadding = R.styleable.ScoreWheel_strokePadding;
    public static final int ScoreWheel_strokeSize = R.styleable.ScoreWheel_strokeSize;
}
