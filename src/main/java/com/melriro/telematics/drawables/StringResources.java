/*
 * Holds named int identifiers, one public static final field per entry, which other code reads
 * through the class name. Most fields get their number from a constant initializer at the
 * declaration. Twenty-three of them are declared blank and set in the static block at the end:
 * app_name, imspermission_request_location, and eleven each of the button_ and status_ fields.
 * Every value is larger than the one declared above it, counting each blank field at its
 * declaration position, so no two fields share a number. The class has no state beyond these
 * fields, and the blank fields hold their values only once the static block has run during class
 * initialization.
 */
package com.melriro.telematics.drawables;

/**
 * Declared final and made only of static fields, so it is used through its name rather than
 * through instances. Each field with an initializer at its declaration is a compile-time constant,
 * so code compiled against it keeps its own copy of the number and must be recompiled to see a
 * changed value.
 */
public final class StringResources {
  /**
   * The first block, from here down to abc_toolbar_collapse_description, runs in steps of one from
   * 2131820636 to 2131820662: 27 fields on 27 consecutive numbers.
   */
  public static final int abc_action_bar_home_description = 2131820636;
  
  public static final int abc_action_bar_up_description = 2131820637;
  
  public static final int abc_action_menu_overflow_description = 2131820638;
  
  public static final int abc_action_mode_done = 2131820639;
  
  public static final int abc_activity_chooser_view_see_all = 2131820640;
  
  public static final int abc_activitychooserview_choose_application = 2131820641;
  
  public static final int abc_capital_off = 2131820642;
  
  public static final int abc_capital_on = 2131820643;
  
  public static final int abc_menu_alt_shortcut_label = 2131820644;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131820645;
  
  public static final int abc_menu_delete_shortcut_label = 2131820646;
  
  public static final int abc_menu_enter_shortcut_label = 2131820647;
  
  public static final int abc_menu_function_shortcut_label = 2131820648;
  
  public static final int abc_menu_meta_shortcut_label = 2131820649;
  
  public static final int abc_menu_shift_shortcut_label = 2131820650;
  
  public static final int abc_menu_space_shortcut_label = 2131820651;
  
  public static final int abc_menu_sym_shortcut_label = 2131820652;
  
  public static final int abc_prepend_shortcut_label = 2131820653;
  
  public static final int abc_search_hint = 2131820654;
  
  public static final int abc_searchview_description_clear = 2131820655;
  
  public static final int abc_searchview_description_query = 2131820656;
  
  public static final int abc_searchview_description_search = 2131820657;
  
  public static final int abc_searchview_description_submit = 2131820658;
  
  public static final int abc_searchview_description_voice = 2131820659;
  
  public static final int abc_shareactionprovider_share_with = 2131820660;
  
  public static final int abc_shareactionprovider_share_with_application = 2131820661;
  
  public static final int abc_toolbar_collapse_description = 2131820662;
  
  /**
   * After the first block the numbering jumps from 2131820662 to 2131820675, so the twelve numbers
   * between them belong to no field in this class.
   */
  public static final int acceept_button_fragment_welcome_eula = 2131820675;
  
  public static final int accessibility_nav_drawer_close = 2131820684;
  
  public static final int accessibility_nav_drawer_open = 2131820685;
  
  public static final int accessibility_none = 2131820686;
  
  public static final int accessibility_showhide = 2131820687;
  
  /**
   * Blank final with no value here. The static block gives it 2131820765, which still falls
   * between accessibility_showhide (2131820687) and appbar_scrolling_view_behavior (2131820773) in
   * the rising order.
   */
  public static final int app_name;
  
  public static final int appbar_scrolling_view_behavior = 2131820773;
  
  public static final int bluetooth_permission_allow = 2131820825;
  
  public static final int bluetooth_permission_deny = 2131820826;
  
  public static final int bluetooth_permission_message = 2131820827;
  
  public static final int bottom_sheet_behavior = 2131820830;
  
  public static final int bottomsheet_action_expand_halfway = 2131820831;
  
  /**
   * Starts a run from 2131820900 to 2131820915 in which blank fields alternate with constant ones
   * (button_back, button_done, button_later, button_next, button_ok). The only number skipped in
   * that run is 2131820907, between button_done at 2131820906 and button_later at 2131820908.
   */
  public static final int button_airplane_location;
  
  public static final int button_airplane_network;
  
  /**
   * Because button_back is a constant variable, it can serve as a case label in a switch
   * statement. Its blank neighbours such as button_airplane_network cannot, since a case label
   * needs a constant expression.
   */
  public static final int button_back = 2131820902;
  
  public static final int button_background;
  
  public static final int button_battery_location;
  
  public static final int button_bluetooth;
  
  public static final int button_done = 2131820906;
  
  public static final int button_later = 2131820908;
  
  public static final int button_location_disabled;
  
  public static final int button_location_permission;
  
  public static final int button_next = 2131820911;
  
  public static final int button_no_network;
  
  public static final int button_ok = 2131820913;
  
  public static final int button_playrequired;
  
  public static final int button_playversion;
  
  /**
   * The three character_counter_ fields take 2131820934 to 2131820936 in steps of one, after a gap
   * of eighteen numbers above button_playversion at 2131820915.
   */
  public static final int character_counter_content_description = 2131820934;
  
  public static final int character_counter_overflowed_content_description = 2131820935;
  
  public static final int character_counter_pattern = 2131820936;
  
  public static final int chip_text = 2131820944;
  
  public static final int clear_text_end_icon_content_description = 2131820955;
  
  /**
   * The common_google_play_services_ fields run in steps of one from 2131820968 to 2131820982. The
   * next field, common_open_on_phone, skips 2131820983 and takes 2131820984.
   */
  public static final int common_google_play_services_enable_button = 2131820968;
  
  public static final int common_google_play_services_enable_text = 2131820969;
  
  public static final int common_google_play_services_enable_title = 2131820970;
  
  public static final int common_google_play_services_install_button = 2131820971;
  
  public static final int common_google_play_services_install_text = 2131820972;
  
  public static final int common_google_play_services_install_title = 2131820973;
  
  public static final int common_google_play_services_notification_channel_name = 2131820974;
  
  public static final int common_google_play_services_notification_ticker = 2131820975;
  
  public static final int common_google_play_services_unknown_issue = 2131820976;
  
  public static final int common_google_play_services_unsupported_text = 2131820977;
  
  public static final int common_google_play_services_update_button = 2131820978;
  
  public static final int common_google_play_services_update_text = 2131820979;
  
  public static final int common_google_play_services_update_title = 2131820980;
  
  public static final int common_google_play_services_updating_text = 2131820981;
  
  public static final int common_google_play_services_wear_update_text = 2131820982;
  
  public static final int common_open_on_phone = 2131820984;
  
  public static final int common_signin_button_text = 2131820985;
  
  public static final int common_signin_button_text_long = 2131820986;
  
  public static final int copy = 2131821039;
  
  public static final int define_circularprogressbutton = 2131821098;
  
  /**
   * The dfu_ fields form an unbroken run of 27 values, from 2131821125 to 2131821151, each one
   * more than the field above it.
   */
  public static final int dfu_action_abort = 2131821125;
  
  public static final int dfu_channel_description = 2131821126;
  
  public static final int dfu_channel_name = 2131821127;
  
  public static final int dfu_status_aborted = 2131821128;
  
  public static final int dfu_status_aborted_msg = 2131821129;
  
  public static final int dfu_status_aborting = 2131821130;
  
  public static final int dfu_status_completed = 2131821131;
  
  public static final int dfu_status_completed_msg = 2131821132;
  
  public static final int dfu_status_connecting = 2131821133;
  
  public static final int dfu_status_connecting_msg = 2131821134;
  
  public static final int dfu_status_disconnecting = 2131821135;
  
  public static final int dfu_status_disconnecting_msg = 2131821136;
  
  public static final int dfu_status_error = 2131821137;
  
  public static final int dfu_status_error_msg = 2131821138;
  
  public static final int dfu_status_foreground_content = 2131821139;
  
  public static final int dfu_status_foreground_title = 2131821140;
  
  public static final int dfu_status_initializing = 2131821141;
  
  public static final int dfu_status_starting = 2131821142;
  
  public static final int dfu_status_starting_msg = 2131821143;
  
  public static final int dfu_status_switching_to_dfu = 2131821144;
  
  public static final int dfu_status_switching_to_dfu_msg = 2131821145;
  
  public static final int dfu_status_uploading = 2131821146;
  
  public static final int dfu_status_uploading_msg = 2131821147;
  
  public static final int dfu_status_uploading_part = 2131821148;
  
  public static final int dfu_status_validating = 2131821149;
  
  public static final int dfu_status_validating_msg = 2131821150;
  
  public static final int dfu_unknown_name = 2131821151;
  
  public static final int dismiss = 2131821167;
  
  public static final int error_icon_content_description = 2131821313;
  
  public static final int expand_button_title = 2131821340;
  
  public static final int exposed_dropdown_menu_content_description = 2131821341;
  
  public static final int fab_transformation_scrim_behavior = 2131821342;
  
  public static final int fab_transformation_sheet_behavior = 2131821343;
  
  public static final int fcm_fallback_notification_channel_label = 2131821352;
  
  public static final int hide_bottom_view_on_scroll_behavior = 2131821466;
  
  public static final int icon_content_description = 2131821475;
  
  /**
   * The only blank field outside the app_name, button_ and status_ groups. The static block sets
   * it to 2131821478, which keeps it between icon_content_description (2131821475) and
   * item_view_role_description (2131821552).
   */
  public static final int imspermission_request_location;
  
  public static final int item_view_role_description = 2131821552;
  
  /**
   * Unlike most groups, the key_ fields are spread out. The numbers go 2131821567, 2131821577,
   * 2131821582, 2131821588 and 2131821589, gaps of ten, five and six before a last step of one.
   */
  public static final int key_drivesync_legacy_data_cache = 2131821567;
  
  public static final int key_settings_lengthUnits = 2131821577;
  
  public static final int key_settings_services = 2131821582;
  
  public static final int key_settings_unitsImperial = 2131821588;
  
  public static final int key_settings_unitsMetric = 2131821589;
  
  /**
   * The three km_format fields are consecutive, 2131821595 to 2131821597, and the following
   * library_ block starts 81 numbers later at 2131821678.
   */
  public static final int km_format = 2131821595;
  
  public static final int km_format_lt1 = 2131821596;
  
  public static final int km_format_lt2 = 2131821597;
  
  /**
   * The nine library_circularprogressbutton_ fields take 2131821678 through 2131821686 in steps of
   * one.
   */
  public static final int library_circularprogressbutton_author = 2131821678;
  
  public static final int library_circularprogressbutton_authorWebsite = 2131821679;
  
  public static final int library_circularprogressbutton_isOpenSource = 2131821680;
  
  public static final int library_circularprogressbutton_libraryDescription = 2131821681;
  
  public static final int library_circularprogressbutton_libraryName = 2131821682;
  
  public static final int library_circularprogressbutton_libraryVersion = 2131821683;
  
  public static final int library_circularprogressbutton_libraryWebsite = 2131821684;
  
  public static final int library_circularprogressbutton_licenseId = 2131821685;
  
  public static final int library_circularprogressbutton_repositoryLink = 2131821686;
  
  public static final int location_services_message = 2131821702;
  
  public static final int location_services_required = 2131821704;
  
  /**
   * The material_ fields run without a gap from 2131821758 to 2131821772, fifteen fields on
   * fifteen consecutive numbers.
   */
  public static final int material_clock_display_divider = 2131821758;
  
  public static final int material_clock_toggle_content_description = 2131821759;
  
  public static final int material_hour_selection = 2131821760;
  
  public static final int material_hour_suffix = 2131821761;
  
  public static final int material_minute_selection = 2131821762;
  
  public static final int material_minute_suffix = 2131821763;
  
  public static final int material_slider_range_end = 2131821764;
  
  public static final int material_slider_range_start = 2131821765;
  
  public static final int material_timepicker_am = 2131821766;
  
  public static final int material_timepicker_clock_mode_description = 2131821767;
  
  public static final int material_timepicker_hour = 2131821768;
  
  public static final int material_timepicker_minute = 2131821769;
  
  public static final int material_timepicker_pm = 2131821770;
  
  public static final int material_timepicker_select_time = 2131821771;
  
  public static final int material_timepicker_text_input_mode_description = 2131821772;
  
  public static final int miles_lt1 = 2131821787;
  
  public static final int miles_lt2 = 2131821788;
  
  public static final int minimum_supported_version = 2131821793;
  
  /**
   * From here to mtrl_picker_toggle_to_year_selection the values run unbroken from 2131821810 to
   * 2131821844: 35 fields on 35 consecutive numbers, the longest such run in the class.
   */
  public static final int mtrl_badge_numberless_content_description = 2131821810;
  
  public static final int mtrl_chip_close_icon_content_description = 2131821811;
  
  public static final int mtrl_exceed_max_badge_number_content_description = 2131821812;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 2131821813;
  
  public static final int mtrl_picker_a11y_next_month = 2131821814;
  
  public static final int mtrl_picker_a11y_prev_month = 2131821815;
  
  public static final int mtrl_picker_announce_current_selection = 2131821816;
  
  public static final int mtrl_picker_cancel = 2131821817;
  
  public static final int mtrl_picker_confirm = 2131821818;
  
  public static final int mtrl_picker_date_header_selected = 2131821819;
  
  public static final int mtrl_picker_date_header_title = 2131821820;
  
  public static final int mtrl_picker_date_header_unselected = 2131821821;
  
  public static final int mtrl_picker_day_of_week_column_header = 2131821822;
  
  public static final int mtrl_picker_invalid_format = 2131821823;
  
  public static final int mtrl_picker_invalid_format_example = 2131821824;
  
  public static final int mtrl_picker_invalid_format_use = 2131821825;
  
  public static final int mtrl_picker_invalid_range = 2131821826;
  
  public static final int mtrl_picker_navigate_to_year_description = 2131821827;
  
  public static final int mtrl_picker_out_of_range = 2131821828;
  
  public static final int mtrl_picker_range_header_only_end_selected = 2131821829;
  
  public static final int mtrl_picker_range_header_only_start_selected = 2131821830;
  
  public static final int mtrl_picker_range_header_selected = 2131821831;
  
  public static final int mtrl_picker_range_header_title = 2131821832;
  
  public static final int mtrl_picker_range_header_unselected = 2131821833;
  
  public static final int mtrl_picker_save = 2131821834;
  
  public static final int mtrl_picker_text_input_date_hint = 2131821835;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131821836;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131821837;
  
  public static final int mtrl_picker_text_input_day_abbr = 2131821838;
  
  public static final int mtrl_picker_text_input_month_abbr = 2131821839;
  
  public static final int mtrl_picker_text_input_year_abbr = 2131821840;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821841;
  
  public static final int mtrl_picker_toggle_to_day_selection = 2131821842;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131821843;
  
  public static final int mtrl_picker_toggle_to_year_selection = 2131821844;
  
  public static final int not_set = 2131821907;
  
  public static final int other_miles = 2131821947;
  
  public static final int password_toggle_content_description = 2131821966;
  
  /**
   * The four path_password_ fields are consecutive, 2131821971 to 2131821974, right after
   * password_toggle_content_description at 2131821966.
   */
  public static final int path_password_eye = 2131821971;
  
  public static final int path_password_eye_mask_strike_through = 2131821972;
  
  public static final int path_password_eye_mask_visible = 2131821973;
  
  public static final int path_password_strike_through = 2131821974;
  
  public static final int place_autocomplete_clear_button = 2131822004;
  
  public static final int place_autocomplete_search_hint = 2131822005;
  
  public static final int preference_copied = 2131822026;
  
  public static final int rationale_ask = 2131822075;
  
  public static final int rationale_ask_again = 2131822076;
  
  public static final int search_menu_title = 2131822136;
  
  /**
   * The status_ run from 2131822282 to 2131822295 mixes constant and blank fields. Three
   * constants, status_bar_notification_info_overflow, status_battery_charging and
   * status_battery_not_charging, take 2131822285, 2131822286 and 2131822289. The blank fields take
   * every other number in the run, so it has no gaps and no repeats.
   */
  public static final int status_airplane_location;
  
  public static final int status_airplane_network;
  
  public static final int status_background;
  
  public static final int status_bar_notification_info_overflow = 2131822285;
  
  public static final int status_battery_charging = 2131822286;
  
  public static final int status_battery_location;
  
  public static final int status_battery_low;
  
  public static final int status_battery_not_charging = 2131822289;
  
  public static final int status_bluetooth;
  
  public static final int status_location_disabled;
  
  public static final int status_location_permission;
  
  public static final int status_no_network;
  
  public static final int status_playrequired;
  
  public static final int status_playversion;
  
  /**
   * After the status_ run the numbers thin out: 2131822309 here, then 2131822395, then the
   * v7_preference_ pair at 2131822559 and 2131822560.
   */
  public static final int summary_collapsed_preference_list = 2131822309;
  
  public static final int title_settings_dialog = 2131822395;
  
  public static final int v7_preference_off = 2131822559;
  
  public static final int v7_preference_on = 2131822560;
  
  public static final int wizard_invalid_email = 2131822676;
  
  public static final int wizard_invalid_phone = 2131822677;
  
  /**
   * The last and largest value in the class. The wizard_ entries jump from 2131822677 to
   * 2131822687, so the nine numbers between them belong to no field here.
   */
  public static final int wizard_required = 2131822687;
  
  // Assigned at class initialization, so callers read them at run time instead of inlining them
  static {
    // Each blank final declared above must be assigned exactly once in this block, or the class
    // fails to compile. The order of the assignments does not matter, because none of them reads
    // another field.
    app_name = 2131820765;
    // The button_ assignments fill the gaps between the constant button_ fields: 2131820900 and
    // 2131820901 come just before button_back at 2131820902, and 2131820915 here ends the run.
    button_airplane_location = 2131820900;
    button_airplane_network = 2131820901;
    button_background = 2131820903;
    button_battery_location = 2131820904;
    button_bluetooth = 2131820905;
    button_location_disabled = 2131820909;
    button_location_permission = 2131820910;
    button_no_network = 2131820912;
    button_playrequired = 2131820914;
    button_playversion = 2131820915;
    imspermission_request_location = 2131821478;
    // These status_ values, together with the three constant status_ fields, make 2131822282
    // through 2131822295 a run of fourteen consecutive numbers.
    status_airplane_location = 2131822282;
    status_airplane_network = 2131822283;
    status_background = 2131822284;
    status_battery_location = 2131822287;
    status_battery_low = 2131822288;
    status_bluetooth = 2131822290;
    status_location_disabled = 2131822291;
    status_location_permission = 2131822292;
    status_no_network = 2131822293;
    status_playrequired = 2131822294;
    status_playversion = 2131822295;
  }
}
