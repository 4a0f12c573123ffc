/*
 * Holds named int identifiers, one per drawable name, so other code can refer to a drawable
 * through a constant instead of a literal number. Every field is public, static, final and of type
 * int, and the class has no methods or instance state, so no call order matters. Most fields are
 * compile-time constants given their value where declared; eighteen are declared blank and
 * assigned in the static initializer at the bottom. Read down the list, the names run
 * alphabetically and the values rise with them, with gaps where no field takes a number in
 * between.
 */
package com.melriro.telematics.drawables;

/**
 * Declared final so it cannot be subclassed; callers only read its static fields. For fields
 * initialized where declared, the compiler copies the literal into each calling class, so changing
 * one of those numbers here does not reach already compiled callers until they are rebuilt.
 */
public final class DrawableIds {
    /**
     * First and lowest value in the table; the entries from here through abc_vector_test take
     * consecutive numbers, 86 names from 0x7f08000f to 0x7f080064, so a new name placed inside
     * this run has no free number beside it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08000f;
    public static final int abc_action_bar_item_background_material = 0x7f080010;
    public static final int abc_btn_borderless_material = 0x7f080011;
    public static final int abc_btn_check_material = 0x7f080012;
    public static final int abc_btn_check_material_anim = 0x7f080013;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080014;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080015;
    public static final int abc_btn_colored_material = 0x7f080016;
    public static final int abc_btn_default_mtrl_shape = 0x7f080017;
    public static final int abc_btn_radio_material = 0x7f080018;
    public static final int abc_btn_radio_material_anim = 0x7f080019;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001a;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08001b;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001c;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001d;
    public static final int abc_cab_background_internal_bg = 0x7f08001e;
    public static final int abc_cab_background_top_material = 0x7f08001f;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080020;
    public static final int abc_control_background_material = 0x7f080021;
    public static final int abc_dialog_material_background = 0x7f080022;
    public static final int abc_edit_text_material = 0x7f080023;
    public static final int abc_ic_ab_back_material = 0x7f080024;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080025;
    public static final int abc_ic_clear_material = 0x7f080026;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080027;
    public static final int abc_ic_go_search_api_material = 0x7f080028;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080029;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08002a;
    public static final int abc_ic_menu_overflow_material = 0x7f08002b;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002c;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08002d;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08002e;
    public static final int abc_ic_search_api_material = 0x7f08002f;
    public static final int abc_ic_star_black_16dp = 0x7f080030;
    public static final int abc_ic_star_black_36dp = 0x7f080031;
    public static final int abc_ic_star_black_48dp = 0x7f080032;
    public static final int abc_ic_star_half_black_16dp = 0x7f080033;
    public static final int abc_ic_star_half_black_36dp = 0x7f080034;
    public static final int abc_ic_star_half_black_48dp = 0x7f080035;
    public static final int abc_ic_voice_search_api_material = 0x7f080036;
    public static final int abc_item_background_holo_dark = 0x7f080037;
    public static final int abc_item_background_holo_light = 0x7f080038;
    public static final int abc_list_divider_material = 0x7f080039;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08003a;
    public static final int abc_list_focused_holo = 0x7f08003b;
    public static final int abc_list_longpressed_holo = 0x7f08003c;
    public static final int abc_list_pressed_holo_dark = 0x7f08003d;
    public static final int abc_list_pressed_holo_light = 0x7f08003e;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08003f;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080040;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080041;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080042;
    public static final int abc_list_selector_holo_dark = 0x7f080043;
    public static final int abc_list_selector_holo_light = 0x7f080044;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080045;
    public static final int abc_popup_background_mtrl_mult = 0x7f080046;
    public static final int abc_ratingbar_indicator_material = 0x7f080047;
    public static final int abc_ratingbar_material = 0x7f080048;
    public static final int abc_ratingbar_small_material = 0x7f080049;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08004a;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08004b;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004c;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004d;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004e;
    public static final int abc_seekbar_thumb_material = 0x7f08004f;
    public static final int abc_seekbar_tick_mark_material = 0x7f080050;
    public static final int abc_seekbar_track_material = 0x7f080051;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080052;
    public static final int abc_spinner_textfield_background_material = 0x7f080053;
    public static final int abc_switch_thumb_material = 0x7f080054;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080055;
    public static final int abc_tab_indicator_material = 0x7f080056;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080057;
    public static final int abc_text_cursor_material = 0x7f080058;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080059;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08005a;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08005b;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08005c;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08005d;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f08005e;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080060;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080061;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080062;
    public static final int abc_textfield_search_material = 0x7f080063;
    public static final int abc_vector_test = 0x7f080064;
    /**
     * The consecutive run breaks here: abc_vector_test is 0x7f080064 and this entry is 0x7f080068,
     * so 0x7f080065 through 0x7f080067 are held by no field of this class.
     */
    public static final int amu_bubble_mask = 0x7f080068;
    public static final int amu_bubble_shadow = 0x7f080069;
    public static final int avd_hide_password = 0x7f08006b;
    public static final int avd_show_password = 0x7f08006c;
    public static final int badge_background_24dp = 0x7f08006f;
    public static final int badge_overlay_24dp = 0x7f080070;
    /**
     * Another gap: badge_overlay_24dp ends at 0x7f080070 and this group starts at 0x7f08007b,
     * leaving the ten numbers 0x7f080071 through 0x7f08007a without a name.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f08007b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08007c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08007d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08007e;
    public static final int btn_radio_off_mtrl = 0x7f08007f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080080;
    public static final int btn_radio_on_mtrl = 0x7f080081;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080082;
    /**
     * The nineteen common_ names that follow run without gaps from 0x7f0800b6 to 0x7f0800c8.
     */
    public static final int common_full_open_on_phone = 0x7f0800b6;
    public static final int common_google_signin_btn_icon_dark = 0x7f0800b7;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800b8;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800b9;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800ba;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0800bb;
    public static final int common_google_signin_btn_icon_light = 0x7f0800bc;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800bd;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800be;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800bf;
    public static final int common_google_signin_btn_text_dark = 0x7f0800c0;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800c1;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800c2;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800c3;
    public static final int common_google_signin_btn_text_disabled = 0x7f0800c4;
    public static final int common_google_signin_btn_text_light = 0x7f0800c5;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0800c6;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0800c7;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800c8;
    /**
     * A single entry at 0x7f0800ca between the run ending at 0x7f0800c8 and the design_ entries
     * starting at 0x7f0800d3; 0x7f0800c9 belongs to no field.
     */
    public static final int cpb_background = 0x7f0800ca;
    public static final int design_bottom_navigation_item_background = 0x7f0800d3;
    public static final int design_fab_background = 0x7f0800d4;
    public static final int design_ic_visibility = 0x7f0800d5;
    public static final int design_ic_visibility_off = 0x7f0800d6;
    public static final int design_password_eye = 0x7f0800d7;
    public static final int design_snackbar_background = 0x7f0800d8;
    public static final int googleg_disabled_color_18 = 0x7f0800e6;
    public static final int googleg_standard_color_18 = 0x7f0800e7;
    public static final int ic_action_notify_cancel = 0x7f0800eb;
    public static final int ic_arrow_down_24dp = 0x7f0800f2;
    /**
     * Blank final: declared without a value, so despite being static final it is not a constant
     * expression. The static block gives it 0x7f0800f3, between ic_arrow_down_24dp at 0x7f0800f2
     * and ic_beacon2_black_24dp at 0x7f0800fb, which keeps the ascending order. Unlike the fields
     * initialized where declared, its value cannot be used as a switch case label.
     */
    public static final int ic_arrow_drop_down_black_24dp;
    public static final int ic_arrow_drop_up_black_24dp;
    public static final int ic_beacon2_black_24dp = 0x7f0800fb;
    /**
     * Assigned 0x7f0800fe in the static block; callers read it from this class at run time, and
     * the first such read initializes the class if that has not yet happened.
     */
    public static final int ic_bluetooth_black_24dp;
    public static final int ic_car_bluetooth_884756_black_24dp = 0x7f080103;
    public static final int ic_car_usb_charger_1271002_black_24dp = 0x7f080104;
    public static final int ic_check_circle_black_24dp = 0x7f080109;
    public static final int ic_chevron_left_black_24dp = 0x7f08010a;
    public static final int ic_chevron_right_black_24dp = 0x7f08010c;
    public static final int ic_clock_black_24dp = 0x7f08010e;
    public static final int ic_devices_other_black_24dp;
    public static final int ic_error_outline_black_32dp = 0x7f080117;
    public static final int ic_headset_mic_black_24dp;
    public static final int ic_ims_12v_connector_black_24dp = 0x7f080130;
    public static final int ic_ims_12v_connector_solid_black_24dp = 0x7f080131;
    public static final int ic_ims_logo_red = 0x7f080133;
    public static final int ic_ims_logo_red_black = 0x7f080134;
    public static final int ic_ims_swirl_red_24dp = 0x7f080135;
    /**
     * ic_imsinput_error and ic_imsinput_ok receive 0x7f080136 and 0x7f080137 in the static block,
     * directly after ic_ims_swirl_red_24dp at 0x7f080135, so there is no spare number between them
     * for another name.
     */
    public static final int ic_imsinput_error;
    public static final int ic_imsinput_ok;
    public static final int ic_keyboard_black_24dp = 0x7f08013a;
    public static final int ic_mapbox_location_dot = 0x7f080140;
    public static final int ic_mtrl_checked_circle = 0x7f080141;
    public static final int ic_mtrl_chip_checked_black = 0x7f080142;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080143;
    public static final int ic_mtrl_chip_close_circle = 0x7f080144;
    public static final int ic_puck_509454_black_24dp = 0x7f08014f;
    public static final int ic_settings_bluetooth_black_24dp = 0x7f080159;
    public static final int ic_settings_input_hdmi_black_24dp = 0x7f08015a;
    /**
     * Java requires each blank static final to be assigned exactly once in a static initializer,
     * so deleting its assignment in the block below, or assigning it a second time, fails to
     * compile.
     */
    public static final int ic_speaker_black_24dp;
    public static final int ic_stat_notify_dfu = 0x7f080161;
    public static final int ic_tep_outline_black_24dp = 0x7f080162;
    public static final int ic_tep_solid_black_24dp = 0x7f080163;
    public static final int ic_trak_part_logo = 0x7f080164;
    public static final int ic_vconnector_black_24dp = 0x7f080166;
    public static final int ic_vconnector_front_black_24dp;
    public static final int ic_volume_down_black_24dp = 0x7f08016a;
    /**
     * Blank here and set to 0x7f08016c in the static block, one below ic_wedge_icon_white_24dp at
     * 0x7f08016d on the next line.
     */
    public static final int ic_wedge_icon_black_24dp;
    public static final int ic_wedge_icon_white_24dp = 0x7f08016d;
    public static final int ic_wifi_black_24dp = 0x7f08016f;
    public static final int ic_wifi_tethering_black_24dp = 0x7f080170;
    public static final int ic_wireless_2009418_black_24dp = 0x7f080171;
    public static final int ic_wireless_2468711_black_24dp;
    /**
     * The table jumps from 0x7f080172, assigned to the previous name in the static block, to
     * 0x7f0801e6 here, the widest gap in the class, with 115 numbers unused.
     */
    public static final int ims_map_toggle_map_black_24dp = 0x7f0801e6;
    public static final int ims_map_toggle_satellite_black_24dp = 0x7f0801e7;
    public static final int ims_marker_normal_black_24dp = 0x7f0801e8;
    public static final int ims_marker_round_black_24dp = 0x7f0801e9;
    public static final int ims_marker_thin_black_24dp = 0x7f0801ea;
    public static final int ims_marker_wide_black_24dp = 0x7f0801eb;
    public static final int imsmapdisplay_map_drawable = 0x7f0801ed;
    public static final int imsmapdisplay_satellite_drawable = 0x7f0801ee;
    /**
     * The material_ and mtrl_ names from here through mtrl_tabs_default_indicator take 19
     * consecutive numbers, 0x7f080206 to 0x7f080218.
     */
    public static final int material_cursor_drawable = 0x7f080206;
    public static final int material_ic_calendar_black_24dp = 0x7f080207;
    public static final int material_ic_clear_black_24dp = 0x7f080208;
    public static final int material_ic_edit_black_24dp = 0x7f080209;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08020a;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f08020b;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08020c;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08020d;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08020e;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08020f;
    public static final int mtrl_dialog_background = 0x7f080210;
    public static final int mtrl_dropdown_arrow = 0x7f080211;
    public static final int mtrl_ic_arrow_drop_down = 0x7f080212;
    public static final int mtrl_ic_arrow_drop_up = 0x7f080213;
    public static final int mtrl_ic_cancel = 0x7f080214;
    public static final int mtrl_ic_error = 0x7f080215;
    public static final int mtrl_popupmenu_background = 0x7f080216;
    public static final int mtrl_popupmenu_background_dark = 0x7f080217;
    public static final int mtrl_tabs_default_indicator = 0x7f080218;
    public static final int navigation_empty_icon = 0x7f08021a;
    public static final int notification_action_background = 0x7f08021f;
    public static final int notification_bg = 0x7f080220;
    public static final int notification_bg_low = 0x7f080221;
    public static final int notification_bg_low_normal = 0x7f080222;
    public static final int notification_bg_low_pressed = 0x7f080223;
    public static final int notification_bg_normal = 0x7f080224;
    public static final int notification_bg_normal_pressed = 0x7f080225;
    public static final int notification_icon_background = 0x7f080226;
    public static final int notification_template_icon_bg = 0x7f080228;
    public static final int notification_template_icon_low_bg = 0x7f080229;
    public static final int notification_tile_bg = 0x7f08022a;
    public static final int notify_panel_notification_icon_bg = 0x7f08022c;
    public static final int places_ic_clear = 0x7f08022f;
    public static final int places_ic_search = 0x7f080230;
    public static final int powered_by_google_dark = 0x7f080233;
    public static final int powered_by_google_light = 0x7f080234;
    public static final int preference_list_divider_material = 0x7f080235;
    /**
     * Last initialized field before the status_ group; those seven names get 0x7f080255 through
     * 0x7f08025c in the static block, skipping 0x7f080257, and test_custom_background resumes at
     * 0x7f08025e.
     */
    public static final int splash_bg = 0x7f080252;
    /**
     * Because the status_ fields are blank rather than initialized, callers see whatever the
     * static block assigns at run time, so a new value here reaches them without recompiling them,
     * unlike the literal fields above.
     */
    public static final int status_airplane;
    public static final int status_background;
    public static final int status_battery;
    public static final int status_bluetooth;
    public static final int status_googleplay;
    public static final int status_location;
    public static final int status_network;
    public static final int test_custom_background = 0x7f08025e;
    public static final int tooltip_frame_dark = 0x7f08025f;
    public static final int tooltip_frame_light = 0x7f080260;
    /**
     * Last and highest value in the class; every other field, including those set in the static
     * block, holds a smaller number.
     */
    public static final int wizard_screen_bar_background = 0x7f080271;

    // Assigned at class initialization, so these are not inlined as compile-time constants
    static {
        // Runs once, in textual order, when the class is initialized; no field is read inside the
        // block, so the order of these lines does not change any value. It holds one assignment
        // for each of the eighteen blank fields declared above, eleven ic_ names and seven status_
        // names.
        ic_arrow_drop_down_black_24dp = 0x7f0800f3;
        ic_arrow_drop_up_black_24dp = 0x7f0800f4;
        ic_bluetooth_black_24dp = 0x7f0800fe;
        ic_devices_other_black_24dp = 0x7f080113;
        ic_headset_mic_black_24dp = 0x7f08011c;
        ic_imsinput_error = 0x7f080136;
        ic_imsinput_ok = 0x7f080137;
        ic_speaker_black_24dp = 0x7f08015f;
        ic_vconnector_front_black_24dp = 0x7f080167;
        ic_wedge_icon_black_24dp = 0x7f08016c;
        ic_wireless_2468711_black_24dp = 0x7f080172;
        // The status_ values are assigned in the same order as their declarations, rising from
        // 0x7f080255.
        status_airplane = 0x7f080255;
        status_background = 0x7f080256;
        status_battery = 0x7f080258;
        status_bluetooth = 0x7f080259;
        status_googleplay = 0x7f08025a;
        status_location = 0x7f08025b;
        // Highest value set in this block, still below test_custom_background at 0x7f08025e, so
        // the block and the initialized fields together form one sequence that rises with the
        // names.
        status_network = 0x7f08025c;
    }
}
