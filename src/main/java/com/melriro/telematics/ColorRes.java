/*
 * Mirrors the R.color ids as int constants, one per colour resource, each equal to the R.color
 * field of the same name and sorted by that name.
 */
package com.melriro.telematics;

/**
 * Aliases of R.color ids. Read the colour with ContextCompat.getColor or getResources().getColor(id).
 */
public final class ColorRes {
    /**
     * Each value is a resource id, not an ARGB colour: passing it straight to setBackgroundColor
     * or setTextColor paints the id's bits as a colour, so it has to be resolved through Resources
     * or ContextCompat first.
     */
    public static final int acceleration = R.color.acceleration;
    public static final int alert_yellow = R.color.alert_yellow;
    public static final int avatar_icon_tint = R.color.avatar_icon_tint;
    public static final int braking = R.color.braking;
    public static final int calendar_icon_color = R.color.calendar_icon_color;
    public static final int card_text_color = R.color.card_text_color;
    public static final int chart_colors_grid_line = R.color.chart_colors_grid_line;
    public static final int chart_daily_score_average_line_color = R.color.chart_daily_score_average_line_color;
    public static final int chart_fill_color = R.color.chart_fill_color;
    public static final int chart_line_color = R.color.chart_line_color;
    public static final int chart_yearly_medal_line_color = R.color.chart_yearly_medal_line_color;
    public static final int color_reconstruct = R.color.color_reconstruct;
    public static final int cornering = R.color.cornering;
    public static final int distracted_driving = R.color.distracted_driving;
    public static final int filter_header = R.color.filter_header;
    public static final int line = R.color.line;
    public static final int notification_color = R.color.notification_color;
    public static final int payd = R.color.payd;
    public static final int permissions_green = R.color.permissions_green;
    public static final int permissions_red = R.color.permissions_red;
    public static final int primary_action = R.color.primary_action;
    public static final int primary_action_text_color = R.color.primary_action_text_color;
    public static final int primary_background = R.color.primary_background;
    public static final int primary_brand = R.color.primary_brand;
    public static final int primary_textColor = R.color.primary_textColor;
    public static final int score_wheel_unfilled_color = R.color.score_wheel_unfilled_color;
    public static final int secondary_background = R.color.secondary_background;
    public static final int secondary_text = R.color.secondary_text;
    public static final int speed_chart_limit_line_color = R.color.speed_chart_limit_line_color;
    public static final int speeding = R.color.speeding;
    public static final int text_view_bg_green = R.color.text_view_bg_green;
    public static final int text_view_bg_red = R.color.text_view_bg_red;
    public static final int toolbar_text_color = R.color.toolbar_text_color;
    public static final int trip_line = R.color.trip_line;
    public static final int urgent_tag_color = R.color.urgent_tag_color;
    /**
     * Resource ids are assigned when the app is built and can differ from one build to the next,
     * so one of these numbers kept outside the running app, in preferences or a database, can
     * point at another colour or at none after an update.
     */
    public static final int warning_line_color = R.color.warning_line_color;
}
