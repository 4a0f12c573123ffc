/*
 * Maps drawable names to fixed int identifiers, one public static final int per name. The only
 * code besides the field declarations is a static initializer that sets one field. Callers read
 * the fields by name and pass the numbers on; nothing here checks or looks them up. All but one
 * field are compile-time constants, so javac copies their values into each class that reads them,
 * and a changed value reaches those classes only once they are recompiled. Down the file the
 * values rise in the same order as the names sort by character code, from 2131230735 to
 * 2131231346, with gaps.
 */
package com.melriro.telematics.drawable;

/**
 * Declared final, so it cannot be subclassed. It holds no instance state, so every use is a plain
 * static field read and creating an instance gains nothing.
 */
public final class DrawableResources {
  /**
   * First and smallest value, 2131230735; each later field holds a larger number than the one
   * declared above it. The abc_ entries run without a gap from here through abc_vector_test at
   * 2131230820, which is 86 values for 86 names (2131230820 minus 2131230735 is 85, plus one).
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230735;

  public static final int abc_action_bar_item_background_material = 2131230736;

  public static final int abc_btn_borderless_material = 2131230737;

  public static final int abc_btn_check_material = 2131230738;

  public static final int abc_btn_check_material_anim = 2131230739;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230740;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230741;

  public static final int abc_btn_colored_material = 2131230742;

  public static final int abc_btn_default_mtrl_shape = 2131230743;

  public static final int abc_btn_radio_material = 2131230744;

  public static final int abc_btn_radio_material_anim = 2131230745;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230746;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230747;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230748;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230749;

  public static final int abc_cab_background_internal_bg = 2131230750;

  public static final int abc_cab_background_top_material = 2131230751;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230752;

  public static final int abc_control_background_material = 2131230753;

  public static final int abc_dialog_material_background = 2131230754;

  public static final int abc_edit_text_material = 2131230755;

  public static final int abc_ic_ab_back_material = 2131230756;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230757;

  public static final int abc_ic_clear_material = 2131230758;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230759;

  public static final int abc_ic_go_search_api_material = 2131230760;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230761;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230762;

  public static final int abc_ic_menu_overflow_material = 2131230763;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230764;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230765;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230766;

  public static final int abc_ic_search_api_material = 2131230767;

  public static final int abc_ic_star_black_16dp = 2131230768;

  public static final int abc_ic_star_black_36dp = 2131230769;

  public static final int abc_ic_star_black_48dp = 2131230770;

  public static final int abc_ic_star_half_black_16dp = 2131230771;

  public static final int abc_ic_star_half_black_36dp = 2131230772;

  public static final int abc_ic_star_half_black_48dp = 2131230773;

  public static final int abc_ic_voice_search_api_material = 2131230774;

  public static final int abc_item_background_holo_dark = 2131230775;

  public static final int abc_item_background_holo_light = 2131230776;

  public static final int abc_list_divider_material = 2131230777;

  public static final int abc_list_divider_mtrl_alpha = 2131230778;

  public static final int abc_list_focused_holo = 2131230779;

  public static final int abc_list_longpressed_holo = 2131230780;

  public static final int abc_list_pressed_holo_dark = 2131230781;

  public static final int abc_list_pressed_holo_light = 2131230782;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230783;

  public static final int abc_list_selector_background_transition_holo_light = 2131230784;

  public static final int abc_list_selector_disabled_holo_dark = 2131230785;

  public static final int abc_list_selector_disabled_holo_light = 2131230786;

  public static final int abc_list_selector_holo_dark = 2131230787;

  public static final int abc_list_selector_holo_light = 2131230788;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230789;

  public static final int abc_popup_background_mtrl_mult = 2131230790;

  public static final int abc_ratingbar_indicator_material = 2131230791;

  public static final int abc_ratingbar_material = 2131230792;

  public static final int abc_ratingbar_small_material = 2131230793;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230794;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230795;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230796;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230797;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230798;

  public static final int abc_seekbar_thumb_material = 2131230799;

  public static final int abc_seekbar_tick_mark_material = 2131230800;

  public static final int abc_seekbar_track_material = 2131230801;

  public static final int abc_spinner_mtrl_am_alpha = 2131230802;

  public static final int abc_spinner_textfield_background_material = 2131230803;

  public static final int abc_switch_thumb_material = 2131230804;

  public static final int abc_switch_track_mtrl_alpha = 2131230805;

  public static final int abc_tab_indicator_material = 2131230806;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230807;

  public static final int abc_text_cursor_material = 2131230808;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230809;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230810;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230811;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230812;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230813;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230814;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230815;

  public static final int abc_textfield_default_mtrl_alpha = 2131230816;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230817;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230818;

  public static final int abc_textfield_search_material = 2131230819;

  public static final int abc_vector_test = 2131230820;

  /**
   * Names sort by character code, not by word, so add_member_icon comes before addconnector: the
   * underscore (0x5F) sorts below the letter c (0x63). The values follow that order, 2131230821
   * then 2131230822.
   */
  public static final int add_member_icon = 2131230821;

  public static final int addconnector = 2131230822;

  /**
   * No field holds 2131230823, the value between addconnector (2131230822) and this one.
   * Identifiers therefore cannot be computed as an offset from a neighbouring field; each must be
   * read by its own name.
   */
  public static final int amu_bubble_mask = 2131230824;

  public static final int amu_bubble_shadow = 2131230825;

  public static final int avatar_placeholder = 2131230826;

  public static final int avd_hide_password = 2131230827;

  public static final int avd_show_password = 2131230828;

  public static final int background_car = 2131230829;

  public static final int background_license_plate = 2131230830;

  public static final int badge_background_24dp = 2131230831;

  public static final int badge_overlay_24dp = 2131230832;

  public static final int bg_onboarding = 2131230833;

  public static final int black_pin_a = 2131230834;

  public static final int border = 2131230835;

  public static final int border_blue = 2131230836;

  public static final int bronze_chart_reward_medal = 2131230837;

  public static final int bt_obd_car_key = 2131230838;

  public static final int bt_obd_car_phone = 2131230839;

  public static final int bt_obd_dashboard = 2131230840;

  public static final int bt_obd_phone_bluetooth = 2131230841;

  public static final int bt_obd_phone_obd = 2131230842;

  public static final int btn_checkbox_checked_mtrl = 2131230843;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230844;

  public static final int btn_checkbox_unchecked_mtrl = 2131230845;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230846;

  public static final int btn_radio_off_mtrl = 2131230847;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230848;

  public static final int btn_radio_on_mtrl = 2131230849;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230850;

  public static final int car_1 = 2131230851;

  public static final int car_discout_no_data = 2131230852;

  public static final int carlbicon = 2131230853;

  /**
   * The value jumps from carlbicon at 2131230853 to 2131230855, and 2131230854 is held by no field
   * here.
   */
  public static final int circle_cameral = 2131230855;

  public static final int circle_gradiant = 2131230856;

  public static final int circle_large = 2131230857;

  public static final int circle_med = 2131230858;

  public static final int circle_small = 2131230859;

  public static final int circle_text_view = 2131230860;

  /**
   * The com_mixpanel_android_ entries form one unbroken block from 2131230861 to 2131230901: 41
   * names on 41 consecutive values. They sort before common_ because the underscore after "com" is
   * lower than the m of "comm".
   */
  public static final int com_mixpanel_android_arrowleft = 2131230861;

  public static final int com_mixpanel_android_arrowleft_faded = 2131230862;

  public static final int com_mixpanel_android_arrowleft_insets = 2131230863;

  public static final int com_mixpanel_android_arrowleft_states = 2131230864;

  public static final int com_mixpanel_android_arrowright = 2131230865;

  public static final int com_mixpanel_android_arrowright_faded = 2131230866;

  public static final int com_mixpanel_android_arrowright_insets = 2131230867;

  public static final int com_mixpanel_android_arrowright_states = 2131230868;

  public static final int com_mixpanel_android_checkmark = 2131230869;

  public static final int com_mixpanel_android_checkmark_states = 2131230870;

  public static final int com_mixpanel_android_choice_first_states = 2131230871;

  public static final int com_mixpanel_android_choice_last_states = 2131230872;

  public static final int com_mixpanel_android_choice_middle_states = 2131230873;

  public static final int com_mixpanel_android_close = 2131230874;

  public static final int com_mixpanel_android_close_new = 2131230875;

  public static final int com_mixpanel_android_ic_bell = 2131230876;

  public static final int com_mixpanel_android_ic_clipboard_checkmark = 2131230877;

  public static final int com_mixpanel_android_ic_coin = 2131230878;

  public static final int com_mixpanel_android_ic_flag = 2131230879;

  public static final int com_mixpanel_android_ic_gear = 2131230880;

  public static final int com_mixpanel_android_ic_inbox = 2131230881;

  public static final int com_mixpanel_android_ic_megaphone = 2131230882;

  public static final int com_mixpanel_android_ic_phone = 2131230883;

  public static final int com_mixpanel_android_ic_rocket = 2131230884;

  public static final int com_mixpanel_android_ic_sale_tag = 2131230885;

  public static final int com_mixpanel_android_ic_sync = 2131230886;

  public static final int com_mixpanel_android_ic_trophy = 2131230887;

  public static final int com_mixpanel_android_ic_vip = 2131230888;

  public static final int com_mixpanel_android_ic_warning = 2131230889;

  public static final int com_mixpanel_android_logo = 2131230890;

  public static final int com_mixpanel_android_mini_inapp_rounded = 2131230891;

  public static final int com_mixpanel_android_nocolor_list = 2131230892;

  public static final int com_mixpanel_android_rounded_bottom = 2131230893;

  public static final int com_mixpanel_android_rounded_bottom_selected = 2131230894;

  public static final int com_mixpanel_android_rounded_top = 2131230895;

  public static final int com_mixpanel_android_rounded_top_selected = 2131230896;

  public static final int com_mixpanel_android_square = 2131230897;

  public static final int com_mixpanel_android_square_dropshadow = 2131230898;

  public static final int com_mixpanel_android_square_nodropshadow = 2131230899;

  public static final int com_mixpanel_android_square_selected = 2131230900;

  public static final int com_mixpanel_android_text_answer_border = 2131230901;

  /**
   * This name comes between the com_ block and the common_google_signin_btn_ names. Those names
   * fill 2131230903 through 2131230920, 18 consecutive values, with company_logo_contactus
   * following at 2131230921.
   */
  public static final int common_full_open_on_phone = 2131230902;

  public static final int common_google_signin_btn_icon_dark = 2131230903;

  public static final int common_google_signin_btn_icon_dark_focused = 2131230904;

  public static final int common_google_signin_btn_icon_dark_normal = 2131230905;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230906;

  public static final int common_google_signin_btn_icon_disabled = 2131230907;

  public static final int common_google_signin_btn_icon_light = 2131230908;

  public static final int common_google_signin_btn_icon_light_focused = 2131230909;

  public static final int common_google_signin_btn_icon_light_normal = 2131230910;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131230911;

  public static final int common_google_signin_btn_text_dark = 2131230912;

  public static final int common_google_signin_btn_text_dark_focused = 2131230913;

  public static final int common_google_signin_btn_text_dark_normal = 2131230914;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131230915;

  public static final int common_google_signin_btn_text_disabled = 2131230916;

  public static final int common_google_signin_btn_text_light = 2131230917;

  public static final int common_google_signin_btn_text_light_focused = 2131230918;

  public static final int common_google_signin_btn_text_light_normal = 2131230919;

  public static final int common_google_signin_btn_text_light_normal_background = 2131230920;

  public static final int company_logo_contactus = 2131230921;

  public static final int cpb_background = 2131230922;

  public static final int crop_marks = 2131230923;

  public static final int custom_avatar_circle = 2131230924;

  public static final int custom_button_background = 2131230925;

  public static final int custom_seek_bar_score = 2131230926;

  public static final int custom_seek_bar_secondary = 2131230927;

  public static final int custom_thumb_score = 2131230928;

  public static final int custom_thumb_secondary = 2131230929;

  public static final int default_avatar_circle = 2131230930;

  public static final int design_bottom_navigation_item_background = 2131230931;

  public static final int design_fab_background = 2131230932;

  public static final int design_ic_visibility = 2131230933;

  public static final int design_ic_visibility_off = 2131230934;

  public static final int design_password_eye = 2131230935;

  public static final int design_snackbar_background = 2131230936;

  /**
   * Through this point, from cpb_background at 2131230922, the values run without a break. After
   * distance_driven_score_blue (2131230938) and dmg_report_picture (2131230939) the sequence
   * starts to skip.
   */
  public static final int developer_logon_spinner_dropdown_background = 2131230937;

  public static final int distance_driven_score_blue = 2131230938;

  public static final int dmg_report_picture = 2131230939;

  /**
   * Skips 2131230940; this value is 2131230941.
   */
  public static final int dslogo_contactus = 2131230941;

  /**
   * Skips 2131230942. The three event_*_map_pin entries take 2131230943 to 2131230945 in large,
   * medium, small order, which is also their alphabetical order.
   */
  public static final int event_large_map_pin = 2131230943;

  public static final int event_medium_map_pin = 2131230944;

  public static final int event_small_map_pin = 2131230945;

  /**
   * Skips 2131230946. The green circle takes the lower value and the red circle the next one,
   * because g sorts before r.
   */
  public static final int filled_circle_green = 2131230947;

  public static final int filled_circle_red = 2131230948;

  public static final int gold_chart_reward_medal = 2131230949;

  public static final int googleg_disabled_color_18 = 2131230950;

  public static final int googleg_standard_color_18 = 2131230951;

  public static final int gradient_shape = 2131230952;

  public static final int horizontal_divider = 2131230953;

  public static final int ic_acceleration_alert = 2131230954;

  public static final int ic_action_notify_cancel = 2131230955;

  public static final int ic_add_black_24dp = 2131230956;

  public static final int ic_add_black_48px = 2131230957;

  public static final int ic_alert_triangle = 2131230958;

  public static final int ic_android_black_24dp = 2131230959;
  /**
   * The declaration follows the line above without a blank line, but the numbering is unaffected:
   * 2131230961 is two above ic_android_black_24dp at 2131230959, and no field holds 2131230960.
   */
  public static final int ic_arrow_back = 2131230961;

  public static final int ic_arrow_down_24dp = 2131230962;

  public static final int ic_arrow_drop_down_black_24dp = 2131230963;

  public static final int ic_arrow_drop_up_black_24dp = 2131230964;

  public static final int ic_arrow_forward_black_24dp = 2131230965;

  public static final int ic_assignment_black_24dp = 2131230966;

  public static final int ic_autorenew_black_24dp = 2131230967;

  /**
   * The value jumps from 2131230967 to 2131230970, so 2131230968 and 2131230969 belong to no field
   * here.
   */
  public static final int ic_battery_optimize = 2131230970;

  public static final int ic_beacon2_black_24dp = 2131230971;

  /**
   * Skips 2131230972.
   */
  public static final int ic_block_black_24dp = 2131230973;

  public static final int ic_bluetooth_black_24dp = 2131230974;

  /**
   * Skips 2131230975 and 2131230976 after ic_bluetooth_black_24dp at 2131230974.
   */
  public static final int ic_braking_alert = 2131230977;

  public static final int ic_build_black_24dp = 2131230978;

  public static final int ic_car_bluetooth_884756_black_24dp = 2131230979;

  public static final int ic_car_usb_charger_1271002_black_24dp = 2131230980;

  public static final int ic_card_giftcard_black_24dp = 2131230981;

  /**
   * Skips 2131230982 and 2131230983 after ic_card_giftcard_black_24dp at 2131230981.
   */
  public static final int ic_check_black_24dp = 2131230984;

  public static final int ic_check_circle_black_24dp = 2131230985;

  public static final int ic_chevron_left_black_24dp = 2131230986;

  public static final int ic_chevron_left_black_36dp = 2131230987;

  public static final int ic_chevron_right_black_24dp = 2131230988;

  public static final int ic_chevron_right_black_36dp = 2131230989;

  public static final int ic_clock_black_24dp = 2131230990;

  public static final int ic_close_black_24dp = 2131230991;

  public static final int ic_curfew = 2131230992;

  public static final int ic_curfew_alert = 2131230993;

  public static final int ic_ddr_alert = 2131230994;

  public static final int ic_devices_other_black_24dp = 2131230995;

  public static final int ic_directions_black_24dp = 2131230996;

  /**
   * Skips 2131230997.
   */
  public static final int ic_edit_location_black_24dp = 2131230998;

  public static final int ic_error_outline_black_32dp = 2131230999;

  public static final int ic_feedback_black_24dp = 2131231000;

  public static final int ic_flare_black_24dp = 2131231001;

  public static final int ic_geofence_alert = 2131231002;

  public static final int ic_gift_944881_black_24dp = 2131231003;

  public static final int ic_headset_mic_black_24dp = 2131231004;

  public static final int ic_help_outline_black_24dp = 2131231005;

  public static final int ic_hide_password = 2131231006;

  /**
   * The ic_icon_ status images come in green and red pairs on adjacent values, with green always
   * one lower because g sorts before r. For example, bluetooth is 2131231011 and 2131231012.
   * ic_icon_car at 2131231013 is the one name in this run with no colour pair.
   */
  public static final int ic_icon_battery_charge_green = 2131231007;

  public static final int ic_icon_battery_charge_red = 2131231008;

  public static final int ic_icon_battery_optimize_green = 2131231009;

  public static final int ic_icon_battery_optimize_red = 2131231010;

  public static final int ic_icon_bluetooth_green = 2131231011;

  public static final int ic_icon_bluetooth_red = 2131231012;

  public static final int ic_icon_car = 2131231013;

  public static final int ic_icon_car_connection_green = 2131231014;

  public static final int ic_icon_car_connection_red = 2131231015;

  public static final int ic_icon_location_green = 2131231016;

  public static final int ic_icon_location_red = 2131231017;

  public static final int ic_icon_motion_green = 2131231018;

  public static final int ic_icon_motion_red = 2131231019;

  public static final int ic_icon_wedge_green = 2131231020;

  public static final int ic_icon_wedge_red = 2131231021;

  /**
   * Skips 2131231022 and 2131231023 after ic_icon_wedge_red at 2131231021. The digit in 12v sorts
   * this name ahead of the lettered ic_ims_ names.
   */
  public static final int ic_ims_12v_connector_black_24dp = 2131231024;

  public static final int ic_ims_12v_connector_solid_black_24dp = 2131231025;

  public static final int ic_ims_bluetooth_obd_black_24dp = 2131231026;

  public static final int ic_ims_logo_red = 2131231027;

  public static final int ic_ims_logo_red_black = 2131231028;

  public static final int ic_ims_swirl_red_24dp = 2131231029;

  public static final int ic_imsinput_error = 2131231030;

  public static final int ic_imsinput_ok = 2131231031;

  public static final int ic_info = 2131231032;

  public static final int ic_info_outline_black_24dp = 2131231033;

  public static final int ic_keyboard_black_24dp = 2131231034;

  public static final int ic_launcher = 2131231035;

  /**
   * Skips 2131231036, which sits between ic_launcher and this entry.
   */
  public static final int ic_launcher_foreground_ims = 2131231037;

  /**
   * Skips 2131231038.
   */
  public static final int ic_live_help_black_24dp = 2131231039;

  public static final int ic_mapbox_location_dot = 2131231040;

  public static final int ic_mtrl_checked_circle = 2131231041;

  public static final int ic_mtrl_chip_checked_black = 2131231042;

  public static final int ic_mtrl_chip_checked_circle = 2131231043;

  public static final int ic_mtrl_chip_close_circle = 2131231044;

  public static final int ic_my_location_24dp = 2131231045;

  public static final int ic_new_releases_black_24dp = 2131231046;
  /**
   * Declared directly under ic_new_releases_black_24dp without a blank line, on the next value,
   * 2131231047. "ne" sorts before "no", so the order still holds.
   */
  public static final int ic_noun_car_2181607_black_24dp = 2131231047;

  public static final int ic_permissions_check = 2131231048;

  public static final int ic_permissions_incorrect = 2131231049;

  public static final int ic_phone_black_24dp = 2131231050;

  public static final int ic_photo_camera_black_24dp = 2131231051;

  public static final int ic_physical_activity = 2131231052;

  public static final int ic_plus_white = 2131231053;

  public static final int ic_public_black_24dp = 2131231054;

  public static final int ic_puck_509454_black_24dp = 2131231055;

  public static final int ic_questionmark = 2131231056;

  public static final int ic_rating_419946_black_24dp = 2131231057;
  /**
   * Skips 2131231058. Like the entry above it, this one has no blank line before it.
   */
  public static final int ic_remove_black_24dp = 2131231059;

  /**
   * Skips 2131231060.
   */
  public static final int ic_search = 2131231061;

  public static final int ic_service_2334518_black_24dp = 2131231062;
  /**
   * Directly follows ic_service_2334518_black_24dp on 2131231063. ic_settings_black_24dp then
   * takes 2131231064, because the shorter name, a prefix of the longer, sorts first.
   */
  public static final int ic_settings = 2131231063;

  public static final int ic_settings_black_24dp = 2131231064;

  public static final int ic_settings_bluetooth_black_24dp = 2131231065;

  public static final int ic_settings_input_hdmi_black_24dp = 2131231066;

  public static final int ic_show_password = 2131231067;

  /**
   * Skips 2131231068 after ic_show_password at 2131231067.
   */
  public static final int ic_smoothness_alert = 2131231069;

  public static final int ic_snooze_black_24dp = 2131231070;

  public static final int ic_speaker_black_24dp = 2131231071;

  public static final int ic_speed_alert = 2131231072;

  public static final int ic_stat_notify_dfu = 2131231073;

  public static final int ic_tep_outline_black_24dp = 2131231074;

  public static final int ic_tep_solid_black_24dp = 2131231075;

  public static final int ic_trak_part_logo = 2131231076;

  public static final int ic_true_fals_icon = 2131231077;

  public static final int ic_vconnector_black_24dp = 2131231078;

  public static final int ic_vconnector_front_black_24dp = 2131231079;

  public static final int ic_vehicle_marker = 2131231080;

  public static final int ic_vehicle_marker_mapbox = 2131231081;

  public static final int ic_volume_down_black_24dp = 2131231082;

  /**
   * Skips 2131231083. The black and white wedge icons take 2131231084 and 2131231085, with b
   * before w.
   */
  public static final int ic_wedge_icon_black_24dp = 2131231084;

  public static final int ic_wedge_icon_white_24dp = 2131231085;

  /**
   * Skips 2131231086.
   */
  public static final int ic_wifi_black_24dp = 2131231087;

  public static final int ic_wifi_tethering_black_24dp = 2131231088;

  public static final int ic_wireless_2009418_black_24dp = 2131231089;

  public static final int ic_wireless_2468711_black_24dp = 2131231090;

  /**
   * Every ic_ name sorts before every icon_ name, because the underscore after "ic" is lower than
   * the o of "ico". The icon_ entries start at this value, 2131231091.
   */
  public static final int icon_acceleration_off = 2131231091;

  public static final int icon_add_circle = 2131231092;

  public static final int icon_app_permissions = 2131231093;

  public static final int icon_badgeometer_circle = 2131231094;

  public static final int icon_badgeometer_nodriving = 2131231095;

  public static final int icon_badgeometer_pointer = 2131231096;

  /**
   * The plain medal images have large and small variants, with large first since l sorts before s.
   * blankmedal has no __partial twin, unlike bronze, gold, negative, neutral and silver below.
   */
  public static final int icon_blankmedal_large = 2131231097;

  public static final int icon_blankmedal_small = 2131231098;

  public static final int icon_bluetooth = 2131231099;

  public static final int icon_braking_off = 2131231100;

  public static final int icon_bronze_large = 2131231101;

  /**
   * Each __partial name sorts directly after its plain name, because the plain name is a prefix of
   * it and a prefix sorts first. It therefore takes the next value: icon_bronze_large is
   * 2131231101 and this one is 2131231102.
   */
  public static final int icon_bronze_large__partial = 2131231102;

  public static final int icon_bronze_small = 2131231103;

  public static final int icon_bronze_small__partial = 2131231104;

  public static final int icon_calendar = 2131231105;

  public static final int icon_checkcircle_empty = 2131231106;

  public static final int icon_checkcircle_filled = 2131231107;

  public static final int icon_clock = 2131231108;

  public static final int icon_cornering_off = 2131231109;

  public static final int icon_dashboard_apprating = 2131231110;

  public static final int icon_dashboard_leaderboard = 2131231111;

  public static final int icon_dd_off = 2131231112;

  public static final int icon_discount_questionmark = 2131231113;

  public static final int icon_driver = 2131231114;

  public static final int icon_earth = 2131231115;

  public static final int icon_enlarge = 2131231116;

  public static final int icon_file = 2131231117;

  public static final int icon_filter = 2131231118;

  public static final int icon_genericvehicleavatar_tripdetails = 2131231119;

  /**
   * The gold entries repeat the bronze pattern, four values in a row: large 2131231120, large
   * partial 2131231121, small 2131231122, small partial 2131231123.
   */
  public static final int icon_gold_large = 2131231120;

  public static final int icon_gold_large__partial = 2131231121;

  public static final int icon_gold_small = 2131231122;

  public static final int icon_gold_small__partial = 2131231123;

  /**
   * This entry, at 2131231124, is the neighbour just below the one field whose value is set in the
   * static initializer.
   */
  public static final int icon_hight_severity_marker = 2131231124;

  /**
   * A blank final: it is declared without a value and gets one only in the static initializer. It
   * is therefore not a constant expression. It cannot serve as a switch case label or an
   * annotation element value, and other classes read it from this class at run time instead of
   * having the number compiled in.
   */
  public static final int icon_leaderboard;

  /**
   * Holds 2131231126, one above the value the static initializer gives icon_leaderboard, so the
   * rising order stays unbroken across that field.
   */
  public static final int icon_location_info = 2131231126;

  public static final int icon_map = 2131231127;

  public static final int icon_map_acceleration = 2131231128;

  public static final int icon_map_acceleration_alert = 2131231129;

  public static final int icon_map_braking = 2131231130;

  public static final int icon_map_cornering = 2131231131;

  public static final int icon_map_distracted = 2131231132;

  public static final int icon_map_finish = 2131231133;

  public static final int icon_map_speed = 2131231134;

  public static final int icon_map_start = 2131231135;

  public static final int icon_meter = 2131231136;

  public static final int icon_my_location = 2131231137;

  public static final int icon_nav_dollarsign = 2131231138;

  /**
   * The negative and neutral medals each fill four consecutive values, from 2131231139 to
   * 2131231146, in the same large, large partial, small, small partial order as bronze and gold.
   */
  public static final int icon_negative_large = 2131231139;

  public static final int icon_negative_large__partial = 2131231140;

  public static final int icon_negative_small = 2131231141;

  public static final int icon_negative_small__partial = 2131231142;

  public static final int icon_neutral_large = 2131231143;

  public static final int icon_neutral_large__partial = 2131231144;

  public static final int icon_neutral_small = 2131231145;

  public static final int icon_neutral_small__partial = 2131231146;

  public static final int icon_newexclaim = 2131231147;

  public static final int icon_newsstar = 2131231148;

  public static final int icon_nophoto = 2131231149;

  public static final int icon_passenger = 2131231150;

  public static final int icon_publicprofile_nophoto = 2131231151;

  public static final int icon_pw_check = 2131231152;

  public static final int icon_pw_error = 2131231153;

  /**
   * The ribbon images run from 2131231154 to 2131231164. The blank medal has only one entry here,
   * and each of the other five has a __partial twin one value higher.
   */
  public static final int icon_ribbon_blankmedal = 2131231154;

  public static final int icon_ribbon_bronze = 2131231155;

  public static final int icon_ribbon_bronze__partial = 2131231156;

  public static final int icon_ribbon_gold = 2131231157;

  public static final int icon_ribbon_gold__partial = 2131231158;

  public static final int icon_ribbon_negative = 2131231159;

  public static final int icon_ribbon_negative__partial = 2131231160;

  public static final int icon_ribbon_neutral = 2131231161;

  public static final int icon_ribbon_neutral__partial = 2131231162;

  public static final int icon_ribbon_silver = 2131231163;

  public static final int icon_ribbon_silver__partial = 2131231164;

  public static final int icon_service_outage = 2131231165;

  public static final int icon_sharedprofile_cake = 2131231166;

  public static final int icon_sharedprofile_calendar = 2131231167;

  public static final int icon_sharedprofile_facebook = 2131231168;

  public static final int icon_sharedprofile_gauge = 2131231169;

  public static final int icon_sharedprofile_location = 2131231170;

  public static final int icon_sharedprofile_person = 2131231171;

  public static final int icon_sharedprofile_trend = 2131231172;

  public static final int icon_sharedprofile_vehicle = 2131231173;

  /**
   * The silver medals take 2131231174 to 2131231177 in the same four-step pattern as the other
   * medal colours.
   */
  public static final int icon_silver_large = 2131231174;

  public static final int icon_silver_large__partial = 2131231175;

  public static final int icon_silver_small = 2131231176;

  public static final int icon_silver_small__partial = 2131231177;

  public static final int icon_speed_off = 2131231178;

  /**
   * Skips 2131231179 after icon_speed_off at 2131231178.
   */
  public static final int icon_star_empty = 2131231180;

  public static final int icon_star_full = 2131231181;

  public static final int icon_trialvehicleavatar_logbook = 2131231182;

  public static final int icon_tripfinished_nobluetooth = 2131231183;

  public static final int icon_tutorial_bluetooth = 2131231184;

  public static final int icon_tutorial_check_engine = 2131231185;

  public static final int icon_tutorial_dashboard = 2131231186;

  public static final int icon_tutorial_handshake = 2131231187;

  /**
   * Skips three values, 2131231188 to 2131231190, after icon_tutorial_handshake at 2131231187.
   */
  public static final int icon_tutorial_obd = 2131231191;

  public static final int icon_tutorial_people = 2131231192;

  public static final int icon_tutorial_questionmark = 2131231193;

  public static final int icon_tutorial_safetyfirst = 2131231194;

  public static final int icon_tutorial_scores = 2131231195;

  public static final int icon_tutorial_tow_truck = 2131231196;

  public static final int icon_urgent = 2131231197;

  public static final int icon_white_small = 2131231198;

  /**
   * The img_ entries follow the icon_ names because "ico" sorts before "img". They run from
   * 2131231199 to 2131231204, and ims_logo continues at 2131231205.
   */
  public static final int img_allianz_tutorial_curve = 2131231199;

  public static final int img_collisiondetails_car = 2131231200;

  public static final int img_drivesync_logo = 2131231201;

  public static final int img_repairpal_certified = 2131231202;

  public static final int img_repairpal_logo = 2131231203;

  public static final int img_urgently_logo = 2131231204;

  public static final int ims_logo = 2131231205;

  public static final int ims_map_toggle_map_black_24dp = 2131231206;

  public static final int ims_map_toggle_satellite_black_24dp = 2131231207;

  public static final int ims_marker_normal_black_24dp = 2131231208;

  public static final int ims_marker_round_black_24dp = 2131231209;

  public static final int ims_marker_thin_black_24dp = 2131231210;

  public static final int ims_marker_wide_black_24dp = 2131231211;

  public static final int ims_ubi_intelligence_logo = 2131231212;

  /**
   * imsmapdisplay_ names sort after all ims_ names, because the underscore sorts below the letter
   * m. Their values, 2131231213 and 2131231214, follow ims_ubi_intelligence_logo at 2131231212.
   */
  public static final int imsmapdisplay_map_drawable = 2131231213;

  public static final int imsmapdisplay_satellite_drawable = 2131231214;

  public static final int incident_report_circle = 2131231215;

  public static final int layer_list_profile_tab_background = 2131231216;

  public static final int license_plate_shape = 2131231217;

  /**
   * The largest gap in the file: the value rises from 2131231217 on license_plate_shape to
   * 2131231237, a step of 20 that leaves 19 values held by no field here.
   */
  public static final int marketing_icon = 2131231237;

  /**
   * material_cursor_drawable and the nine material_ic_ names fill ten consecutive values, from
   * 2131231238 to 2131231247.
   */
  public static final int material_cursor_drawable = 2131231238;

  public static final int material_ic_calendar_black_24dp = 2131231239;

  public static final int material_ic_clear_black_24dp = 2131231240;

  public static final int material_ic_edit_black_24dp = 2131231241;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231242;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231243;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231244;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231245;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231246;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231247;

  /**
   * The nine mtrl_ entries run unbroken from 2131231248 to 2131231256.
   */
  public static final int mtrl_dialog_background = 2131231248;

  public static final int mtrl_dropdown_arrow = 2131231249;

  public static final int mtrl_ic_arrow_drop_down = 2131231250;

  public static final int mtrl_ic_arrow_drop_up = 2131231251;

  public static final int mtrl_ic_cancel = 2131231252;

  public static final int mtrl_ic_error = 2131231253;

  public static final int mtrl_popupmenu_background = 2131231254;

  public static final int mtrl_popupmenu_background_dark = 2131231255;

  public static final int mtrl_tabs_default_indicator = 2131231256;

  public static final int multipersonavatar = 2131231257;

  public static final int navigation_empty_icon = 2131231258;

  public static final int neutral_chart_reward_medal = 2131231259;

  public static final int night_driving_score_blue = 2131231260;

  public static final int no_connection_warning = 2131231261;

  public static final int no_trips = 2131231262;

  /**
   * The notification_ entries take 2131231263 to 2131231275. notify_panel_notification_icon_bg
   * comes after them at 2131231276 because the i in "notifi" sorts before the y in "notify".
   */
  public static final int notification_action_background = 2131231263;

  public static final int notification_bg = 2131231264;

  public static final int notification_bg_low = 2131231265;

  public static final int notification_bg_low_normal = 2131231266;

  public static final int notification_bg_low_pressed = 2131231267;

  public static final int notification_bg_normal = 2131231268;

  public static final int notification_bg_normal_pressed = 2131231269;

  public static final int notification_icon_background = 2131231270;

  public static final int notification_telematics = 2131231271;

  public static final int notification_template_icon_bg = 2131231272;

  public static final int notification_template_icon_low_bg = 2131231273;

  public static final int notification_tile_bg = 2131231274;

  public static final int notification_trip_restart = 2131231275;

  public static final int notify_panel_notification_icon_bg = 2131231276;

  public static final int orange_progress = 2131231277;

  public static final int phone_handling_icon = 2131231278;

  public static final int places_ic_clear = 2131231279;

  public static final int places_ic_search = 2131231280;

  public static final int poimarker = 2131231281;

  public static final int powered_by_drivesync_logo = 2131231282;

  public static final int powered_by_google_dark = 2131231283;

  public static final int powered_by_google_light = 2131231284;

  public static final int preference_list_divider_material = 2131231285;

  public static final int primary_text_color = 2131231286;

  public static final int progress_bar = 2131231287;

  /**
   * The bare ratingbar name sorts before its _empty and _full variants, so the three take
   * 2131231288, 2131231289 and 2131231290 in that order.
   */
  public static final int ratingbar = 2131231288;

  public static final int ratingbar_empty = 2131231289;

  public static final int ratingbar_full = 2131231290;

  public static final int round_shape_snooze_button = 2131231291;

  public static final int round_shape_text_to_speech = 2131231292;

  public static final int rounded_corner_alpha_rect = 2131231293;

  public static final int rounded_corner_primary_background = 2131231294;

  public static final int rounded_corner_primary_background_border = 2131231295;

  public static final int rounded_corner_rect = 2131231296;

  public static final int rounded_corner_rect_primary_action_color = 2131231297;

  public static final int rounded_corner_red_border = 2131231298;

  public static final int score = 2131231299;

  public static final int searchview_background = 2131231300;

  public static final int secondary_background_color_button = 2131231301;

  public static final int segmented_left = 2131231302;

  public static final int segmented_right = 2131231303;

  public static final int selector_profile_tab_background = 2131231304;

  public static final int selector_profile_tab_text = 2131231305;

  public static final int shape_profile_shadow = 2131231306;

  public static final int shape_profile_tab_divider = 2131231307;

  public static final int share = 2131231308;

  public static final int show_password_selector = 2131231309;

  public static final int sidenav_item_text_bg = 2131231310;

  public static final int sidenav_listitem_bg = 2131231311;

  public static final int silver_chart_reward_medal = 2131231312;

  public static final int spinner_underline = 2131231313;

  public static final int splash_bg = 2131231314;

  /**
   * Skips 2131231315 after splash_bg at 2131231314.
   */
  public static final int square_avatar = 2131231316;

  /**
   * The status_ entries fill 2131231317 to 2131231324 without a gap, in alphabetical order,
   * airplane first and network last.
   */
  public static final int status_airplane = 2131231317;

  public static final int status_background = 2131231318;

  public static final int status_bar_shadow = 2131231319;

  public static final int status_battery = 2131231320;

  public static final int status_bluetooth = 2131231321;

  public static final int status_googleplay = 2131231322;

  public static final int status_location = 2131231323;

  public static final int status_network = 2131231324;

  public static final int steering_wheel = 2131231325;

  public static final int test_custom_background = 2131231326;

  public static final int tooltip_frame_dark = 2131231327;

  public static final int tooltip_frame_light = 2131231328;

  public static final int trip_endpoint_circle = 2131231329;

  /**
   * trip_recording takes 2131231330 and its _check, _end and _start variants follow on the next
   * three values, because the shorter name sorts first.
   */
  public static final int trip_recording = 2131231330;

  public static final int trip_recording_check = 2131231331;

  public static final int trip_recording_end = 2131231332;

  public static final int trip_recording_start = 2131231333;

  public static final int try_and_buy_textview = 2131231334;

  public static final int vertical_drawable = 2131231335;

  /**
   * The seven vpi__ entries run from 2131231336 to 2131231342. The double underscore keeps the
   * plain tab_indicator name first, followed by the selected and unselected states.
   */
  public static final int vpi__tab_indicator = 2131231336;

  public static final int vpi__tab_selected_focused_holo = 2131231337;

  public static final int vpi__tab_selected_holo = 2131231338;

  public static final int vpi__tab_selected_pressed_holo = 2131231339;

  public static final int vpi__tab_unselected_focused_holo = 2131231340;

  public static final int vpi__tab_unselected_holo = 2131231341;

  public static final int vpi__tab_unselected_pressed_holo = 2131231342;

  /**
   * Skips 2131231343, the value after the last vpi__ entry.
   */
  public static final int whitesubsection = 2131231344;

  public static final int wizard_screen_bar_background = 2131231345;

  /**
   * The last and largest value, 2131231346, is 611 above the first field's 2131230735; the
   * difference is larger than the field count because of the gaps above.
   */
  public static final int x_circle = 2131231346;

  static {
    // Runs once, when the JVM initializes the class, and is the only place icon_leaderboard
    // receives its value. Java requires a blank static final to be definitely assigned exactly
    // once in a static initializer, so removing this line or adding a second assignment fails to
    // compile. The value, 2131231125, lies between its neighbours 2131231124 and 2131231126.
    // Reading this field from another class, unlike reading the constant fields, triggers that
    // initialization.
    icon_leaderboard = 2131231125;
  }
}
