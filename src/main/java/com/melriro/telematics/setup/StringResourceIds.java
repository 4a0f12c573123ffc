/*
 * Holds named int ids as public static final fields of one final class that has no methods, so
 * callers read a field by name and pass its number on. Most fields get their value in the
 * declaration, which makes them compile-time constants that the compiler copies into each class
 * that reads them. A smaller set is declared blank and gets its values from the static initializer
 * at the end, which runs when the class is first initialized. Down the list the values rise
 * strictly and follow the character-code order of the names, so no two fields share a value. The
 * numbers have gaps, so no id can be derived from another by adding an offset.
 */
package com.melriro.telematics.setup;

/**
 * Declared final, so no subclass can add fields or hide these names. No constructor is written, so
 * the compiler supplies a public no-argument one, but an instance carries no state because every
 * field is static. Callers read fields through the class name: StringResourceIds.cancel, for
 * example, yields 2131820923. Every field is public, so code in any package can read it, and every
 * field is final, so none can be reassigned once the class is initialized.
 */
public final class StringResourceIds
{
    /**
     * At 2131820544 this is the lowest value in the class. The initializer is a constant
     * expression, so the field is a compile-time constant, and the compiler copies 2131820544 into
     * each class that reads it. A change to the number here reaches those classes only when they
     * are compiled again. Unlike the fields filled in by the static block at the bottom, this one
     * may serve as a switch case label or as an annotation element value.
     */
    public static final int ACCELERATION_1_ANSWER = 2131820544;
    /**
     * This value is exactly one above its ANSWER sibling (2131820545 = 2131820544 + 1) only
     * because ANSWER sorts before QUESTION and the values follow list order. Nothing in the class
     * ties the two numbers together beyond their place in the list, so code should fetch each half
     * by its name rather than by adding 1 to the other.
     */
    public static final int ACCELERATION_1_QUESTION = 2131820545;
    public static final int ACCELERATION_2_ANSWER = 2131820546;
    public static final int ACCELERATION_2_QUESTION = 2131820547;
    public static final int ACCELERATION_3_ANSWER = 2131820548;
    public static final int ACCELERATION_3_QUESTION = 2131820549;
    /**
     * This name follows ACCELERATION_3_QUESTION (2131820549 to 2131820550) because the two names
     * first differ at the fifth character, where L (76) comes before P (80). The order here is by
     * raw character code, not the dictionary order that ignores case, and the lowercase and
     * mixed-case names further down depend on that.
     */
    public static final int ACCEPTED_INVITATION = 2131820550;
    public static final int ACCEPTED_INVITATION_FROM = 2131820551;
    public static final int ACCEPTED_PLB_INVITATION = 2131820552;
    /**
     * The base name sits directly below its _TITLE form (2131820553, then 2131820554). A name that
     * is a prefix of another sorts first, so a base name comes just before its suffixed forms
     * whenever no other name sorts between them. The same pattern repeats for
     * POINTS_EARNED_FROM_TRIP, VEHICLE_ADDED and others below.
     */
    public static final int AGGREGATED_SCORES_POINTS_EARNED = 2131820553;
    public static final int AGGREGATED_SCORES_POINTS_EARNED_TITLE = 2131820554;
    /**
     * The ALERTS_ names take nine consecutive values, 2131820555 through 2131820563. ALERTS_TITLE
     * comes last because T sorts after the first letter of every other suffix in the group (A, B,
     * C, D, G, L, M, S). Code that loops over that numeric range reaches exactly these nine fields
     * only as long as the list keeps this shape.
     */
    public static final int ALERTS_ACCELERATION_EVENTS = 2131820555;
    public static final int ALERTS_BRAKING_EVENTS = 2131820556;
    public static final int ALERTS_CURFEW = 2131820557;
    public static final int ALERTS_DDR_EVENTS = 2131820558;
    public static final int ALERTS_GEOFENCE = 2131820559;
    public static final int ALERTS_LATE_NIGHT_DRIVING = 2131820560;
    public static final int ALERTS_MULTIPLE = 2131820561;
    public static final int ALERTS_SPEEDING_THRESHOLD = 2131820562;
    public static final int ALERTS_TITLE = 2131820563;
    /**
     * BRAKING_1 through BRAKING_5 fill 2131820564 to 2131820573, which is ten values for five
     * ANSWER/QUESTION pairs. The digits sort as characters, so list order matches numeric order
     * only while each suffix is a single digit. A suffix of 10 would sort between 1 and 2.
     */
    public static final int BRAKING_1_ANSWER = 2131820564;
    public static final int BRAKING_1_QUESTION = 2131820565;
    public static final int BRAKING_2_ANSWER = 2131820566;
    public static final int BRAKING_2_QUESTION = 2131820567;
    public static final int BRAKING_3_ANSWER = 2131820568;
    public static final int BRAKING_3_QUESTION = 2131820569;
    public static final int BRAKING_4_ANSWER = 2131820570;
    public static final int BRAKING_4_QUESTION = 2131820571;
    public static final int BRAKING_5_ANSWER = 2131820572;
    public static final int BRAKING_5_QUESTION = 2131820573;
    /**
     * These three mirror the ACCEPTED_ trio. Each DECLINED_ value is 24 above its ACCEPTED_
     * partner: 2131820574 − 2131820550 = 24, and the same gap holds for _FROM and _PLB. The NEW_
     * trio further down sits 26 above the DECLINED_ one. These offsets come only from how many
     * names sort between the groups, so code must not compute one member from another.
     */
    public static final int DECLINED_INVITATION = 2131820574;
    public static final int DECLINED_INVITATION_FROM = 2131820575;
    public static final int DECLINED_PLB_INVITATION = 2131820576;
    /**
     * END_OF_TRIP_KM comes before END_OF_TRIP_KM_DRIVER, and both come before the MILES pair,
     * giving 2131820577 to 2131820580. END_OF_TRIP_PASSENGER and END_OF_TRIP_TITLE follow at
     * 2131820581 and 2131820582 because P and T come after M.
     */
    public static final int END_OF_TRIP_KM = 2131820577;
    public static final int END_OF_TRIP_KM_DRIVER = 2131820578;
    public static final int END_OF_TRIP_MILES = 2131820579;
    public static final int END_OF_TRIP_MILES_DRIVER = 2131820580;
    public static final int END_OF_TRIP_PASSENGER = 2131820581;
    public static final int END_OF_TRIP_TITLE = 2131820582;
    /**
     * False is a legal field name because only the lowercase false is a reserved literal, so this
     * field and the boolean literal never clash. Its value, 2131820583, is followed by 2131820586
     * on the next line, so 2131820584 and 2131820585 belong to no field in this class. Adding 1 to
     * one id to reach the next fails across gaps like this.
     */
    public static final int False = 2131820583;
    public static final int ID = 2131820586;
    /**
     * Each of the three LATE_REPORTING_DEVICE_ names has its _TITLE form one above it:
     * 2131820587/2131820588, 2131820589/2131820590 and 2131820591/2131820592. BLUETOOTH_OBD sorts
     * before MOBILE_VEHICLE_ID, which sorts before OBD, because B < M < O.
     */
    public static final int LATE_REPORTING_DEVICE_BLUETOOTH_OBD = 2131820587;
    public static final int LATE_REPORTING_DEVICE_BLUETOOTH_OBD_TITLE = 2131820588;
    public static final int LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID = 2131820589;
    public static final int LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID_TITLE = 2131820590;
    public static final int LATE_REPORTING_DEVICE_OBD = 2131820591;
    public static final int LATE_REPORTING_DEVICE_OBD_TITLE = 2131820592;
    /**
     * LEADERBOARD_RANKING_TITLE, _USER and _VEHICLE run from 2131820593 to 2131820595 in T, U, V
     * order. PROJECTED_DISCOUNT_ below uses the same three suffixes at 2131820609 to 2131820611,
     * so both triples keep the same internal order even though they are 16 apart.
     */
    public static final int LEADERBOARD_RANKING_TITLE = 2131820593;
    public static final int LEADERBOARD_RANKING_USER = 2131820594;
    public static final int LEADERBOARD_RANKING_VEHICLE = 2131820595;
    /**
     * This mixed-case name lands right after LEADERBOARD_RANKING_VEHICLE (2131820595 to
     * 2131820596) because the two names differ at the second character, E (69) against o (111).
     * False, Next and True are placed among the all-capital names by the same rule, before any
     * name that starts with a lowercase letter.
     */
    public static final int Location = 2131820596;
    public static final int MONTHLY_BADGE_CHANGED = 2131820597;
    public static final int NEW_DRIVER_ADDED = 2131820598;
    public static final int NEW_DRIVER_ADDED_TITLE = 2131820599;
    public static final int NEW_INVITATION = 2131820600;
    public static final int NEW_INVITATION_FROM = 2131820601;
    public static final int NEW_PLB_INVITATION = 2131820602;
    /**
     * Next follows NEW_PLB_INVITATION (2131820602 to 2131820603) because E (69) comes before e
     * (101) at the second character. It comes before ODOMETER_SNAPSHOT_REQUIRED because N comes
     * before O.
     */
    public static final int Next = 2131820603;
    public static final int ODOMETER_SNAPSHOT_REQUIRED = 2131820604;
    public static final int ODOMETER_SNAPSHOT_REQUIRED_TITLE = 2131820605;
    public static final int OK = 2131820606;
    /**
     * POINTS_EARNED_FROM_TRIP at 2131820607 is directly followed by its _TITLE form at 2131820608.
     * Unlike AGGREGATED_SCORES_POINTS_EARNED, these two are kept apart from that earlier pair by
     * 54 values, so the two groups cannot be reached from each other by a fixed step.
     */
    public static final int POINTS_EARNED_FROM_TRIP = 2131820607;
    public static final int POINTS_EARNED_FROM_TRIP_TITLE = 2131820608;
    /**
     * PROJECTED_DISCOUNT_VEHICLE at 2131820611 is followed by SPEEDING_1_ANSWER at 2131820615, a
     * jump of four. The three numbers in between belong to no field in this class.
     */
    public static final int PROJECTED_DISCOUNT_TITLE = 2131820609;
    public static final int PROJECTED_DISCOUNT_USER = 2131820610;
    public static final int PROJECTED_DISCOUNT_VEHICLE = 2131820611;
    /**
     * The SPEEDING_ pairs follow the BRAKING_ layout: ANSWER then QUESTION for suffixes 1 to 4,
     * from 2131820615 to 2131820622. Within each pair QUESTION is again ANSWER + 1, but that comes
     * from the sort and is not a relation the class guarantees.
     */
    public static final int SPEEDING_1_ANSWER = 2131820615;
    public static final int SPEEDING_1_QUESTION = 2131820616;
    public static final int SPEEDING_2_ANSWER = 2131820617;
    public static final int SPEEDING_2_QUESTION = 2131820618;
    public static final int SPEEDING_3_ANSWER = 2131820619;
    public static final int SPEEDING_3_QUESTION = 2131820620;
    public static final int SPEEDING_4_ANSWER = 2131820621;
    public static final int SPEEDING_4_QUESTION = 2131820622;
    /**
     * DETECTION sorts before TRAINING, and each base name sorts before its _NO_SCORE form. The
     * four TRIP_END_ values therefore run detection, detection no-score, training, training
     * no-score, from 2131820623 to 2131820626.
     */
    public static final int TRIP_END_IN_DETECTION = 2131820623;
    public static final int TRIP_END_IN_DETECTION_NO_SCORE = 2131820624;
    public static final int TRIP_END_IN_TRAINING = 2131820625;
    public static final int TRIP_END_IN_TRAINING_NO_SCORE = 2131820626;
    /**
     * TRIP_SCORED comes before its _DRIVER, _PASSENGER and _TITLE variants (2131820627 to
     * 2131820630), the same base-then-suffix shape as END_OF_TRIP_. The offsets between the two
     * groups differ, though: _DRIVER is 50 apart (2131820628 − 2131820578) and _PASSENGER is 48
     * apart (2131820629 − 2131820581). Code that picks a variant by role must name each field.
     */
    public static final int TRIP_SCORED = 2131820627;
    public static final int TRIP_SCORED_DRIVER = 2131820628;
    public static final int TRIP_SCORED_PASSENGER = 2131820629;
    public static final int TRIP_SCORED_TITLE = 2131820630;
    /**
     * Like False, True is a valid identifier because only the lowercase true is reserved. It
     * follows TRIP_SCORED_TITLE because R (82) comes before r (114) at the second character. The
     * two fields are 48 apart (2131820631 − 2131820583), so neither can be derived from the other.
     */
    public static final int True = 2131820631;
    /**
     * VEHICLE_ADDED and VEHICLE_REMOVED are each directly followed by their _TITLE form
     * (2131820632 to 2131820635). ADDED sorts first because A comes before R.
     */
    public static final int VEHICLE_ADDED = 2131820632;
    public static final int VEHICLE_ADDED_TITLE = 2131820633;
    public static final int VEHICLE_REMOVED = 2131820634;
    public static final int VEHICLE_REMOVED_TITLE = 2131820635;
    /**
     * This is the first name that starts with a lowercase letter. Every capitalised name above has
     * a smaller value because uppercase letters (65–90) come before lowercase ones (97–122). The
     * values stay consecutive across that boundary: VEHICLE_REMOVED_TITLE is 2131820635 and this
     * field is 2131820636.
     */
    public static final int abc_action_bar_home_description = 2131820636;
    public static final int abc_action_bar_up_description = 2131820637;
    public static final int abc_action_menu_overflow_description = 2131820638;
    public static final int abc_action_mode_done = 2131820639;
    public static final int abc_activity_chooser_view_see_all = 2131820640;
    public static final int abc_activitychooserview_choose_application = 2131820641;
    /**
     * off sorts before on because f comes before n, so abc_capital_off gets 2131820642 and
     * abc_capital_on gets 2131820643. The v7_preference_off/on pair (2131822559/2131822560) and
     * the vh_off/vh_on pair (2131822606/2131822608, with a skip) follow the same order. Code
     * mapping a boolean to one of these must name the field rather than add the boolean to a base
     * value.
     */
    public static final int abc_capital_off = 2131820642;
    public static final int abc_capital_on = 2131820643;
    /**
     * The abc_menu_*_shortcut_label names take nine consecutive values, 2131820644 to 2131820652,
     * ordered by their middle words: alt, ctrl, delete, enter, function, meta, shift, space, sym.
     * abc_prepend_shortcut_label follows at 2131820653 because p comes after m.
     */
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
    /**
     * abc_search_hint (2131820654) comes before the abc_searchview_ names (2131820655 to
     * 2131820659) because the names part at search_ against searchv, and _ (95) comes before v
     * (118).
     */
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
     * The about_ names run from 2131820663 to 2131820674 with one skip: about_licensesTitle is
     * 2131820667 and about_patents_title is 2131820669, so 2131820668 belongs to no field here.
     * Camel-case and underscore styles are mixed in this group. Each character sorts by its code,
     * so about_eulaTitle still falls between about_disclosure_title and about_licensesTitle.
     */
    public static final int about_appVersion_s = 2131820663;
    public static final int about_copyright = 2131820664;
    public static final int about_disclosure_title = 2131820665;
    public static final int about_eulaTitle = 2131820666;
    public static final int about_licensesTitle = 2131820667;
    public static final int about_patents_title = 2131820669;
    public static final int about_privacyTitle = 2131820670;
    public static final int about_terms_and_conditions_title = 2131820671;
    public static final int about_terms_title = 2131820672;
    public static final int about_title = 2131820673;
    public static final int about_vehicle_warranty_title = 2131820674;
    public static final int acceept_button_fragment_welcome_eula = 2131820675;
    public static final int acceleration = 2131820676;
    /**
     * accelerometer_frequency (2131820678) sorts before accelerometer_sampling_frequency
     * (2131820679) because f comes before s. The gyro pair further down comes out the other way
     * round: those names part at gyro_ against gyros, and _ (95) comes before s (115), so
     * gyro_sampling_frequency gets the lower value.
     */
    public static final int accelerometer_frequency = 2131820678;
    public static final int accelerometer_sampling_frequency = 2131820679;
    public static final int accept = 2131820680;
    /**
     * accept is 2131820680 and accept_terms is 2131820683, so two numbers between them belong to
     * no field. The names sharing the accept prefix are therefore not consecutive.
     */
    public static final int accept_terms = 2131820683;
    /**
     * close sorts before open, so the close field is 2131820684 and the open field is 2131820685.
     * Code that chooses a description from drawer state has to name the field, because the order
     * follows letters rather than any state value.
     */
    public static final int accessibility_nav_drawer_close = 2131820684;
    public static final int accessibility_nav_drawer_open = 2131820685;
    public static final int accessibility_none = 2131820686;
    public static final int accessibility_showhide = 2131820687;
    /**
     * Where a message and a title share a stem, _message sorts first because m comes before t:
     * account_deactivated_message is 2131820688 and account_deactivated_title is 2131820689.
     * beacon_bt_tutorial_alert_message/_title at 2131820806/2131820807 follow the same rule.
     */
    public static final int account_deactivated_message = 2131820688;
    public static final int account_deactivated_title = 2131820689;
    public static final int account_error = 2131820690;
    public static final int account_has_active_associations_key = 2131820691;
    public static final int account_type = 2131820692;
    public static final int action_sheet_description = 2131820694;
    /**
     * The activate_account names run 2131820696, 2131820697, 2131820698, 2131820699 and then
     * 2131820701 for the where_you_can_find_codes form. 2131820700 is held by no field here, so
     * stepping by one from activate_account_login gives no valid id.
     */
    public static final int activate_account = 2131820696;
    public static final int activate_account_code = 2131820697;
    public static final int activate_account_id = 2131820698;
    public static final int activate_account_login = 2131820699;
    public static final int activate_account_where_you_can_find_codes = 2131820701;
    public static final int activate_try_and_buy_label = 2131820703;
    public static final int activate_your_account = 2131820704;
    public static final int activation_code_expired_title = 2131820705;
    public static final int activation_code_is_sent = 2131820706;
    public static final int activation_code_sent = 2131820707;
    public static final int active_new_account_button_heading = 2131820708;
    public static final int add = 2131820709;
    public static final int add_driver_search_prompt = 2131820711;
    public static final int add_drivers = 2131820712;
    public static final int add_members = 2131820713;
    public static final int add_more_photos = 2131820714;
    public static final int add_new_driver = 2131820715;
    public static final int add_photo = 2131820716;
    public static final int address = 2131820717;
    public static final int address_unavailable = 2131820718;
    public static final int admin = 2131820719;
    public static final int agree = 2131820721;
    public static final int agree_use_location = 2131820722;
    public static final int airplane = 2131820723;
    /**
     * This name sorts before alert_acceleration (2131820724 against 2131820725) because capital O
     * (79) comes before lowercase a (97). A capital letter after a shared prefix places a name
     * ahead of all its lowercase siblings.
     */
    public static final int alert_OK_button_title = 2131820724;
    public static final int alert_acceleration = 2131820725;
    public static final int alert_activation_code_expired_message = 2131820726;
    public static final int alert_braking = 2131820728;
    public static final int alert_curfew = 2131820729;
    public static final int alert_filter = 2131820731;
    public static final int alert_geofence = 2131820732;
    /**
     * alertsTitle (2131820736) falls between alert_geofence (2131820732) and alerts_late_night
     * (2131820737): at the sixth character _ (95) comes before s (115), and at the seventh T (84)
     * comes before _ (95). Code that filters names by the alerts_ prefix would miss this field.
     */
    public static final int alertsTitle = 2131820736;
    public static final int alerts_late_night = 2131820737;
    public static final int alerts_late_night_text = 2131820738;
    public static final int alerts_late_night_toggle = 2131820739;
    public static final int alerts_set_score = 2131820740;
    public static final int all_alerts = 2131820743;
    public static final int all_events = 2131820744;
    public static final int all_models = 2131820746;
    public static final int all_vehicle_makes = 2131820747;
    public static final int allow_battery_optimization = 2131820748;
    public static final int allow_bluetooth = 2131820749;
    public static final int allow_enable_location = 2131820750;
    public static final int allow_location = 2131820751;
    public static final int allow_physical_activity = 2131820752;
    public static final int already_have_account = 2131820753;
    public static final int already_have_an_account_sign_in = 2131820754;
    public static final int amica_contact_phone_number = 2131820755;
    public static final int amica_contact_website = 2131820756;
    public static final int analytics_help_us = 2131820757;
    public static final int analytics_settings = 2131820758;
    public static final int any_injuries = 2131820760;
    public static final int app_build_tag = 2131820761;
    public static final int app_info = 2131820764;
    /**
     * Declared without an initializer, this is a blank final and must receive exactly one
     * assignment in the static block; the compiler rejects the class if that assignment is removed
     * or repeated. It is not a constant expression, so it cannot be a switch case label. Other
     * classes read its value, 2131820765 (between app_info and app_updates_title), from this class
     * at run time, which initializes the class first.
     */
    public static final int app_name;
    public static final int app_updates_title = 2131820766;
    public static final int app_usage_anonymous = 2131820767;
    public static final int app_usage_anonymous_desc = 2131820768;
    public static final int app_usage_off = 2131820769;
    public static final int app_usage_off_desc = 2131820770;
    public static final int app_usage_on = 2131820771;
    public static final int app_usage_on_desc = 2131820772;
    public static final int appbar_scrolling_view_behavior = 2131820773;
    public static final int apply_filter = 2131820774;
    /**
     * The month names are ordered alphabetically, not by calendar: april 2131820775, august
     * 2131820781, december 2131821094, february 2131821353, january 2131821553, july 2131821562,
     * june 2131821563, march 2131821755, may 2131821774, november 2131821914, october 2131821921,
     * september 2131822152. A lookup from month number to id therefore has to list the fields
     * explicitly in calendar order.
     */
    public static final int april = 2131820775;
    public static final int as_of_date = 2131820777;
    public static final int associate_you_vehicle = 2131820778;
    public static final int at_time = 2131820779;
    public static final int at_time_for_interval = 2131820780;
    public static final int august = 2131820781;
    public static final int authenticate = 2131820782;
    public static final int authenticate_msg_bottom = 2131820783;
    public static final int authenticate_msg_content = 2131820784;
    public static final int authenticate_msg_title = 2131820785;
    public static final int avg_speed = 2131820787;
    public static final int award_title_type = 2131820792;
    public static final int back = 2131820794;
    /**
     * Four consecutive values follow an info, info_header, warning, warning_header pattern
     * (2131820795 to 2131820798). The same pattern repeats for bluetooth_enable_, devices_,
     * location_permissions_, location_services_, phone_battery_ and physical_activity_. In
     * optimize_battery_, optimize_battery_power_saver_warning (2131821941) sorts between
     * info_header and warning, which breaks the fixed step of one.
     */
    public static final int background_location_info = 2131820795;
    public static final int background_location_info_header = 2131820796;
    public static final int background_location_warning = 2131820797;
    public static final int background_location_warning_header = 2131820798;
    public static final int badge_monthly_reminder = 2131820799;
    public static final int base_lang = 2131820800;
    public static final int basic_profile = 2131820801;
    public static final int battery_is_low_message = 2131820802;
    public static final int battery_optimization = 2131820803;
    /**
     * This is a blank final set to 2131820804 in the static block, while battery_is_low_message
     * two lines up is an inline constant at 2131820802. As a result only the is_low field can be a
     * switch case label, and readers of this field trigger initialization of the class.
     */
    public static final int battery_was_low_message;
    public static final int beacon_bt_tutorial_alert_message = 2131820806;
    public static final int beacon_bt_tutorial_alert_title = 2131820807;
    public static final int beacon_bt_tutorial_alert_title_android = 2131820808;
    public static final int beacon_connection_option_a = 2131820809;
    public static final int beacon_connection_option_b = 2131820810;
    public static final int beacon_connection_options = 2131820811;
    public static final int beacon_connection_prompt = 2131820812;
    /**
     * This blank final gets 2131820814 in the static block, between beacon_connection_prompt at
     * 2131820812 and biking at 2131820816. Its neighbours are compile-time constants, so this
     * field and the fields around it are read in different ways despite their adjacent numbers.
     */
    public static final int beacon_help_url;
    public static final int biking = 2131820816;
    public static final int bio = 2131820817;
    /**
     * bluetooth is 2131820818 and bluetooth_assist is 2131820819, but the next field,
     * bluetooth_enable_info, is 2131820821. The skip means a name-prefix group is not necessarily
     * one unbroken run of numbers.
     */
    public static final int bluetooth = 2131820818;
    public static final int bluetooth_assist = 2131820819;
    public static final int bluetooth_enable_info = 2131820821;
    public static final int bluetooth_enable_info_header = 2131820822;
    public static final int bluetooth_enable_warning = 2131820823;
    public static final int bluetooth_enable_warning_header = 2131820824;
    public static final int bluetooth_permission_allow = 2131820825;
    public static final int bluetooth_permission_deny = 2131820826;
    public static final int bluetooth_permission_message = 2131820827;
    public static final int boat = 2131820829;
    public static final int bottom_sheet_behavior = 2131820830;
    public static final int bottomsheet_action_expand_halfway = 2131820831;
    public static final int braking = 2131820832;
    /**
     * bronze (2131820834), gold (2131821428) and silver (2131822239) are ordered alphabetically.
     * Comparing these ids therefore puts gold between bronze and silver, and any ordering by tier
     * must be written out by name. The unfinished_policy_year_message_for_chart_ suffixes below
     * (bronze, gold, non_medal, silver) follow the same alphabetical order.
     */
    public static final int bronze = 2131820834;
    public static final int bt_assist_setup_connect = 2131820836;
    public static final int bt_assist_setup_title = 2131820837;
    /**
     * The bt_obd_ names span 2131820840 to 2131820894. In each subgroup with the suffixes action,
     * cancel, detail and title, those four come out in that order. bt_obd_network_error_action
     * through _title, for example, are 2131820860 to 2131820863.
     */
    public static final int bt_obd_cell_forget = 2131820840;
    public static final int bt_obd_connected_devices = 2131820841;
    public static final int bt_obd_disconnect_action = 2131820849;
    public static final int bt_obd_disconnect_cancel = 2131820850;
    public static final int bt_obd_disconnect_detail = 2131820851;
    public static final int bt_obd_disconnect_title = 2131820852;
    public static final int bt_obd_forget = 2131820854;
    public static final int bt_obd_forget_message = 2131820855;
    public static final int bt_obd_incorrect_device_action = 2131820856;
    public static final int bt_obd_incorrect_device_cancel = 2131820857;
    public static final int bt_obd_incorrect_device_detail = 2131820858;
    public static final int bt_obd_incorrect_device_title = 2131820859;
    public static final int bt_obd_network_error_action = 2131820860;
    public static final int bt_obd_network_error_cancel = 2131820861;
    public static final int bt_obd_network_error_detail = 2131820862;
    public static final int bt_obd_network_error_title = 2131820863;
    public static final int bt_obd_no_devices_action = 2131820864;
    public static final int bt_obd_no_devices_detail = 2131820865;
    public static final int bt_obd_no_devices_title = 2131820866;
    public static final int bt_obd_not_connected_devices = 2131820867;
    public static final int bt_obd_not_paired_devices = 2131820868;
    public static final int bt_obd_pair_now = 2131820869;
    public static final int bt_obd_sidenav_title = 2131820873;
    public static final int bt_obd_success_action = 2131820875;
    public static final int bt_obd_success_detail = 2131820876;
    public static final int bt_obd_success_title = 2131820877;
    public static final int bt_obd_title = 2131820878;
    public static final int bt_obd_warning_cancel = 2131820879;
    public static final int bt_obd_warning_message = 2131820880;
    public static final int bt_obd_warning_settings = 2131820881;
    public static final int bt_obd_warning_title = 2131820882;
    /**
     * detail_n and title_n differ by 8 (2131820891 − 2131820883) for each n from 1 to 4. The four
     * numbers 2131820887 to 2131820890 between the two runs belong to no field here, so that
     * offset is an accident of layout rather than a rule.
     */
    public static final int bt_obd_wizard_detail_1 = 2131820883;
    public static final int bt_obd_wizard_detail_2 = 2131820884;
    public static final int bt_obd_wizard_detail_3 = 2131820885;
    public static final int bt_obd_wizard_detail_4 = 2131820886;
    public static final int bt_obd_wizard_title_1 = 2131820891;
    public static final int bt_obd_wizard_title_2 = 2131820892;
    public static final int bt_obd_wizard_title_3 = 2131820893;
    public static final int bt_obd_wizard_title_4 = 2131820894;
    public static final int bullet = 2131820896;
    public static final int bus = 2131820897;
    public static final int business = 2131820898;
    /**
     * Java names are case-sensitive, so button_OK here (2131820899) and button_ok further down
     * (2131820913) are separate fields with different values. button_OK sorts first because O (79)
     * comes before every lowercase letter. Using one for the other yields a different id, and the
     * lowercase one is a blank final that cannot be a case label.
     */
    public static final int button_OK = 2131820899;
    public static final int button_airplane_location = 2131820900;
    public static final int button_airplane_network = 2131820901;
    public static final int button_back = 2131820902;
    public static final int button_background = 2131820903;
    public static final int button_battery_location = 2131820904;
    public static final int button_bluetooth = 2131820905;
    public static final int button_done = 2131820906;
    public static final int button_enable = 2131820907;
    public static final int button_later = 2131820908;
    public static final int button_location_disabled = 2131820909;
    public static final int button_location_permission = 2131820910;
    public static final int button_next = 2131820911;
    public static final int button_no_network = 2131820912;
    /**
     * This blank final is assigned 2131820913 in the static block, which places it between
     * button_no_network (2131820912) and button_playrequired (2131820914). The fields on either
     * side are compile-time constants.
     */
    public static final int button_ok;
    public static final int button_playrequired = 2131820914;
    public static final int button_playversion = 2131820915;
    /**
     * button_undo and button_update are both blank finals, assigned consecutive values 2131820916
     * and 2131820917 in the static block. by_setting_phone_for_recording continues at 2131820918
     * as an inline constant.
     */
    public static final int button_undo;
    public static final int button_update;
    public static final int by_setting_phone_for_recording = 2131820918;
    /**
     * The digits are appended without an underscore, giving three consecutive values, 2131820920
     * to 2131820922. No field is named calculating without a digit, so code choosing among the
     * three by index must map 1, 2 and 3 to the field names.
     */
    public static final int calculating1 = 2131820920;
    public static final int calculating2 = 2131820921;
    public static final int calculating3 = 2131820922;
    public static final int cancel = 2131820923;
    public static final int cancel_invite = 2131820924;
    public static final int cancel_vehicle_guest_description = 2131820925;
    public static final int cancel_vehicle_heading = 2131820926;
    public static final int cancel_vehicle_owner_description = 2131820927;
    public static final int cannot_automatically_detect = 2131820928;
    public static final int cannot_display_mile_data = 2131820929;
    public static final int card_bluetooth_detection = 2131820930;
    public static final int change_password_cap_words = 2131820932;
    public static final int change_photo = 2131820933;
    public static final int character_counter_content_description = 2131820934;
    public static final int character_counter_overflowed_content_description = 2131820935;
    public static final int character_counter_pattern = 2131820936;
    public static final int charts_no_data_text = 2131820938;
    public static final int charts_yearly_title = 2131820939;
    /**
     * regex sorts before suffix, so check_availability_regex is 2131820941 and
     * check_availability_suffix is 2131820942. The two share a prefix but hold different ids, and
     * nothing here combines them.
     */
    public static final int check_availability_regex = 2131820941;
    public static final int check_availability_suffix = 2131820942;
    public static final int chip_text = 2131820944;
    public static final int choose_atleast_one_driver = 2131820946;
    public static final int city = 2131820949;
    public static final int clear = 2131820951;
    public static final int clear_report = 2131820952;
    public static final int clear_report_message = 2131820953;
    public static final int clear_report_question = 2131820954;
    public static final int clear_text_end_icon_content_description = 2131820955;
    public static final int close = 2131820956;
    public static final int collection_key = 2131820957;
    public static final int collision_details = 2131820958;
    public static final int collision_details_dots = 2131820959;
    public static final int collision_details_driveable = 2131820960;
    public static final int collision_details_vehicles = 2131820961;
    public static final int com_mixpanel_android_close = 2131820963;
    public static final int com_mixpanel_android_done = 2131820964;
    public static final int com_mixpanel_android_exit = 2131820965;
    public static final int com_mixpanel_android_logo = 2131820966;
    public static final int com_mixpanel_android_notification_image = 2131820967;
    /**
     * The common_ names from 2131820968 to 2131820982 form _button, _text, _title triples for each
     * of enable, install and update. Each triple is consecutive: the enable triple is 2131820968
     * to 2131820970 and the update triple is 2131820978 to 2131820980.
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
    public static final int common_login_error = 2131820983;
    public static final int common_open_on_phone = 2131820984;
    public static final int common_signin_button_text = 2131820985;
    public static final int common_signin_button_text_long = 2131820986;
    /**
     * The config_ names run 2131820989 to 2131820995, and 2131820992 belongs to no field.
     * config_defaultUnits_key precedes config_disallowed_characters because e comes before i; the
     * capital U appears only later in the name and does not affect their order.
     */
    public static final int complete_account_activation = 2131820988;
    public static final int config_activate_account_login_regex = 2131820989;
    public static final int config_defaultUnits_key = 2131820990;
    public static final int config_disallowed_characters = 2131820991;
    public static final int config_portal_url = 2131820993;
    public static final int config_share_url = 2131820994;
    public static final int config_trial_portal_url = 2131820995;
    /**
     * The confirm_ names are not one unbroken run: confirm_any_injuries is 2131820998 and
     * confirm_driver is 2131821001, and later gaps appear before 2131821004, 2131821007,
     * 2131821010 and 2131821015. A range test on the first and last values would also match
     * numbers held by no field.
     */
    public static final int confirm = 2131820996;
    public static final int confirm_and_send = 2131820997;
    public static final int confirm_any_injuries = 2131820998;
    public static final int confirm_driver = 2131821001;
    public static final int confirm_injuries_description = 2131821004;
    public static final int confirm_is_vehicle_drivable = 2131821007;
    public static final int confirm_new_password = 2131821008;
    public static final int confirm_no_insurance_details_provided = 2131821010;
    public static final int confirm_no_photos = 2131821011;
    public static final int confirm_password = 2131821012;
    public static final int confirm_report = 2131821013;
    public static final int confirm_vehicles_involved = 2131821015;
    public static final int connect_device = 2131821016;
    public static final int connect_to_internet = 2131821017;
    /**
     * A blank final assigned 2131821018 in the static block, between connect_to_internet at
     * 2131821017 and contactUs_email at 2131821019. Only this name in that stretch cannot be used
     * as a constant expression.
     */
    public static final int connector;
    /**
     * The contactUs_ names (2131821019 to 2131821023) come before contact_insurance_try_and_buy
     * because U (85) comes before _ (95). contactus_info_1 (2131821031) comes after contact_us
     * (2131821028) because _ comes before u (117). Three spellings of the same stem are thus
     * spread across this range.
     */
    public static final int contactUs_email = 2131821019;
    public static final int contactUs_learn_more = 2131821020;
    public static final int contactUs_self_serve_portal = 2131821021;
    public static final int contactUs_tty = 2131821022;
    public static final int contactUs_voice_tel = 2131821023;
    public static final int contact_insurance_try_and_buy = 2131821024;
    public static final int contact_me_address = 2131821025;
    public static final int contact_us = 2131821028;
    public static final int contactus_info_1 = 2131821031;
    public static final int contactus_info_2 = 2131821032;
    public static final int contactus_title = 2131821033;
    public static final int contract_owner = 2131821035;
    public static final int contract_owners_and_guest_drivers = 2131821036;
    public static final int conversion_button = 2131821037;
    public static final int conversion_footer = 2131821038;
    public static final int copy = 2131821039;
    public static final int cornering = 2131821040;
    public static final int create = 2131821051;
    public static final int create_account = 2131821052;
    public static final int create_leaderboard = 2131821053;
    public static final int create_password = 2131821054;
    public static final int create_password_onboarding = 2131821055;
    public static final int create_username = 2131821056;
    public static final int creating = 2131821057;
    public static final int credentials = 2131821058;
    public static final int crop_photo = 2131821059;
    public static final int current_discount = 2131821060;
    public static final int current_discount_body = 2131821061;
    public static final int current_password = 2131821062;
    public static final int custom_url_eula = 2131821063;
    public static final int custom_url_privacy_policy = 2131821064;
    public static final int customer_site = 2131821065;
    public static final int customized_FAQ_url = 2131821066;
    public static final int customized_url_eula = 2131821067;
    public static final int damage_report_button_title = 2131821068;
    public static final int damage_report_description = 2131821069;
    public static final int damage_report_title = 2131821070;
    public static final int dashboard = 2131821071;
    public static final int dashboard_board_share_text = 2131821072;
    public static final int dashboard_leaderboard_btn = 2131821073;
    public static final int dashboard_leaderboard_notification = 2131821074;
    public static final int dashboard_leaderboard_notification_top_ten = 2131821075;
    public static final int dashboard_no_data = 2131821076;
    public static final int dashboard_notice = 2131821077;
    public static final int dashboard_text_mobile = 2131821078;
    public static final int dashboard_text_not_mobile = 2131821079;
    public static final int dashboard_welcome = 2131821080;
    /**
     * 12hr sorts before 24hr because the digit 1 comes before 2, giving 2131821083 and 2131821084.
     * Code choosing by clock setting has to name the field it wants.
     */
    public static final int date = 2131821081;
    public static final int date_hour_format_12hr = 2131821083;
    public static final int date_hour_format_24hr = 2131821084;
    public static final int date_time_location_title = 2131821085;
    public static final int day = 2131821086;
    public static final int december = 2131821094;
    public static final int decline = 2131821095;
    public static final int default_vehicle_name = 2131821096;
    public static final int define_circularprogressbutton = 2131821098;
    public static final int delete = 2131821099;
    public static final int delete_group = 2131821101;
    public static final int delete_leaderboard_member_message = 2131821102;
    public static final int delete_leaderboard_member_title = 2131821103;
    public static final int delete_leaderboard_message = 2131821104;
    public static final int delete_leaderboard_title = 2131821105;
    public static final int deleting = 2131821107;
    public static final int developer_gateway_url = 2131821108;
    public static final int developer_portal_url = 2131821109;
    public static final int device_audio_description = 2131821110;
    public static final int device_headset_description = 2131821113;
    public static final int device_headsetaudio_description = 2131821114;
    public static final int devices = 2131821120;
    public static final int devices_info = 2131821121;
    public static final int devices_info_header = 2131821122;
    public static final int devices_warning = 2131821123;
    public static final int devices_warning_header = 2131821124;
    /**
     * The dfu_ names take 27 consecutive values, 2131821125 to 2131821151. In the dfu_status_ part
     * each state name is directly followed by its _msg form where one exists, as with aborted at
     * 2131821128 and aborted_msg at 2131821129. dfu_status_initializing (2131821141) has no _msg
     * form, so the step between states varies.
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
    /**
     * uploading_part (2131821148) comes after uploading_msg (2131821147) because m comes before p.
     * For the uploading state the _msg form is therefore not the last value.
     */
    public static final int dfu_status_uploading_part = 2131821148;
    public static final int dfu_status_validating = 2131821149;
    public static final int dfu_status_validating_msg = 2131821150;
    public static final int dfu_unknown_name = 2131821151;
    public static final int disable_optimize_battery = 2131821152;
    public static final int disabled = 2131821153;
    public static final int discardedTripValues = 2131821154;
    public static final int disclosure_page_url_string = 2131821155;
    public static final int disconnect = 2131821156;
    public static final int discount = 2131821157;
    public static final int discount_100_day_scores_header = 2131821158;
    public static final int discount_updated = 2131821164;
    public static final int discount_updated_date_format = 2131821165;
    public static final int dismiss = 2131821167;
    public static final int display_name_placeholder = 2131821168;
    public static final int display_name_required = 2131821169;
    public static final int display_name_required_message = 2131821170;
    public static final int display_name_required_message_profile = 2131821171;
    public static final int distance = 2131821172;
    public static final int distance_driven = 2131821175;
    public static final int distracted_driving_title = 2131821177;
    public static final int distracted_estimated_usage = 2131821178;
    public static final int distracted_event = 2131821179;
    public static final int distracted_for_time = 2131821182;
    public static final int distracted_title = 2131821183;
    public static final int dmg_report = 2131821184;
    public static final int done = 2131821185;
    /**
     * driveDot_ (2131821187 to 2131821189) and drive_dot_ (2131821196 to 2131821198) are two
     * separate stem spellings kept apart by the drive_complete names. D (68) comes before _ (95),
     * so the camel-case stem sorts first.
     */
    public static final int driveDot_battery_status = 2131821187;
    public static final int driveDot_device = 2131821188;
    public static final int driveDot_firmware = 2131821189;
    public static final int drive_complete = 2131821190;
    public static final int drive_complete_header_not_verified_by_bluetooth = 2131821192;
    public static final int drive_complete_message = 2131821193;
    public static final int drive_complete_message_not_verified_by_bluetooth = 2131821194;
    public static final int drive_complete_message_verified_by_bluetooth = 2131821195;
    public static final int drive_dot_battery = 2131821196;
    public static final int drive_dot_info = 2131821197;
    public static final int drive_dot_info_header = 2131821198;
    public static final int drive_trip_recording = 2131821199;
    public static final int driver = 2131821200;
    public static final int driver_event_alerts = 2131821201;
    public static final int driver_info = 2131821202;
    public static final int driver_number = 2131821203;
    public static final int driver_profile = 2131821209;
    /**
     * The five driver_type_ names run 2131821210 to 2131821214 in alphabetical order (commuter,
     * frequent, occasional, professional, weekend). Converting a type code to an id has to name
     * each field.
     */
    public static final int driver_type_commuter = 2131821210;
    public static final int driver_type_frequent = 2131821211;
    public static final int driver_type_occasional = 2131821212;
    public static final int driver_type_professional = 2131821213;
    public static final int driver_type_weekend = 2131821214;
    public static final int drivers_license = 2131821215;
    public static final int drivesync_gateway_server_url = 2131821216;
    public static final int drivesync_trial_gateway_server_url = 2131821217;
    public static final int driving_alerts = 2131821218;
    public static final int driving_facts = 2131821219;
    public static final int driving_feedback_title = 2131821221;
    public static final int driving_history_average_speed = 2131821222;
    public static final int driving_history_distance_driven = 2131821223;
    public static final int driving_history_long_month_format = 2131821224;
    public static final int driving_history_policy_year = 2131821225;
    public static final int driving_history_time = 2131821226;
    public static final int driving_history_trips = 2131821227;
    public static final int drivingfacts = 2131821228;
    public static final int earned_acc = 2131821229;
    public static final int earned_braking = 2131821230;
    public static final int earned_cornering = 2131821231;
    /**
     * The suffixes skip 4 and 6, but the values do not: tip_1, 2, 3, 5, 7 and 8 take 2131821232 to
     * 2131821237 in a row. The number in a name is therefore not an offset, and tip_5 is the base
     * plus 3, not plus 4.
     */
    public static final int earned_distracted_tip_1 = 2131821232;
    public static final int earned_distracted_tip_2 = 2131821233;
    public static final int earned_distracted_tip_3 = 2131821234;
    public static final int earned_distracted_tip_5 = 2131821235;
    public static final int earned_distracted_tip_7 = 2131821236;
    public static final int earned_distracted_tip_8 = 2131821237;
    public static final int earned_distracted_tip_fouces = 2131821238;
    public static final int earned_distracted_tip_interactions = 2131821239;
    public static final int earned_distracted_tip_passengers = 2131821240;
    public static final int earned_distracted_tip_phone = 2131821241;
    public static final int earned_distracted_tip_route = 2131821242;
    public static final int earned_payd = 2131821243;
    public static final int earned_speed = 2131821244;
    public static final int edit = 2131821245;
    public static final int edit_first_name = 2131821246;
    public static final int edit_last_name = 2131821247;
    public static final int edit_profile_birth_month = 2131821251;
    public static final int edit_profile_birth_year = 2131821252;
    public static final int edit_profile_description = 2131821253;
    public static final int edit_profile_display_name = 2131821254;
    public static final int edit_profile_dn = 2131821255;
    public static final int edit_profile_dn_required = 2131821256;
    public static final int edit_profile_driver_type = 2131821257;
    public static final int edit_profile_edit = 2131821258;
    public static final int edit_profile_gender = 2131821261;
    public static final int edit_profile_invalid = 2131821264;
    public static final int edit_profile_manage_public = 2131821265;
    public static final int edit_profile_picture_too_large = 2131821267;
    public static final int edit_profile_policy_number_description = 2131821268;
    public static final int edit_profile_postal = 2131821269;
    public static final int edit_profile_primary_veh = 2131821270;
    public static final int edit_profile_req = 2131821271;
    public static final int edit_profile_req_msg = 2131821272;
    public static final int edit_profile_save = 2131821273;
    public static final int edit_profile_title = 2131821274;
    public static final int edit_profile_what_desc = 2131821277;
    public static final int edit_profile_what_is_this = 2131821278;
    public static final int edit_profile_what_title = 2131821279;
    public static final int edit_trip = 2131821280;
    public static final int edit_trip_details_error = 2131821281;
    public static final int edit_vehicle = 2131821283;
    public static final int edit_vh_about_nickname_desc = 2131821284;
    public static final int edit_vh_about_nickname_title = 2131821285;
    public static final int edit_vh_profile_what_is_this = 2131821286;
    public static final int email_address = 2131821287;
    public static final int empty = 2131821288;
    public static final int enable_location_in_order_to_use = 2131821289;
    public static final int enable_location_services = 2131821290;
    public static final int enable_physical_activity = 2131821291;
    public static final int enable_to_edit_value = 2131821292;
    public static final int enabled = 2131821293;
    /**
     * end, end_format, end_trip and end_upper_case take 2131821294 to 2131821297. The start_
     * counterparts are 982 higher for start and start_format (2131822277 − 2131821295) but 983
     * higher for start_upper_case, because start_trial sits among them. A start form cannot be
     * derived from an end form.
     */
    public static final int end = 2131821294;
    public static final int end_format = 2131821295;
    public static final int end_trip = 2131821296;
    public static final int end_upper_case = 2131821297;
    public static final int enrollment_automation_version = 2131821298;
    public static final int enter_info_for_activation_email = 2131821300;
    public static final int enter_leaderboard_name = 2131821301;
    public static final int enter_manually = 2131821302;
    public static final int enter_odometer_number = 2131821303;
    public static final int error = 2131821308;
    public static final int error_account_not_created = 2131821310;
    public static final int error_enter_leaderboard_name = 2131821311;
    public static final int error_guest_invitation = 2131821312;
    public static final int error_icon_content_description = 2131821313;
    public static final int error_load_mock_trip_data = 2131821314;
    public static final int error_loading_logbook = 2131821315;
    public static final int error_missing_fields = 2131821316;
    public static final int error_network = 2131821317;
    public static final int error_obtaining_location = 2131821318;
    public static final int error_occurred = 2131821319;
    public static final int error_password_cannot_be_the_same = 2131821320;
    public static final int error_password_required = 2131821321;
    public static final int error_select_vehicle = 2131821323;
    public static final int error_server_ticket_expired = 2131821324;
    public static final int error_typo_in_url = 2131821325;
    public static final int error_username_cannot_be_the_same = 2131821326;
    public static final int estimated_discount = 2131821327;
    public static final int eula_header = 2131821330;
    public static final int eula_scroll_down = 2131821331;
    public static final int eula_title = 2131821332;
    public static final int events = 2131821333;
    public static final int existing_family = 2131821336;
    public static final int existing_family_driver_title = 2131821337;
    public static final int existing_family_title = 2131821338;
    public static final int exit_activation = 2131821339;
    public static final int expand_button_title = 2131821340;
    public static final int exposed_dropdown_menu_content_description = 2131821341;
    public static final int fab_transformation_scrim_behavior = 2131821342;
    public static final int fab_transformation_sheet_behavior = 2131821343;
    public static final int facebook = 2131821344;
    public static final int faq_contact_us = 2131821346;
    public static final int faq_did_not_find_answer = 2131821348;
    public static final int faq_header = 2131821349;
    public static final int faq_item = 2131821350;
    public static final int faqs = 2131821351;
    public static final int fcm_fallback_notification_channel_label = 2131821352;
    public static final int february = 2131821353;
    public static final int feedback = 2131821354;
    public static final int feedback_base_url = 2131821355;
    public static final int feedback_email_to = 2131821356;
    public static final int feedback_for_telematics_app = 2131821357;
    public static final int feedback_oops_no_browser_feedback = 2131821358;
    public static final int feedback_oops_no_browser_feedback_title = 2131821359;
    public static final int feedback_phone_num = 2131821360;
    /**
     * female (2131821361) and male (2131821727) are far apart, while
     * leaderboard_filter_genders_female and _male are adjacent at 2131821631 and 2131821632. Where
     * two groups use the same word, they still hold unrelated ids.
     */
    public static final int female = 2131821361;
    public static final int fill_out_before_saving = 2131821362;
    public static final int filter = 2131821363;
    public static final int filter_after_date = 2131821364;
    public static final int filter_before_date = 2131821365;
    public static final int filter_distance_long_short = 2131821366;
    public static final int filter_distance_short_long = 2131821367;
    public static final int filter_from = 2131821368;
    public static final int filter_newest_to_oldest = 2131821371;
    public static final int filter_oldest_to_newest = 2131821372;
    public static final int filter_overall_score = 2131821373;
    public static final int filter_people = 2131821374;
    public static final int filter_results = 2131821376;
    public static final int filter_score_high_low = 2131821377;
    public static final int filter_score_low_high = 2131821378;
    public static final int filter_select_a_day = 2131821379;
    public static final int filter_sort = 2131821380;
    public static final int filter_sort_by = 2131821381;
    public static final int filter_to = 2131821382;
    public static final int filter_trip_purpose = 2131821383;
    public static final int filter_vehicle = 2131821384;
    public static final int find_my_car = 2131821386;
    public static final int find_my_vehicle_connectivity_error = 2131821387;
    public static final int find_my_vehicle_need_trip = 2131821388;
    public static final int find_my_vehicle_private_trip = 2131821389;
    public static final int find_my_vehicle_something_went_wrong = 2131821390;
    public static final int finished_driving = 2131821391;
    public static final int finished_policy_year_message_for_chart = 2131821392;
    public static final int finished_policy_year_message_for_chart_non_medal = 2131821393;
    /**
     * firstName (2131821395) is directly followed by firstRowSwitch (2131821396) because N comes
     * before R. lastName (2131821601) and secondRowSwitch (2131822139) sit far from their
     * counterparts, so paired fields are not reachable from one another by offset.
     */
    public static final int firstName = 2131821395;
    public static final int firstRowSwitch = 2131821396;
    public static final int fmc_my_trip = 2131821397;
    public static final int fmc_notmy_trip = 2131821398;
    public static final int for_assistance = 2131821399;
    public static final int forgot_password = 2131821400;
    public static final int forgot_password_description = 2131821401;
    public static final int forgot_password_have_code = 2131821402;
    public static final int forgot_password_header = 2131821403;
    public static final int forgot_password_reset_request_failure = 2131821404;
    public static final int forgot_password_reset_request_success = 2131821405;
    public static final int forgot_password_submit = 2131821406;
    public static final int gcm_project_number = 2131821408;
    public static final int geofence_alerts_button_text = 2131821410;
    public static final int geofence_alerts_switch_text = 2131821411;
    public static final int geofence_alerts_text = 2131821412;
    public static final int geofence_alerts_title = 2131821413;
    public static final int geofence_error_too_big_toast = 2131821416;
    public static final int geofence_error_too_small_toast = 2131821417;
    public static final int geofence_information_body = 2131821418;
    public static final int geofence_information_title = 2131821419;
    public static final int geofence_network_error_body = 2131821420;
    public static final int geofence_network_error_ok = 2131821421;
    public static final int geofence_network_error_title = 2131821422;
    public static final int german_locale = 2131821423;
    public static final int git_commit = 2131821424;
    public static final int git_description = 2131821425;
    public static final int go_to_instructions = 2131821426;
    public static final int go_to_settings = 2131821427;
    public static final int gold = 2131821428;
    public static final int google_analytics = 2131821430;
    public static final int google_maps_api_key = 2131821434;
    public static final int google_play_service_must_be_installed = 2131821435;
    public static final int goto_month = 2131821437;
    public static final int goto_today = 2131821438;
    public static final int goto_year = 2131821439;
    public static final int gps_trip_failure = 2131821440;
    public static final int guest_accepted_invite = 2131821441;
    public static final int guest_driver = 2131821442;
    public static final int guest_drivers = 2131821445;
    public static final int guest_email_address = 2131821446;
    public static final int guest_first_name = 2131821447;
    public static final int guest_last_name = 2131821449;
    public static final int guest_no_invites_or_vehicles_action = 2131821450;
    public static final int guest_no_invites_or_vehicles_title = 2131821451;
    public static final int guest_phone_number = 2131821454;
    public static final int guest_removed = 2131821455;
    public static final int gyro_sampling_frequency = 2131821457;
    public static final int gyroscope_frequency = 2131821458;
    /**
     * The harsh_ trio takes 2131821462 to 2131821464 in acceleration, braking, cornering order.
     * The plain acceleration, braking and cornering fields are 2131820676, 2131820832 and
     * 2131821040, so each plain-to-harsh difference is different.
     */
    public static final int harsh_acceleration = 2131821462;
    public static final int harsh_braking = 2131821463;
    public static final int harsh_cornering = 2131821464;
    public static final int hide_bottom_view_on_scroll_behavior = 2131821466;
    /**
     * The severity names sort alphabetically: high 2131821467, low 2131821720, medium 2131821781.
     * Comparing their ids therefore does not rank them from low to high; that order has to come
     * from code that names each field.
     */
    public static final int high_severity = 2131821467;
    public static final int highscore = 2131821468;
    public static final int hours_of_operation_timezone = 2131821470;
    public static final int how_to_achieve_award = 2131821471;
    public static final int i_am_contract_owner = 2131821472;
    public static final int i_am_guest_driver = 2131821473;
    public static final int i_have_activation_code = 2131821474;
    public static final int icon_content_description = 2131821475;
    public static final int imei = 2131821476;
    public static final int imsBluetooth_gateway_url = 2131821477;
    public static final int imspermission_request_location = 2131821478;
    public static final int in_progress = 2131821479;
    public static final int inactive_account_error = 2131821480;
    public static final int incident_insurance_instructions = 2131821481;
    public static final int incident_report = 2131821482;
    public static final int incident_reporting_complete_sections = 2131821483;
    public static final int incident_scene = 2131821485;
    public static final int info = 2131821486;
    /**
     * These six blank finals are assigned 2131821487 to 2131821492 in the static block. Together
     * with info (2131821486, inline) and injuries_description (2131821493, inline) they form one
     * consecutive run that mixes both kinds of field.
     */
    public static final int info_card_title;
    public static final int info_missed_trips_title;
    public static final int info_new_release;
    public static final int info_snooze_title;
    public static final int info_update_android;
    public static final int info_update_title;
    public static final int injuries_description = 2131821493;
    public static final int injuries_title = 2131821494;
    public static final int insurance_card = 2131821497;
    public static final int insurance_details = 2131821498;
    /**
     * The insurance_details_form_ names take 26 consecutive values, 2131821499 to 2131821524,
     * ordered alphabetically by their last words. Form code that walks fields in screen order
     * cannot take that order from these numbers.
     */
    public static final int insurance_details_form_address_1 = 2131821499;
    public static final int insurance_details_form_address_2 = 2131821500;
    public static final int insurance_details_form_city = 2131821501;
    public static final int insurance_details_form_country = 2131821502;
    public static final int insurance_details_form_date_of_birth = 2131821503;
    public static final int insurance_details_form_drivers_license_information = 2131821504;
    public static final int insurance_details_form_effective_date = 2131821505;
    public static final int insurance_details_form_expiry_date = 2131821506;
    public static final int insurance_details_form_first_name = 2131821507;
    public static final int insurance_details_form_gender = 2131821508;
    public static final int insurance_details_form_insurance_information = 2131821509;
    public static final int insurance_details_form_insurer_name = 2131821510;
    public static final int insurance_details_form_issue_date = 2131821511;
    public static final int insurance_details_form_last_name = 2131821512;
    public static final int insurance_details_form_license_number = 2131821513;
    public static final int insurance_details_form_license_plate = 2131821514;
    public static final int insurance_details_form_make = 2131821515;
    public static final int insurance_details_form_middle_names = 2131821516;
    public static final int insurance_details_form_model = 2131821517;
    public static final int insurance_details_form_personal_information = 2131821518;
    public static final int insurance_details_form_policy_number = 2131821519;
    public static final int insurance_details_form_province_state = 2131821520;
    public static final int insurance_details_form_vehicle_identification_number = 2131821521;
    public static final int insurance_details_form_vehicle_information = 2131821522;
    public static final int insurance_details_form_year = 2131821523;
    public static final int insurance_details_form_zip_postal_code = 2131821524;
    public static final int invalid_activation_code = 2131821525;
    public static final int invalid_credentials = 2131821526;
    public static final int invalid_credentials_message = 2131821527;
    public static final int invalid_credentials_title = 2131821528;
    public static final int invitation_not_found = 2131821532;
    public static final int invitation_sent = 2131821533;
    public static final int invite = 2131821534;
    public static final int invite_accepted = 2131821535;
    public static final int invite_declined = 2131821540;
    public static final int invite_guest_driver = 2131821541;
    public static final int invite_pending_received = 2131821542;
    public static final int invite_pending_sent = 2131821543;
    public static final int invited_drivers = 2131821544;
    public static final int invited_user_already_invited_key = 2131821545;
    public static final int invited_user_is_already_own_secondary_key = 2131821546;
    public static final int invited_user_is_primary_key = 2131821547;
    public static final int invited_user_is_secondary_elsewhere_key = 2131821548;
    public static final int is_rewards_on = 2131821551;
    public static final int item_view_role_description = 2131821552;
    public static final int january = 2131821553;
    public static final int join = 2131821554;
    public static final int join_leaderboard = 2131821555;
    public static final int join_leaderboard_message = 2131821556;
    public static final int join_leaderboard_title = 2131821557;
    public static final int join_personal_leaderboard_message = 2131821558;
    public static final int join_status_loading_error = 2131821559;
    public static final int joined_by_bullet = 2131821560;
    public static final int july = 2131821562;
    public static final int june = 2131821563;
    /**
     * The key_ names take 30 consecutive values, 2131821564 to 2131821593. Within key_settings_,
     * camel-case words sort by their first letter's code, so key_settings_autoActivityRecognition
     * comes before key_settings_crashlytics_debug.
     */
    public static final int key_app_usage_category = 2131821564;
    public static final int key_app_usage_pref = 2131821565;
    public static final int key_driver_learning_card_enable_pref = 2131821566;
    public static final int key_drivesync_legacy_data_cache = 2131821567;
    public static final int key_rsa_country_check = 2131821568;
    public static final int key_settings_autoActivityRecognition = 2131821569;
    public static final int key_settings_crashlytics_debug = 2131821570;
    public static final int key_settings_dontUploadTrips = 2131821571;
    public static final int key_settings_drivingAlerts = 2131821572;
    public static final int key_settings_extra_page = 2131821573;
    public static final int key_settings_extra_page_developer = 2131821574;
    public static final int key_settings_general_category = 2131821575;
    public static final int key_settings_inactivity_notification = 2131821576;
    public static final int key_settings_lengthUnits = 2131821577;
    public static final int key_settings_non_recording_phone_notification = 2131821578;
    public static final int key_settings_notifications_category = 2131821579;
    public static final int key_settings_preferenceScreen = 2131821580;
    public static final int key_settings_preferenceScreen_bluetoothAssist = 2131821581;
    public static final int key_settings_services = 2131821582;
    public static final int key_settings_snooze = 2131821583;
    public static final int key_settings_tripRecord_category = 2131821584;
    public static final int key_settings_trip_end_notification = 2131821585;
    public static final int key_settings_tryAndBuy = 2131821586;
    public static final int key_settings_tryAndBuy_category = 2131821587;
    public static final int key_settings_unitsImperial = 2131821588;
    public static final int key_settings_unitsMetric = 2131821589;
    public static final int key_settings_uploadLogFiles = 2131821590;
    public static final int key_settings_voice_alerts_incident_severity = 2131821591;
    public static final int key_settings_wifi_upload = 2131821592;
    public static final int key_silent_imei = 2131821593;
    public static final int kilometre = 2131821594;
    /**
     * km_format, km_format_lt1 and km_format_lt2 run 2131821595 to 2131821597, and km_per_h and
     * kmh_format follow. miles_lt1 and miles_lt2 (2131821787, 2131821788) and mph_format
     * (2131821808) are not the same distance from their km counterparts, so the metric and
     * imperial forms cannot be paired by offset.
     */
    public static final int km_format = 2131821595;
    public static final int km_format_lt1 = 2131821596;
    public static final int km_format_lt2 = 2131821597;
    public static final int km_per_h = 2131821598;
    public static final int kmh_format = 2131821599;
    public static final int lastName = 2131821601;
    /**
     * bad_end_time sorts before bad_start_time, and both sort before end and start, giving
     * 2131821607 to 2131821610. Within each pair end comes first because e comes before s.
     */
    public static final int late_night_bad_end_time = 2131821607;
    public static final int late_night_bad_start_time = 2131821608;
    public static final int late_night_end = 2131821609;
    public static final int late_night_start = 2131821610;
    public static final int later = 2131821611;
    public static final int lb_invite_accepted = 2131821612;
    public static final int lb_invite_declined = 2131821613;
    public static final int lb_invite_pending_received = 2131821614;
    public static final int lb_invite_pending_sent = 2131821615;
    public static final int leader_board_share_text = 2131821616;
    public static final int leaderboard = 2131821617;
    public static final int leaderboard_data_loading_error = 2131821618;
    public static final int leaderboard_delete_confirmation_alert_button_confirm_title = 2131821619;
    public static final int leaderboard_drivers_near_s = 2131821621;
    /**
     * The age filters sort by their digits as characters: 17_24, 25_34, 35_54, 55_74, 75_and_over,
     * then all at 2131821628, because a (97) comes after every digit. leaderboard_filter_age
     * precedes them at 2131821622 because it is a prefix of each.
     */
    public static final int leaderboard_filter_age = 2131821622;
    public static final int leaderboard_filter_ages_17_24 = 2131821623;
    public static final int leaderboard_filter_ages_25_34 = 2131821624;
    public static final int leaderboard_filter_ages_35_54 = 2131821625;
    public static final int leaderboard_filter_ages_55_74 = 2131821626;
    public static final int leaderboard_filter_ages_75_and_over = 2131821627;
    public static final int leaderboard_filter_ages_all = 2131821628;
    public static final int leaderboard_filter_gender = 2131821629;
    public static final int leaderboard_filter_genders_all = 2131821630;
    public static final int leaderboard_filter_genders_female = 2131821631;
    public static final int leaderboard_filter_genders_male = 2131821632;
    public static final int leaderboard_filter_genders_unspecified = 2131821633;
    public static final int leaderboard_invitation_notinpublic_validation_key = 2131821634;
    public static final int leaderboard_leave_confirmation_alert_button_confirm_title = 2131821635;
    public static final int leaderboard_leave_group_alert_message_title = 2131821636;
    public static final int leaderboard_length_restriction = 2131821637;
    public static final int leaderboard_no_drivers = 2131821638;
    public static final int leaderboard_no_drivers_found = 2131821641;
    public static final int leaderboard_no_drivers_previous_month = 2131821642;
    public static final int leaderboard_no_filter_results = 2131821643;
    public static final int leaderboard_no_invitation_found_key = 2131821644;
    public static final int leaderboard_opt_in_confirmation = 2131821645;
    /**
     * The message1_ and message2_ names (2131821646 to 2131821649) come before message_1 and
     * message_2 (2131821650, 2131821651) because the digits 1 (49) and 2 (50) come before _ (95).
     * The two numbering styles therefore do not interleave.
     */
    public static final int leaderboard_opt_in_message1_body_not_tnb = 2131821646;
    public static final int leaderboard_opt_in_message1_title_not_tnb = 2131821647;
    public static final int leaderboard_opt_in_message2_body_not_tnb = 2131821648;
    public static final int leaderboard_opt_in_message2_title_not_tnb = 2131821649;
    public static final int leaderboard_opt_in_message_1 = 2131821650;
    public static final int leaderboard_opt_in_message_2 = 2131821651;
    public static final int leaderboard_opt_out_confirmation = 2131821652;
    public static final int leaderboard_participants_limit_validation_key = 2131821653;
    public static final int leaderboard_profile_all_time_score = 2131821654;
    public static final int leaderboard_profile_details = 2131821656;
    public static final int leaderboard_updates_title = 2131821658;
    public static final int learn_more = 2131821661;
    public static final int learn_more_web_address = 2131821662;
    public static final int learning_period_completed = 2131821666;
    public static final int learning_period_learning_behavior = 2131821667;
    public static final int learning_period_title = 2131821668;
    public static final int learning_thank_you = 2131821669;
    public static final int leave_group = 2131821670;
    public static final int leave_leaderboard = 2131821671;
    public static final int leave_leaderboard_message = 2131821673;
    public static final int leave_public_leaderboard_alert = 2131821674;
    public static final int leave_public_leaderboard_title = 2131821675;
    public static final int length_units = 2131821677;
    /**
     * These nine names take consecutive values 2131821678 to 2131821686. author comes before
     * authorWebsite because a prefix sorts first, and the remaining names follow by character
     * code.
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
    public static final int license_plate_not_filled_error = 2131821687;
    public static final int license_plate_validation_error = 2131821688;
    public static final int license_plate_validation_key = 2131821689;
    public static final int licenses = 2131821690;
    public static final int link_to_learn_more_url = 2131821691;
    public static final int loading = 2131821692;
    public static final int locale_display_name = 2131821693;
    public static final int location_permission = 2131821694;
    public static final int location_permissions_info = 2131821695;
    public static final int location_permissions_info_header = 2131821696;
    public static final int location_permissions_warning = 2131821697;
    public static final int location_permissions_warning_header = 2131821698;
    public static final int location_services = 2131821699;
    public static final int location_services_info = 2131821700;
    public static final int location_services_info_header = 2131821701;
    public static final int location_services_message = 2131821702;
    public static final int location_services_required = 2131821704;
    public static final int location_services_sub_header_one = 2131821705;
    public static final int location_services_warning = 2131821706;
    public static final int location_services_warning_header = 2131821707;
    public static final int location_settings_enable = 2131821708;
    public static final int locked_feature_msg = 2131821709;
    public static final int locked_feature_title = 2131821710;
    public static final int logbook = 2131821711;
    public static final int logbook_no_data_error = 2131821714;
    /**
     * long_date_format and long_date_time_format are adjacent (2131821717, 2131821718), as are the
     * medium_ pair (2131821779, 2131821780). short_date_format (2131822215) has no _time_ partner
     * in this class, so a lookup by length and kind must handle that case on its own.
     */
    public static final int long_date_format = 2131821717;
    public static final int long_date_time_format = 2131821718;
    public static final int low_severity = 2131821720;
    public static final int lowscore = 2131821721;
    public static final int magnetometer_frequency = 2131821722;
    public static final int male = 2131821727;
    public static final int manually_start_stop = 2131821728;
    public static final int map = 2131821729;
    public static final int map_box_api_key = 2131821730;
    public static final int march = 2131821755;
    public static final int marketing_material_key = 2131821757;
    /**
     * The material_ names take 15 consecutive values, 2131821758 to 2131821772. The clock, hour,
     * minute, slider and timepicker words are interleaved alphabetically, and am and pm
     * (2131821766, 2131821770) are split by three fields.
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
    public static final int max_speed = 2131821773;
    public static final int may = 2131821774;
    public static final int medal_chart_neutral_item = 2131821775;
    public static final int median_score_in_group = 2131821777;
    public static final int medium_date_format = 2131821779;
    public static final int medium_date_time_format = 2131821780;
    public static final int medium_severity = 2131821781;
    public static final int messages_from_organization = 2131821782;
    public static final int mi_per_h = 2131821783;
    public static final int mile = 2131821784;
    public static final int mile_purchased_label = 2131821785;
    public static final int mileage_expire = 2131821786;
    public static final int miles_lt1 = 2131821787;
    public static final int miles_lt2 = 2131821788;
    public static final int miles_remaining_label = 2131821789;
    /**
     * The camel-case and underscore spellings are two distinct fields, 2131821791 and 2131821793,
     * and 2131821792 is held by neither. S (83) comes before _ (95), so the camel-case one sorts
     * first.
     */
    public static final int minimumSupportedVersionAndroid = 2131821791;
    public static final int minimum_supported_version = 2131821793;
    public static final int missing_score_explanation = 2131821794;
    public static final int mock_location = 2131821795;
    public static final int mock_location_prevents_app_working = 2131821796;
    public static final int month = 2131821799;
    public static final int monthly_medals = 2131821802;
    public static final int motorcycle = 2131821807;
    public static final int mph_format = 2131821808;
    /**
     * The mtrl_ names run from 2131821810 to 2131821844. The 31 mtrl_picker_ names form one
     * consecutive run, 2131821814 to 2131821844, with no other field among them.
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
    public static final int multi_phone_description_2 = 2131821846;
    public static final int multi_phone_settings_cell = 2131821851;
    public static final int my_groups = 2131821855;
    public static final int my_profile = 2131821856;
    public static final int my_vehicle = 2131821857;
    public static final int name = 2131821859;
    public static final int negative = 2131821864;
    public static final int network_connection = 2131821865;
    public static final int network_error = 2131821866;
    public static final int neutral = 2131821867;
    public static final int new_password = 2131821869;
    public static final int next_button_title = 2131821876;
    public static final int nickname = 2131821877;
    public static final int night_driving = 2131821878;
    public static final int njm_incident_phone_number = 2131821879;
    public static final int no;
    public static final int no_connection_check_settings = 2131821882;
    public static final int no_connection_to_server = 2131821883;
    public static final int no_data = 2131821884;
    public static final int no_data_hint = 2131821885;
    public static final int no_guest_users_alerts = 2131821886;
    public static final int no_information = 2131821887;
    public static final int no_internet_connection = 2131821888;
    public static final int no_network_connection = 2131821890;
    public static final int no_public_profile_format = 2131821891;
    public static final int no_results = 2131821892;
    public static final int no_suggested_drivers = 2131821893;
    public static final int no_users_alerts = 2131821900;
    public static final int no_users_guestuser_alerts = 2131821901;
    public static final int not_driving = 2131821905;
    public static final int not_set = 2131821907;
    public static final int notification_title = 2131821911;
    public static final int notification_title_part1 = 2131821912;
    public static final int notification_title_part3 = 2131821913;
    public static final int november = 2131821914;
    public static final int obd_device_cell_device_title = 2131821915;
    public static final int obd_device_cell_last_connected = 2131821916;
    /**
     * connected_1 and connected_2 (2131821917, 2131821918) come before not_connected_1 and
     * not_connected_2 (2131821919, 2131821920) because c comes before n. Each not_ form is exactly
     * two above its counterpart here, but that step depends only on the list.
     */
    public static final int obd_service_html_connected_1 = 2131821917;
    public static final int obd_service_html_connected_2 = 2131821918;
    public static final int obd_service_html_not_connected_1 = 2131821919;
    public static final int obd_service_html_not_connected_2 = 2131821920;
    public static final int october = 2131821921;
    public static final int odometer_no_actions_required = 2131821923;
    public static final int odometer_photo = 2131821924;
    public static final int odometer_sent_msg = 2131821925;
    public static final int odometer_title = 2131821926;
    public static final int odometer_upload_error = 2131821927;
    public static final int odometer_what_is_this_msg = 2131821928;
    public static final int off_event_alerts = 2131821930;
    public static final int ok_take_me_to_settings_button_tag = 2131821931;
    public static final int on_track_for = 2131821932;
    public static final int open_rsa_provider_urgently = 2131821937;
    public static final int optimize_battery = 2131821938;
    public static final int optimize_battery_info = 2131821939;
    public static final int optimize_battery_info_header = 2131821940;
    public static final int optimize_battery_power_saver_warning = 2131821941;
    public static final int optimize_battery_warning = 2131821942;
    public static final int optimize_battery_warning_header = 2131821943;
    public static final int or = 2131821944;
    public static final int other = 2131821945;
    public static final int other_miles = 2131821947;
    /**
     * over_speed and overspeed differ only by an underscore, yet they are distinct fields with
     * values 2131821950 and 2131821951. _ (95) comes before s (115), so the underscore form sorts
     * first.
     */
    public static final int over_speed = 2131821950;
    public static final int overspeed = 2131821951;
    public static final int participating_drivers = 2131821953;
    public static final int passenger = 2131821954;
    public static final int password = 2131821955;
    public static final int password_changed = 2131821958;
    public static final int password_requirements = 2131821965;
    public static final int password_toggle_content_description = 2131821966;
    public static final int passwords_dont_match = 2131821969;
    public static final int patents_page_url_string = 2131821970;
    /**
     * Four consecutive values, 2131821971 to 2131821974. path_password_eye comes first as the
     * common prefix, and the mask_ forms sort ahead of path_password_strike_through because e
     * comes before s.
     */
    public static final int path_password_eye = 2131821971;
    public static final int path_password_eye_mask_strike_through = 2131821972;
    public static final int path_password_eye_mask_visible = 2131821973;
    public static final int path_password_strike_through = 2131821974;
    public static final int peer_comparison = 2131821975;
    public static final int permission_dialog_content = 2131821976;
    public static final int permission_dialog_title = 2131821977;
    public static final int permissions = 2131821978;
    /**
     * A blank final set to 2131821979 in the static block, between permissions (2131821978) and
     * permissions_header_correct_settings (2131821980). Both neighbours are compile-time
     * constants.
     */
    public static final int permissions_allow_description;
    public static final int permissions_header_correct_settings = 2131821980;
    public static final int permissions_header_incorrect_settings = 2131821981;
    public static final int personal = 2131821982;
    public static final int personal_leaderboard_limit_message = 2131821983;
    public static final int personal_leaderboard_unable_to_add_participants = 2131821984;
    public static final int phone_battery = 2131821985;
    public static final int phone_battery_info = 2131821986;
    public static final int phone_battery_info_header = 2131821987;
    public static final int phone_battery_warning = 2131821988;
    public static final int phone_battery_warning_header = 2131821989;
    public static final int phone_handling_event = 2131821990;
    public static final int phone_not_used_for_trip_recording = 2131821991;
    public static final int phone_number = 2131821992;
    public static final int phone_regexp = 2131821994;
    public static final int phone_used_for_trip_recording = 2131821996;
    public static final int photos_title = 2131821998;
    public static final int physical_activity = 2131821999;
    public static final int physical_activity_info = 2131822000;
    public static final int physical_activity_info_header = 2131822001;
    public static final int physical_activity_warning = 2131822002;
    public static final int physical_activity_warning_header = 2131822003;
    public static final int place_autocomplete_clear_button = 2131822004;
    public static final int place_autocomplete_search_hint = 2131822005;
    public static final int plb_create_error = 2131822006;
    public static final int please_enter_activation_code = 2131822010;
    public static final int please_enter_activation_id = 2131822011;
    public static final int please_enter_password = 2131822012;
    public static final int please_enter_username = 2131822014;
    public static final int policy_year_medals = 2131822017;
    public static final int portal_name = 2131822018;
    public static final int position_n = 2131822019;
    public static final int pref_app_updates = 2131822021;
    public static final int pref_driving_feedback = 2131822022;
    public static final int pref_leaderboard_updates = 2131822023;
    public static final int pref_message_from_organization = 2131822024;
    public static final int preference_app_version = 2131822025;
    public static final int preference_copied = 2131822026;
    public static final int privacy_policy_resource_key = 2131822027;
    public static final int private_leaderboard_invited_title = 2131822032;
    public static final int private_string = 2131822036;
    public static final int profile_chart_average_score = 2131822039;
    public static final int profile_chart_highest_score = 2131822040;
    public static final int profile_tab_awards = 2131822041;
    public static final int profile_tab_driving_history = 2131822042;
    public static final int profile_tab_trends = 2131822043;
    public static final int profile_tab_trips = 2131822044;
    public static final int profile_tab_vehicle_health = 2131822045;
    public static final int progress = 2131822046;
    public static final int projected_discount = 2131822048;
    public static final int projected_discount_body = 2131822049;
    public static final int projected_discount_ok = 2131822050;
    public static final int public_leaderboard = 2131822052;
    public static final int public_profile = 2131822053;
    public static final int public_profile_age = 2131822055;
    public static final int public_profile_distance = 2131822056;
    public static final int public_profile_gender = 2131822058;
    public static final int public_profile_joined = 2131822059;
    public static final int public_profile_speed = 2131822060;
    public static final int public_transit = 2131822061;
    public static final int purpose = 2131822062;
    /**
     * This field and the eleven ra_ fields below it are blank finals. quick_start_guide_title gets
     * 2131822063, and the ra_ names get ten consecutive values, 2131822065 to 2131822074, so
     * 2131822064 belongs to no field. Code may compare them with == but cannot switch on them.
     */
    public static final int quick_start_guide_title;
    public static final int ra_card_message;
    public static final int ra_feedback;
    public static final int ra_later;
    public static final int ra_message_negative;
    public static final int ra_message_positive;
    public static final int ra_never;
    public static final int ra_play_store;
    public static final int ra_rate;
    public static final int ra_title_negative;
    public static final int ra_title_positive;
    /**
     * rationale_ask (2131822075) follows ra_title_positive because at the third character _ (95)
     * comes before t (116). The ra_ run and this field are therefore adjacent numbers but
     * different kinds of field.
     */
    public static final int rationale_ask = 2131822075;
    public static final int rationale_ask_again = 2131822076;
    public static final int remember_me = 2131822080;
    public static final int remove_driver = 2131822082;
    /**
     * The remove_guest_dialog_ names take 2131822083 to 2131822086 in cancel_button, content,
     * ok_button, title order. remove_guest_driver follows at 2131822087 because i comes before r.
     */
    public static final int remove_guest_dialog_cancel_button = 2131822083;
    public static final int remove_guest_dialog_content = 2131822084;
    public static final int remove_guest_dialog_ok_button = 2131822085;
    public static final int remove_guest_dialog_title = 2131822086;
    public static final int remove_guest_driver = 2131822087;
    public static final int remove_guest_toast_success = 2131822088;
    public static final int remove_this_guest = 2131822089;
    public static final int report_incident = 2131822090;
    public static final int request_activation_code = 2131822091;
    public static final int request_new_code = 2131822092;
    public static final int rescue_dongle = 2131822093;
    /**
     * The reset_password_ names take eleven consecutive values, 2131822095 to 2131822105. The hint
     * fields are not adjacent to one another because they are ordered by the word before _hint.
     */
    public static final int reset_password_code_hint = 2131822095;
    public static final int reset_password_confirm_hint = 2131822096;
    public static final int reset_password_description = 2131822097;
    public static final int reset_password_failure = 2131822098;
    public static final int reset_password_header = 2131822099;
    public static final int reset_password_intent_filter = 2131822100;
    public static final int reset_password_mismatch = 2131822101;
    public static final int reset_password_new_hint = 2131822102;
    public static final int reset_password_submit = 2131822103;
    public static final int reset_password_success = 2131822104;
    public static final int reset_password_username_hint = 2131822105;
    public static final int retake = 2131822106;
    public static final int retry = 2131822107;
    public static final int review_information_message = 2131822108;
    public static final int rewards_card_title = 2131822109;
    public static final int rewards_menu = 2131822110;
    public static final int rewards_title = 2131822111;
    public static final int rewards_url = 2131822112;
    public static final int roadside_assistance = 2131822114;
    public static final int root_detected_message = 2131822115;
    public static final int root_detected_title = 2131822116;
    public static final int rsa_available_services = 2131822117;
    public static final int rsa_could_not_establish_location = 2131822118;
    public static final int rsa_disable_country_check = 2131822119;
    public static final int rsa_provider_not_available = 2131822120;
    public static final int rsa_provider_urgently = 2131822121;
    public static final int rsa_service_info = 2131822122;
    public static final int rsa_tagline = 2131822123;
    public static final int rsa_unavailable_outside_usa = 2131822124;
    public static final int safety_score = 2131822125;
    public static final int safetydesc = 2131822126;
    public static final int save = 2131822128;
    public static final int save_uppercase = 2131822129;
    public static final int saving = 2131822130;
    public static final int scan = 2131822131;
    public static final int score_not_available = 2131822133;
    public static final int search_menu_title = 2131822136;
    public static final int search_results = 2131822137;
    /**
     * A blank final assigned 2131822138 in the static block. Its inline neighbours are
     * search_results at 2131822137 and secondRowSwitch at 2131822139.
     */
    public static final int searching;
    public static final int secondRowSwitch = 2131822139;
    public static final int see_trips = 2131822140;
    public static final int select_vehicles = 2131822142;
    /**
     * A blank final set to 2131822144 in the static block. select_vehicles sits at 2131822142 and
     * self_activation at 2131822146, so the numbers on each side of it belong to no field.
     */
    public static final int select_your;
    public static final int self_activation = 2131822146;
    public static final int send_feedback = 2131822147;
    public static final int send_invite = 2131822148;
    public static final int send_report = 2131822149;
    public static final int september = 2131822152;
    public static final int server_maintenance_in_progress = 2131822155;
    public static final int server_not_available = 2131822156;
    public static final int services = 2131822157;
    public static final int set_email_account = 2131822158;
    /**
     * The singular setting_ prefix sorts before every settings_ name because _ (95) comes before s
     * (115). This field, at 2131822167, is therefore outside the settings_ run that starts at
     * 2131822168.
     */
    public static final int setting_wifiOnlyUpload_title = 2131822167;
    public static final int settings_app_usage_title = 2131822168;
    public static final int settings_autoActivityRecognition_title = 2131822169;
    public static final int settings_category_general = 2131822170;
    public static final int settings_dontUploadTrips_title = 2131822171;
    public static final int settings_download_error = 2131822172;
    public static final int settings_inactivity_notification_title = 2131822173;
    public static final int settings_notification_driving_alerts = 2131822174;
    public static final int settings_notification_geofence_alerts = 2131822175;
    public static final int settings_notifications_category = 2131822176;
    public static final int settings_preferenceScreen_developer_title = 2131822177;
    /**
     * A blank final assigned 2131822179 in the static block. It is preceded by
     * settings_preferenceScreen_developer_title at 2131822177, so 2131822178 belongs to no field
     * here.
     */
    public static final int settings_snooze_cancel_snooze;
    public static final int settings_snooze_description = 2131822180;
    public static final int settings_snooze_on = 2131822181;
    public static final int settings_snooze_scheduled = 2131822182;
    public static final int settings_snooze_snoozeFor = 2131822183;
    public static final int settings_snooze_snooze_is = 2131822184;
    public static final int settings_snooze_startingAtTime = 2131822185;
    public static final int settings_snooze_startingOnDate = 2131822186;
    public static final int settings_snooze_title = 2131822187;
    public static final int settings_title = 2131822189;
    public static final int settings_trip_finished_notification_title = 2131822191;
    public static final int settings_trip_record = 2131822192;
    public static final int settings_trip_recording_notification_title = 2131822193;
    public static final int settings_tryAndBuy_category = 2131822194;
    public static final int settings_tryAndBuy_summary = 2131822195;
    public static final int settings_update_content = 2131822197;
    public static final int settings_update_title = 2131822198;
    /**
     * settings_uploadLogFiles_title (2131822201) comes before settings_upload_error (2131822202)
     * because L (76) comes before _ (95). The camel-case form sorts first even though it is the
     * longer name.
     */
    public static final int settings_uploadLogFiles_title = 2131822201;
    public static final int settings_upload_error = 2131822202;
    public static final int share = 2131822205;
    public static final int share_appName = 2131822206;
    public static final int share_generic_sApp_sUrl = 2131822207;
    public static final int share_how_driving_compare_body = 2131822208;
    public static final int share_tell_a_friend_wanted_to_share = 2131822210;
    public static final int share_tell_this_app_can_tell_you = 2131822211;
    public static final int share_title = 2131822212;
    public static final int share_twitter_check_out_sApp_sUrl = 2131822213;
    public static final int shinobi_chart_title = 2131822214;
    public static final int short_date_format = 2131822215;
    /**
     * The twelve shortened_ month names take consecutive values, 2131822216 to 2131822227, in
     * alphabetical order like the full month names. Each offset from a full name is different:
     * shortened_april minus april is 1441, while shortened_may minus may is 450, so the short form
     * must be picked by name.
     */
    public static final int shortened_april = 2131822216;
    public static final int shortened_august = 2131822217;
    public static final int shortened_december = 2131822218;
    public static final int shortened_february = 2131822219;
    public static final int shortened_january = 2131822220;
    public static final int shortened_july = 2131822221;
    public static final int shortened_june = 2131822222;
    public static final int shortened_march = 2131822223;
    public static final int shortened_may = 2131822224;
    public static final int shortened_november = 2131822225;
    public static final int shortened_october = 2131822226;
    public static final int shortened_september = 2131822227;
    public static final int show_TD_debug_info = 2131822228;
    public static final int show_alternate_vehicle_account_number = 2131822230;
    public static final int show_damage_report_url = 2131822231;
    public static final int side_nav_about = 2131822232;
    public static final int sign_in = 2131822234;
    public static final int sign_out = 2131822235;
    public static final int sign_up = 2131822237;
    public static final int sign_up_for = 2131822238;
    public static final int silver = 2131822239;
    public static final int sl_not_supported_sidenav = 2131822242;
    /**
     * days, hours and minutes are not consecutive: snooze_days_left_caption is 2131822244,
     * snooze_error_message falls between at 2131822248, and hours and minutes follow at 2131822249
     * and 2131822250.
     */
    public static final int snooze_days_left_caption = 2131822244;
    public static final int snooze_error_message = 2131822248;
    public static final int snooze_hours_left_caption = 2131822249;
    public static final int snooze_minutes_left_caption = 2131822250;
    public static final int snooze_notification_end_body = 2131822251;
    public static final int snooze_notification_end_title = 2131822252;
    public static final int snooze_notification_start_body = 2131822253;
    public static final int snooze_notification_start_title = 2131822254;
    public static final int snooze_time_remaining_title = 2131822261;
    public static final int snooze_unsnooze = 2131822263;
    /**
     * The body is a blank final assigned 2131822264 in the static block, while
     * snooze_warning_title just below is an inline constant at 2131822265. The two halves of the
     * pair therefore cannot both be used as case labels.
     */
    public static final int snooze_warning_body;
    public static final int snooze_warning_title = 2131822265;
    public static final int speed = 2131822266;
    public static final int speed_alert = 2131822267;
    public static final int speed_limit_n = 2131822269;
    public static final int speed_max_min = 2131822270;
    public static final int speeding_for_time = 2131822273;
    public static final int speeding_max_less_min = 2131822274;
    public static final int speeding_max_n_kmh = 2131822275;
    public static final int start = 2131822276;
    public static final int start_format = 2131822277;
    public static final int start_trial = 2131822278;
    public static final int start_upper_case = 2131822280;
    public static final int state = 2131822281;
    /**
     * The status_ names take 14 consecutive values, 2131822282 to 2131822295.
     * status_bar_notification_info_overflow sits among them at 2131822285 because bar sorts
     * between background and battery. Each status_X is not a fixed distance from button_X:
     * airplane_location differs by 1382, background by 1381 and bluetooth by 1385.
     */
    public static final int status_airplane_location = 2131822282;
    public static final int status_airplane_network = 2131822283;
    public static final int status_background = 2131822284;
    public static final int status_bar_notification_info_overflow = 2131822285;
    public static final int status_battery_charging = 2131822286;
    public static final int status_battery_location = 2131822287;
    public static final int status_battery_low = 2131822288;
    public static final int status_battery_not_charging = 2131822289;
    public static final int status_bluetooth = 2131822290;
    public static final int status_location_disabled = 2131822291;
    public static final int status_location_permission = 2131822292;
    public static final int status_no_network = 2131822293;
    public static final int status_playrequired = 2131822294;
    public static final int status_playversion = 2131822295;
    /**
     * Three consecutive values, 2131822296 to 2131822298, one for each step. Step n is the first
     * value plus n − 1, but only because nothing else sorts among these names.
     */
    public static final int step_1_of_3 = 2131822296;
    public static final int step_2_of_3 = 2131822297;
    public static final int step_3_of_3 = 2131822298;
    public static final int str_background_location = 2131822300;
    public static final int str_connected = 2131822301;
    public static final int str_disconnected = 2131822302;
    public static final int str_location_permissions = 2131822303;
    public static final int str_network_error = 2131822304;
    public static final int subscription_request_error = 2131822306;
    public static final int suggested_drivers = 2131822307;
    public static final int suggested_drivers_loading_error = 2131822308;
    public static final int summary_collapsed_preference_list = 2131822309;
    public static final int support_hoursOfOperation_days = 2131822310;
    public static final int support_hoursOfOperation_timeZone = 2131822311;
    public static final int support_phone_number = 2131822312;
    public static final int tagged_as_driver_info = 2131822313;
    public static final int tagged_as_passenger_info = 2131822314;
    public static final int tap_battery_usage = 2131822315;
    public static final int tap_physical_activity = 2131822316;
    public static final int taxi = 2131822317;
    public static final int terms_and_conditions_page_url_string = 2131822319;
    public static final int terms_and_conditions_title = 2131822320;
    public static final int time = 2131822327;
    public static final int time_format = 2131822328;
    public static final int time_title = 2131822329;
    public static final int time_zone_display_name = 2131822331;
    /**
     * The tips_ names run from 2131822332 to 2131822394 with two skips: fatalities is 2131822377,
     * gas is 2131822379 and hydroplaning is 2131822381. A random pick by number inside this range
     * can land on a value no field holds.
     */
    public static final int tips_abrupt_turning = 2131822332;
    public static final int tips_accelerate_gradually = 2131822333;
    public static final int tips_accelerate_gradually2 = 2131822334;
    public static final int tips_accelerating_aggressively = 2131822335;
    public static final int tips_accelerating_traffic_lights = 2131822336;
    public static final int tips_acceleration_more_accidents = 2131822337;
    public static final int tips_acceleration_smokey_tires = 2131822338;
    public static final int tips_aggressive_acceleration = 2131822339;
    public static final int tips_braking_contamination = 2131822340;
    public static final int tips_braking_excess_braking = 2131822341;
    public static final int tips_braking_fuel = 2131822342;
    public static final int tips_braking_gas_cons = 2131822343;
    public static final int tips_braking_maintenance = 2131822344;
    public static final int tips_braking_save_money = 2131822345;
    public static final int tips_braking_score_is_bad = 2131822346;
    public static final int tips_braking_space_vehicles = 2131822347;
    public static final int tips_braking_tire_pressure = 2131822348;
    public static final int tips_braking_tire_wear = 2131822349;
    public static final int tips_corner_breaking = 2131822350;
    public static final int tips_corner_slowly = 2131822351;
    public static final int tips_corner_slowly_brake = 2131822352;
    public static final int tips_corner_speeding = 2131822353;
    public static final int tips_corner_speeding2 = 2131822354;
    public static final int tips_corner_too_fast = 2131822355;
    public static final int tips_cornering_accidents = 2131822356;
    public static final int tips_cornering_flying = 2131822357;
    public static final int tips_cornering_like_nascar = 2131822358;
    public static final int tips_cornering_only_go_up = 2131822359;
    public static final int tips_drive_steady_speed = 2131822360;
    public static final int tips_excessive_braking = 2131822361;
    public static final int tips_generic_1 = 2131822362;
    public static final int tips_generic_2 = 2131822363;
    public static final int tips_generic_3 = 2131822364;
    public static final int tips_generic_4 = 2131822365;
    public static final int tips_generic_5 = 2131822366;
    public static final int tips_look_ahead = 2131822367;
    public static final int tips_rapid_acceleration = 2131822368;
    public static final int tips_rapid_acceleration2 = 2131822369;
    public static final int tips_rapid_acceleration3 = 2131822370;
    public static final int tips_rush_hour_stop_go = 2131822371;
    public static final int tips_rush_hours = 2131822372;
    public static final int tips_speed_merge = 2131822373;
    public static final int tips_speeding_defensively = 2131822374;
    public static final int tips_speeding_demerit_points = 2131822375;
    public static final int tips_speeding_endanger_others = 2131822376;
    public static final int tips_speeding_fatalities = 2131822377;
    public static final int tips_speeding_gas = 2131822379;
    public static final int tips_speeding_hydroplaning = 2131822381;
    public static final int tips_speeding_intersection = 2131822382;
    public static final int tips_speeding_paint_trees = 2131822383;
    public static final int tips_speeding_reaction = 2131822384;
    public static final int tips_speeding_reaction2 = 2131822385;
    public static final int tips_speeding_signs = 2131822386;
    public static final int tips_speeding_too_tight = 2131822387;
    public static final int tips_speeding_visibility = 2131822388;
    public static final int tips_steady_pace = 2131822389;
    public static final int tips_tailgating = 2131822390;
    public static final int tips_think_ahead = 2131822391;
    public static final int tips_tire_pressure = 2131822392;
    public static final int tips_weaving = 2131822393;
    public static final int tips_weaving2 = 2131822394;
    public static final int title_settings_dialog = 2131822395;
    public static final int toast_expired_activation_code = 2131822396;
    public static final int today = 2131822397;
    public static final int total_driven_label = 2131822399;
    public static final int train = 2131822403;
    public static final int training_trips_progress = 2131822404;
    public static final int transportation = 2131822405;
    public static final int trends = 2131822409;
    public static final int trial_ended = 2131822410;
    public static final int trial_marketing_material_key = 2131822412;
    public static final int trial_program_name = 2131822413;
    public static final int trial_users = 2131822414;
    public static final int trip = 2131822415;
    /**
     * trip_and_scores_ (2131822416, 2131822417) and trips_and_scores_ (2131822474, 2131822475)
     * differ by one letter but are 58 values apart, because _ comes before s and every other trip_
     * name sorts between them.
     */
    public static final int trip_and_scores_channel_description = 2131822416;
    public static final int trip_and_scores_low_priority_channel_description = 2131822417;
    public static final int trip_assignment_missing_vehicle_error_message = 2131822418;
    public static final int trip_build_info = 2131822419;
    public static final int trip_detail_error = 2131822421;
    public static final int trip_details = 2131822422;
    public static final int trip_details_acc = 2131822423;
    public static final int trip_details_braking = 2131822425;
    public static final int trip_details_cornering = 2131822426;
    public static final int trip_details_finish = 2131822427;
    public static final int trip_details_map_normal = 2131822429;
    public static final int trip_details_map_satellite = 2131822430;
    public static final int trip_details_overall_score = 2131822431;
    public static final int trip_details_overall_score_dashboard_disclaimer = 2131822432;
    public static final int trip_details_payd = 2131822434;
    public static final int trip_details_road_risk = 2131822436;
    public static final int trip_details_smoothness = 2131822437;
    public static final int trip_details_speed = 2131822438;
    public static final int trip_details_time = 2131822440;
    public static final int trip_details_total_events = 2131822441;
    public static final int trip_detected_notification = 2131822443;
    public static final int trip_detection_disabled_title = 2131822444;
    public static final int trip_detection_re_enabled_title = 2131822445;
    public static final int trip_distance_help = 2131822446;
    public static final int trip_drive_safely_text = 2131822447;
    public static final int trip_duration = 2131822448;
    public static final int trip_list_error_loading_trips = 2131822451;
    public static final int trip_list_loading_trips = 2131822453;
    public static final int trip_list_no_trips_available = 2131822454;
    public static final int trip_recording = 2131822457;
    public static final int trip_recording_title = 2131822458;
    public static final int trip_road_risk_help = 2131822459;
    public static final int trip_score = 2131822460;
    public static final int trip_share_text = 2131822462;
    public static final int trip_smoothness_help = 2131822463;
    public static final int trip_startEnd_date_time = 2131822465;
    public static final int trip_startEnd_date_time_android = 2131822466;
    public static final int trip_started_notification = 2131822467;
    public static final int trip_stats_startEndDateTimeFormat_24 = 2131822468;
    public static final int trip_time_help = 2131822470;
    public static final int trip_unable_reassign_key = 2131822471;
    public static final int trip_visibility = 2131822472;
    public static final int trips = 2131822473;
    public static final int trips_and_scores_channel = 2131822474;
    public static final int trips_and_scores_low_priority_channel = 2131822475;
    /**
     * This lowercase-with-underscores field (2131822478) is unrelated in value to True
     * (2131820631) and False (2131820583). Case-sensitive names keep all three apart.
     */
    public static final int true_or_false = 2131822478;
    public static final int try_again = 2131822479;
    public static final int try_and_buy = 2131822480;
    public static final int try_app = 2131822481;
    /**
     * The message_1 to message_5 names come first (2131822482 to 2131822486), followed by title_1
     * to title_5 (2131822487 to 2131822491), so title_n is message_n + 5 here. Adding a sixth
     * message would move every title up by one.
     */
    public static final int tutorial_drivesync_message_1 = 2131822482;
    public static final int tutorial_drivesync_message_2 = 2131822483;
    public static final int tutorial_drivesync_message_3 = 2131822484;
    public static final int tutorial_drivesync_message_4 = 2131822485;
    public static final int tutorial_drivesync_message_5 = 2131822486;
    public static final int tutorial_drivesync_title_1 = 2131822487;
    public static final int tutorial_drivesync_title_2 = 2131822488;
    public static final int tutorial_drivesync_title_3 = 2131822489;
    public static final int tutorial_drivesync_title_4 = 2131822490;
    public static final int tutorial_drivesync_title_5 = 2131822491;
    /**
     * Each page has a message, then any variant, then its title, so the step from message to title
     * varies: page 1 runs 2131822492 to 2131822494 with a variant between, and page 3 runs
     * 2131822498 to 2131822499 with none. Page 4 has two variants, up to 2131822503.
     */
    public static final int tutorial_page_1_message = 2131822492;
    public static final int tutorial_page_1_message_feel_and_buy = 2131822493;
    public static final int tutorial_page_1_title = 2131822494;
    public static final int tutorial_page_2_message = 2131822495;
    public static final int tutorial_page_2_message_wtw = 2131822496;
    public static final int tutorial_page_2_title = 2131822497;
    public static final int tutorial_page_3_message = 2131822498;
    public static final int tutorial_page_3_title = 2131822499;
    public static final int tutorial_page_4_message = 2131822500;
    public static final int tutorial_page_4_message_feel_and_buy = 2131822501;
    public static final int tutorial_page_4_title = 2131822502;
    public static final int tutorial_page_4_title_feel_and_buy = 2131822503;
    public static final int tutorial_page_5_message = 2131822504;
    public static final int tutorial_page_5_title = 2131822505;
    public static final int tutorial_page_6_message = 2131822506;
    public static final int tutorial_page_6_title = 2131822507;
    public static final int two_times = 2131822508;
    public static final int txt_my_profile = 2131822509;
    public static final int unable_make_search_request = 2131822511;
    public static final int unable_start_with_no_connection = 2131822512;
    public static final int unable_to_complete = 2131822513;
    public static final int unable_to_delete_leaderboard = 2131822514;
    public static final int unable_to_load_participants = 2131822515;
    public static final int unable_to_update_lb = 2131822516;
    public static final int understand = 2131822517;
    public static final int unexpected_error = 2131822518;
    /**
     * The four variants run alphabetically: bronze 2131822519, gold 2131822520, non_medal
     * 2131822521, silver 2131822522. finished_policy_year_message_for_chart and its non_medal form
     * sit at 2131821392 and 2131821393, so finished and unfinished forms are not a fixed distance
     * apart.
     */
    public static final int unfinished_policy_year_message_for_chart_bronze = 2131822519;
    public static final int unfinished_policy_year_message_for_chart_gold = 2131822520;
    public static final int unfinished_policy_year_message_for_chart_non_medal = 2131822521;
    public static final int unfinished_policy_year_message_for_chart_silver = 2131822522;
    public static final int uninvite_helper = 2131822525;
    public static final int unspecified = 2131822528;
    public static final int update_password = 2131822530;
    public static final int update_text = 2131822531;
    public static final int update_version = 2131822532;
    public static final int update_version_pop_up_message = 2131822533;
    public static final int update_version_pop_up_title = 2131822534;
    /**
     * The blank final update_version_title gets 2131822535 in the static block, right after
     * update_version_pop_up_title (2131822534). The pop_up_ forms come before it because p comes
     * before t.
     */
    public static final int update_version_title;
    public static final int upload_over_wifi_only = 2131822539;
    public static final int urgently_phone_number = 2131822540;
    public static final int use_activity_monitor = 2131822541;
    public static final int use_current_location = 2131822542;
    public static final int use_this_phone = 2131822543;
    public static final int user_already_invited = 2131822544;
    public static final int user_already_invited_title = 2131822545;
    public static final int user_channel = 2131822546;
    public static final int user_channel_description = 2131822547;
    public static final int user_id = 2131822548;
    public static final int user_ineligible_title = 2131822549;
    public static final int user_load_error = 2131822550;
    public static final int user_role = 2131822551;
    public static final int username = 2131822552;
    public static final int username_already_exists = 2131822554;
    /**
     * off (2131822559) comes before on (2131822560), as in the other off/on pairs, because f comes
     * before n.
     */
    public static final int v7_preference_off = 2131822559;
    public static final int v7_preference_on = 2131822560;
    public static final int vehicle_download_error = 2131822562;
    public static final int vehicle_health = 2131822563;
    public static final int vehicle_location = 2131822564;
    public static final int vehicle_location_estimated = 2131822565;
    public static final int vehicle_make = 2131822567;
    public static final int vehicle_model = 2131822568;
    public static final int vehicle_profile = 2131822569;
    public static final int vehicle_warranty_page_url_string = 2131822570;
    public static final int vehicles = 2131822571;
    public static final int vh_best_practices = 2131822572;
    public static final int vh_certified = 2131822573;
    public static final int vh_certified_shops = 2131822574;
    public static final int vh_certified_shops_details = 2131822575;
    public static final int vh_check_engine_light = 2131822576;
    public static final int vh_common_problems = 2131822577;
    public static final int vh_common_symptoms = 2131822578;
    public static final int vh_could_not_establish_location = 2131822579;
    public static final int vh_diagnosis_estimate = 2131822580;
    public static final int vh_directions_title = 2131822586;
    public static final int vh_error = 2131822587;
    public static final int vh_estimate = 2131822588;
    public static final int vh_find_a_service_location = 2131822589;
    public static final int vh_guaranteed_quality_work = 2131822591;
    public static final int vh_guaranteed_quality_work_details = 2131822592;
    public static final int vh_labor_price = 2131822593;
    public static final int vh_leaderboard_opt_in_message_2 = 2131822595;
    public static final int vh_never_overpay = 2131822597;
    public static final int vh_never_overpay_details = 2131822598;
    public static final int vh_no_certified_shops = 2131822599;
    public static final int vh_no_codes = 2131822600;
    public static final int vh_no_shops = 2131822601;
    public static final int vh_no_solution = 2131822602;
    public static final int vh_noncertified_with_count = 2131822604;
    public static final int vh_not_supported = 2131822605;
    public static final int vh_off = 2131822606;
    public static final int vh_on = 2131822608;
    public static final int vh_parts = 2131822609;
    public static final int vh_parts_price = 2131822610;
    public static final int vh_phone_call_title = 2131822615;
    public static final int vh_powered_by = 2131822616;
    public static final int vh_repairpal_copyright = 2131822618;
    public static final int vh_section_certified = 2131822619;
    public static final int vh_section_possible_solutions = 2131822620;
    public static final int vh_section_reported_codes = 2131822621;
    public static final int vh_service_locations_title = 2131822622;
    public static final int vh_solution_details = 2131822623;
    public static final int vh_total_price = 2131822624;
    public static final int vh_unknown_code = 2131822625;
    public static final int vh_urgent = 2131822626;
    public static final int vh_vehicle_not_mapped = 2131822627;
    public static final int walking = 2131822632;
    public static final int we_have_enough_data = 2131822633;
    public static final int we_need_more_data = 2131822634;
    /**
     * These names sort after we_have_enough_data and we_need_more_data (2131822633, 2131822634)
     * because _ (95) comes before d (100). Within the group Filename, Url and Version run F, U, V,
     * and wedgeLowBatteryLevel follows at 2131822639 because L comes after F.
     */
    public static final int wedgeFirmwareFilename = 2131822636;
    public static final int wedgeFirmwareUrl = 2131822637;
    public static final int wedgeFirmwareVersion = 2131822638;
    public static final int wedgeLowBatteryLevel = 2131822639;
    public static final int week = 2131822640;
    public static final int welcome = 2131822645;
    public static final int welcome_to = 2131822646;
    public static final int when_and_where = 2131822647;
    /**
     * wizard_associated_message, wizard_association_change_message and
     * wizard_association_change_title are blank finals (2131822648 to 2131822650). The next field,
     * wizard_association_enable_bluetooth, is an inline constant at 2131822651. Only the inline
     * fields from this run can appear as case labels.
     */
    public static final int wizard_associated_message;
    public static final int wizard_association_change_message;
    public static final int wizard_association_change_title;
    public static final int wizard_association_enable_bluetooth = 2131822651;
    public static final int wizard_association_message = 2131822652;
    public static final int wizard_association_paired_only = 2131822653;
    public static final int wizard_association_prompt = 2131822654;
    public static final int wizard_association_remove_message = 2131822655;
    public static final int wizard_association_remove_title = 2131822656;
    public static final int wizard_association_settings = 2131822657;
    public static final int wizard_association_title = 2131822658;
    /**
     * In this stretch every field except wizard_background_status_on is a blank final. status_off
     * gets 2131822662 in the static block, while status_on is an inline constant at 2131822663, so
     * a switch could name status_on as a case but not status_off. Code that tests both must use if
     * and ==.
     */
    public static final int wizard_background_button;
    public static final int wizard_background_description;
    public static final int wizard_background_prompt;
    public static final int wizard_background_status_off;
    public static final int wizard_background_status_on = 2131822663;
    public static final int wizard_background_title;
    public static final int wizard_beacon_missing;
    public static final int wizard_beacon_searching;
    public static final int wizard_bluetooth_enable_button = 2131822667;
    public static final int wizard_bluetooth_enable_description = 2131822668;
    public static final int wizard_bluetooth_permission_button = 2131822669;
    public static final int wizard_bluetooth_permission_description = 2131822670;
    public static final int wizard_bluetooth_permission_prompt = 2131822671;
    public static final int wizard_bluetooth_permission_status = 2131822672;
    public static final int wizard_bluetooth_permission_title = 2131822673;
    public static final int wizard_device_12v_connector_name = 2131822674;
    public static final int wizard_disassociated_message;
    public static final int wizard_invalid_email = 2131822676;
    public static final int wizard_invalid_phone = 2131822677;
    /**
     * These eight wizard_location_ fields are blank finals assigned 2131822678 to 2131822685.
     * wizard_location_settings_status at 2131822686 is the one inline constant in the group, so
     * its value is copied into reading classes while the others are read at run time.
     */
    public static final int wizard_location_both_prompt;
    public static final int wizard_location_permission_button;
    public static final int wizard_location_permission_description;
    public static final int wizard_location_permission_prompt;
    public static final int wizard_location_permission_status;
    public static final int wizard_location_permission_title;
    public static final int wizard_location_settings_button;
    public static final int wizard_location_settings_prompt;
    public static final int wizard_location_settings_status = 2131822686;
    public static final int wizard_required = 2131822687;
    public static final int x_info = 2131822688;
    /**
     * A blank final assigned 2131822690 in the static block. x_info above is 2131822688 and
     * you_are_a_guest below is 2131822692, so neither neighbour is one step away.
     */
    public static final int yes;
    public static final int you_are_a_guest = 2131822692;
    public static final int you_have_no_trips = 2131822693;
    public static final int you_signed_on_phone = 2131822694;
    /**
     * At 2131822696 this is the highest value, 2152 above the lowest (2131822696 − 2131820544).
     * Every value stays below Integer.MAX_VALUE, 2147483647, with 15660951 to spare, so adding
     * small offsets cannot overflow. None of the values fits in a short or a char, and casting to
     * either loses it.
     */
    public static final int your_vehicle = 2131822696;

    // Assigned here rather than inline, so these are not compile-time constants.
    static {
        // The block runs once, when the class is initialized, and assigns in top-to-bottom order.
        // Reading a constant field declared above does not start initialization, but reading any
        // of these blank finals does. If another class's static initializer reads one of these
        // fields during a circular initialization, before this block finishes, it sees 0. Every
        // field declared without an initializer needs exactly one line here.
        app_name = 2131820765;
        battery_was_low_message = 2131820804;
        beacon_help_url = 2131820814;
        button_ok = 2131820913;
        button_undo = 2131820916;
        button_update = 2131820917;
        connector = 2131821018;
        info_card_title = 2131821487;
        info_missed_trips_title = 2131821488;
        info_new_release = 2131821489;
        info_snooze_title = 2131821490;
        info_update_android = 2131821491;
        info_update_title = 2131821492;
        no = 2131821880;
        permissions_allow_description = 2131821979;
        quick_start_guide_title = 2131822063;
        // The ra_ assignments give ten consecutive values, 2131822065 to 2131822074, in the same
        // alphabetical order as the declarations above.
        ra_card_message = 2131822065;
        ra_feedback = 2131822066;
        ra_later = 2131822067;
        ra_message_negative = 2131822068;
        ra_message_positive = 2131822069;
        ra_never = 2131822070;
        ra_play_store = 2131822071;
        ra_rate = 2131822072;
        ra_title_negative = 2131822073;
        ra_title_positive = 2131822074;
        searching = 2131822138;
        select_your = 2131822144;
        settings_snooze_cancel_snooze = 2131822179;
        snooze_warning_body = 2131822264;
        update_version_title = 2131822535;
        // The wizard_ assignments run 2131822648 to 2131822685. Several fall one step from inline
        // fields declared above, such as 2131822662 here against 2131822663 for
        // wizard_background_status_on.
        wizard_associated_message = 2131822648;
        wizard_association_change_message = 2131822649;
        wizard_association_change_title = 2131822650;
        wizard_background_button = 2131822659;
        wizard_background_description = 2131822660;
        wizard_background_prompt = 2131822661;
        wizard_background_status_off = 2131822662;
        wizard_background_title = 2131822664;
        wizard_beacon_missing = 2131822665;
        wizard_beacon_searching = 2131822666;
        wizard_disassociated_message = 2131822675;
        wizard_location_both_prompt = 2131822678;
        wizard_location_permission_button = 2131822679;
        wizard_location_permission_description = 2131822680;
        wizard_location_permission_prompt = 2131822681;
        wizard_location_permission_status = 2131822682;
        wizard_location_permission_title = 2131822683;
        wizard_location_settings_button = 2131822684;
        wizard_location_settings_prompt = 2131822685;
        // This is the last assignment and the highest value set here, 2131822690. Once this line
        // runs, every blank final in the class holds its value.
        yes = 2131822690;
    }
}
