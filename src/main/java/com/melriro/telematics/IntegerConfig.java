/*
 * Gathers integer resource ids under one class, so code can name them without R. Each field holds
 * the id from R.integer, not the number itself. The number is defined in the resource files and is
 * read at run time with Resources.getInteger(id), so it can differ by resource qualifier such as
 * locale or screen size.
 */
package com.melriro.telematics;

public final class IntegerConfig {
    /**
     * Each field is final and only copies its R.integer id. A new entry needs the integer resource
     * declared first, or the line will not compile.
     */
    public static final int abc_config_activityDefaultDur = R.integer.abc_config_activityDefaultDur;
    public static final int abc_config_activityShortDur = R.integer.abc_config_activityShortDur;
    public static final int activation_method = R.integer.activation_method;
    public static final int app_bar_elevation_anim_duration = R.integer.app_bar_elevation_anim_duration;
    public static final int bottom_sheet_slide_duration = R.integer.bottom_sheet_slide_duration;
    public static final int cancel_button_image_alpha = R.integer.cancel_button_image_alpha;
    public static final int config_analytics_app_usage_key = R.integer.config_analytics_app_usage_key;
    public static final int config_analytics_app_usage_key_tnb = R.integer.config_analytics_app_usage_key_tnb;
    /**
     * Both cutoffs are resource values, so they change in the resource files, not here.
     */
    public static final int config_maximumScoreForDashboardBadCard = R.integer.config_maximumScoreForDashboardBadCard;
    public static final int config_minimumScoreForDashboardGoodCard = R.integer.config_minimumScoreForDashboardGoodCard;
    public static final int config_tooltipAnimTime = R.integer.config_tooltipAnimTime;
    /**
     * The five default_ discount ids point to fallback values kept in resources. Changing a
     * default means editing the resource, not this class.
     */
    public static final int default_current_discount = R.integer.default_current_discount;
    public static final int default_max_discount = R.integer.default_max_discount;
    public static final int default_min_discount = R.integer.default_min_discount;
    public static final int default_projected_discount = R.integer.default_projected_discount;
    public static final int default_time_to_discount = R.integer.default_time_to_discount;
    public static final int design_snackbar_text_max_lines = R.integer.design_snackbar_text_max_lines;
    public static final int design_tab_indicator_anim_duration_ms = R.integer.design_tab_indicator_anim_duration_ms;
    public static final int guest_activation_method = R.integer.guest_activation_method;
    public static final int hide_password_duration = R.integer.hide_password_duration;
    public static final int mtrl_badge_max_character_count = R.integer.mtrl_badge_max_character_count;
    public static final int mtrl_btn_anim_delay_ms = R.integer.mtrl_btn_anim_delay_ms;
    public static final int mtrl_btn_anim_duration_ms = R.integer.mtrl_btn_anim_duration_ms;
    public static final int mtrl_calendar_header_orientation = R.integer.mtrl_calendar_header_orientation;
    public static final int mtrl_calendar_selection_text_lines = R.integer.mtrl_calendar_selection_text_lines;
    public static final int mtrl_calendar_year_selector_span = R.integer.mtrl_calendar_year_selector_span;
    public static final int mtrl_card_anim_delay_ms = R.integer.mtrl_card_anim_delay_ms;
    public static final int mtrl_card_anim_duration_ms = R.integer.mtrl_card_anim_duration_ms;
    public static final int mtrl_chip_anim_duration = R.integer.mtrl_chip_anim_duration;
    public static final int mtrl_tab_indicator_anim_duration_ms = R.integer.mtrl_tab_indicator_anim_duration_ms;
    public static final int overspeed_limit_km = R.integer.overspeed_limit_km;
    /**
     * The rate_app ids are two delays, counted in days as their names state, and a minimum score.
     */
    public static final int rate_app_first_prompt_delay_days = R.integer.rate_app_first_prompt_delay_days;
    public static final int rate_app_later_delay_days = R.integer.rate_app_later_delay_days;
    public static final int rate_app_minimum_score = R.integer.rate_app_minimum_score;
    /**
     * Like the rest, this is only an id. Read its value through Resources before using it as a
     * count.
     */
    public static final int request_page_limit = R.integer.request_page_limit;
    public static final int show_password_duration = R.integer.show_password_duration;
    public static final int show_splash_duration_millis = R.integer.show_splash_duration_millis;
    /**
     * Speed ids come in km and mph variants, and the id chosen fixes the unit of the number read.
     */
    public static final int speed_graph_max_y_km = R.integer.speed_graph_max_y_km;
    public static final int speed_graph_max_y_mph = R.integer.speed_graph_max_y_mph;
    public static final int speed_limit_km = R.integer.speed_limit_km;
    public static final int speed_limit_mph = R.integer.speed_limit_mph;
    /**
     * Comparing or adding any of these fields directly would use the id, not the configured
     * number.
     */
    public static final int status_bar_notification_info_maxnum = R.integer.status_bar_notification_info_maxnum;
}
