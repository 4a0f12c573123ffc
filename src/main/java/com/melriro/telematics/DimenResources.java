/*
 * Mirrors the R.dimen ids as int constants, each equal to the R.dimen field of the same name and
 * sorted by that name; getDimension gives the unrounded float where whole pixels would lose a
 * fraction.
 */
package com.melriro.telematics;

/**
 * Aliases of R.dimen ids. Read the size with getResources().getDimensionPixelSize(id).
 */
public final class DimenResources {
    public static final int award_earned_medium = R.dimen.award_earned_medium;
    /**
     * BaseFragment passes map_padding and then map_marker_padding to MapHelper.initMap when its
     * layout has a map frame, so changing either resource changes the map of every such screen.
     */
    public static final int map_marker_padding = R.dimen.map_marker_padding;
    public static final int map_padding = R.dimen.map_padding;
    public static final int medal_chart_icon_radius = R.dimen.medal_chart_icon_radius;
    public static final int progress_wheel_centre_text_secondary_size = R.dimen.progress_wheel_centre_text_secondary_size;
    public static final int progress_wheel_centre_text_size = R.dimen.progress_wheel_centre_text_size;
    public static final int score_bar_font_size = R.dimen.score_bar_font_size;
    public static final int score_wheel_big_stroke_size = R.dimen.score_wheel_big_stroke_size;
    public static final int score_wheel_font_size = R.dimen.score_wheel_font_size;
    public static final int score_wheel_stroke_padding = R.dimen.score_wheel_stroke_padding;
    public static final int score_wheel_stroke_size = R.dimen.score_wheel_stroke_size;
    public static final int snooze_button_margin_start_end = R.dimen.snooze_button_margin_start_end;
    public static final int snooze_button_padding = R.dimen.snooze_button_padding;
}
