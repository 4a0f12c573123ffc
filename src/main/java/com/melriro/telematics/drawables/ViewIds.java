/*
 * Holds a fixed table of named int identifiers, so other code can refer to each value by symbol
 * rather than by literal. Most fields get their value right where they are declared. Twenty-six
 * are declared blank and get their value in the static block at the end, which runs once when the
 * class is first initialized. The class has no methods, and every field is static final, so
 * nothing can change a value once it is set. Values rise steadily down the list but with gaps, so
 * a name's neighbours are not always exactly one apart.
 */
package com.melriro.telematics.drawables;

/**
 * View id constants.
 */
public final class ViewIds {
    /**
     * Upper-case names are listed first and lower-case names after, and the values keep rising
     * through both runs. ALT holds the smallest value, 2131296256. A field like this one, with a
     * constant initializer, is a compile-time constant: javac copies the number into every class
     * that reads it. So after a value changes, those classes must be recompiled too, or they keep
     * the old number.
     */
    public static final int ALT = 2131296256;
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * CTRL and the other upper-case entries from ALT to SYM run one apart (2131296256 through
     * 2131296267). Arithmetic across this stretch happens to work, but it is not a rule that holds
     * for the file as a whole.
     */
    public static final int CTRL = 2131296259;
    public static final int FUNCTION = 2131296260;
    public static final int META = 2131296261;
    public static final int NO_DEBUG = 2131296262;
    public static final int SHIFT = 2131296263;
    public static final int SHOW_ALL = 2131296264;
    public static final int SHOW_PATH = 2131296265;
    public static final int SHOW_PROGRESS = 2131296266;
    public static final int SYM = 2131296267;
    /**
     * There is a gap before TOP_END: SYM is 2131296267 and TOP_END is 2131296269, so 2131296268 is
     * not used by any name here.
     */
    public static final int TOP_END = 2131296269;
    public static final int TOP_START = 2131296270;
    /**
     * A larger gap comes next: TOP_START is 2131296270 and accelerate is 2131296279. The eight
     * values in between are assigned to no field in this class.
     */
    public static final int accelerate = 2131296279;
    public static final int accessibility_action_clickable_span = 2131296282;
    /**
     * The accessibility_custom_action entries follow the text order of their names, not the number
     * in the suffix. So the run is 0, 1, 10, 11 … 19, 2, 20 … 29, 3, 30, 31, 4 … 9. The value for
     * suffix N therefore cannot be computed as action_0 plus N. For example, action_0 is
     * 2131296283 but action_9 is 2131296314, which is 31 higher, not 9.
     */
    public static final int accessibility_custom_action_0 = 2131296283;
    public static final int accessibility_custom_action_1 = 2131296284;
    /**
     * action_10 is 2131296285, only one above action_1 at 2131296284. This is because "10" sorts
     * directly after "1" in text order.
     */
    public static final int accessibility_custom_action_10 = 2131296285;
    public static final int accessibility_custom_action_11 = 2131296286;
    public static final int accessibility_custom_action_12 = 2131296287;
    public static final int accessibility_custom_action_13 = 2131296288;
    public static final int accessibility_custom_action_14 = 2131296289;
    public static final int accessibility_custom_action_15 = 2131296290;
    public static final int accessibility_custom_action_16 = 2131296291;
    public static final int accessibility_custom_action_17 = 2131296292;
    public static final int accessibility_custom_action_18 = 2131296293;
    public static final int accessibility_custom_action_19 = 2131296294;
    /**
     * action_2 comes after all the 1x suffixes, at 2131296295, which is eleven above action_1. The
     * thirty-two custom-action names fill 2131296283 through 2131296314 with no gaps.
     */
    public static final int accessibility_custom_action_2 = 2131296295;
    public static final int accessibility_custom_action_20 = 2131296296;
    public static final int accessibility_custom_action_21 = 2131296297;
    public static final int accessibility_custom_action_22 = 2131296298;
    public static final int accessibility_custom_action_23 = 2131296299;
    public static final int accessibility_custom_action_24 = 2131296300;
    public static final int accessibility_custom_action_25 = 2131296301;
    public static final int accessibility_custom_action_26 = 2131296302;
    public static final int accessibility_custom_action_27 = 2131296303;
    public static final int accessibility_custom_action_28 = 2131296304;
    public static final int accessibility_custom_action_29 = 2131296305;
    public static final int accessibility_custom_action_3 = 2131296306;
    public static final int accessibility_custom_action_30 = 2131296307;
    public static final int accessibility_custom_action_31 = 2131296308;
    public static final int accessibility_custom_action_4 = 2131296309;
    public static final int accessibility_custom_action_5 = 2131296310;
    public static final int accessibility_custom_action_6 = 2131296311;
    public static final int accessibility_custom_action_7 = 2131296312;
    public static final int accessibility_custom_action_8 = 2131296313;
    public static final int accessibility_custom_action_9 = 2131296314;
    /**
     * The value jumps from 2131296314 to 2131296326 here. From action_bar through
     * action_context_bar the values are again consecutive.
     */
    public static final int action_bar = 2131296326;
    public static final int action_bar_activity_content = 2131296327;
    public static final int action_bar_container = 2131296328;
    public static final int action_bar_root = 2131296329;
    public static final int action_bar_spinner = 2131296330;
    public static final int action_bar_subtitle = 2131296331;
    public static final int action_bar_title = 2131296332;
    public static final int action_container = 2131296333;
    public static final int action_context_bar = 2131296334;
    /**
     * action_divider is 2131296336, so 2131296335 is skipped between action_context_bar and this
     * entry. A similar one-value gap follows before action_text.
     */
    public static final int action_divider = 2131296336;
    public static final int action_image = 2131296337;
    public static final int action_menu_divider = 2131296338;
    public static final int action_menu_presenter = 2131296339;
    public static final int action_mode_bar = 2131296340;
    public static final int action_mode_bar_stub = 2131296341;
    public static final int action_mode_close_button = 2131296342;
    public static final int action_text = 2131296344;
    public static final int actions = 2131296345;
    public static final int activity_chooser_view_content = 2131296354;
    /**
     * Among the short common-word names such as add, all, always and auto, the gaps are irregular.
     * Each value has to be read from its own line; it cannot be inferred from the names around it.
     */
    public static final int add = 2131296362;
    public static final int adjust_height = 2131296369;
    public static final int adjust_width = 2131296370;
    public static final int alertTitle = 2131296398;
    public static final int aligned = 2131296407;
    public static final int all = 2131296408;
    public static final int always = 2131296409;
    public static final int amu_text = 2131296410;
    public static final int animateToEnd = 2131296411;
    public static final int animateToStart = 2131296412;
    public static final int asConfigured = 2131296417;
    public static final int async = 2131296419;
    public static final int auto = 2131296422;
    public static final int autoComplete = 2131296423;
    public static final int autoCompleteToEnd = 2131296424;
    public static final int autoCompleteToStart = 2131296425;
    /**
     * This is the first of the blank finals. It has no initializer here and gets 2131296440 in the
     * static block. Because it is not a compile-time constant, callers read it from this class
     * when they run rather than having the number copied in. For the same reason, it cannot be
     * used as a case label in a switch statement.
     */
    public static final int badge_background;
    /**
     * badge_icon and badge_overlay take the next two values after badge_background in the static
     * block (2131296441 and 2131296442). They still fall between autoCompleteToStart at 2131296425
     * and barrier at 2131296456, so the rising order holds.
     */
    public static final int badge_icon;
    public static final int badge_overlay;
    /**
     * barrier goes back to a declared constant. Field kinds mix freely through the list, and only
     * the presence or absence of an initializer decides which kind a field is.
     */
    public static final int barrier = 2131296456;
    public static final int baseline = 2131296457;
    public static final int beginning = 2131296459;
    public static final int bidirectional = 2131296462;
    public static final int blocking = 2131296465;
    public static final int bottom = 2131296467;
    public static final int bottom_line = 2131296470;
    public static final int bounce = 2131296471;
    public static final int buttonPanel = 2131296488;
    public static final int cancel_button = 2131296498;
    public static final int center = 2131296503;
    public static final int center_horizontal = 2131296504;
    public static final int center_vertical = 2131296505;
    public static final int chain = 2131296508;
    public static final int checkbox = 2131296533;
    public static final int checked = 2131296534;
    public static final int chip = 2131296535;
    /**
     * chip, chip1, chip2, chip3 and chip_group sit on five consecutive values, 2131296535 to
     * 2131296539. There is no chip0, so chip1 is one above chip, not two.
     */
    public static final int chip1 = 2131296536;
    public static final int chip2 = 2131296537;
    public static final int chip3 = 2131296538;
    public static final int chip_group = 2131296539;
    public static final int chronometer = 2131296540;
    public static final int circle_center = 2131296542;
    public static final int circular = 2131296543;
    public static final int clear_text = 2131296547;
    public static final int clip_horizontal = 2131296548;
    public static final int clip_vertical = 2131296549;
    public static final int collapseActionView = 2131296555;
    public static final int color = 2131296559;
    public static final int confirm_button = 2131296578;
    public static final int container = 2131296589;
    public static final int content = 2131296590;
    public static final int contentPanel = 2131296591;
    /**
     * control_bar and control_block are blank finals. They are assigned 2131296593 and 2131296594,
     * just above contentPanel at 2131296591.
     */
    public static final int control_bar;
    public static final int control_block;
    public static final int coordinator = 2131296600;
    public static final int cos = 2131296603;
    public static final int custom = 2131296617;
    public static final int customPanel = 2131296618;
    public static final int cut = 2131296619;
    public static final int dark = 2131296620;
    public static final int date_picker_actions = 2131296648;
    public static final int decelerate = 2131296666;
    public static final int decelerateAndComplete = 2131296667;
    public static final int decor_content_parent = 2131296668;
    public static final int default_activity_button = 2131296669;
    public static final int deltaRelative = 2131296670;
    public static final int design_bottom_sheet = 2131296673;
    public static final int design_menu_item_action_area = 2131296674;
    public static final int design_menu_item_action_area_stub = 2131296675;
    public static final int design_menu_item_text = 2131296676;
    public static final int design_navigation_view = 2131296677;
    public static final int dialog_button = 2131296691;
    public static final int disableHome = 2131296694;
    /**
     * divider and done_button are blank as well. Their values, 2131296718 and 2131296728, leave
     * wide gaps on both sides between disableHome at 2131296694 and dragDown at 2131296730.
     */
    public static final int divider;
    public static final int done_button;
    /**
     * The six drag entries take 2131296730 to 2131296735 in a row. drawer_layout, which is
     * assigned later in the static block, takes the next value, 2131296736.
     */
    public static final int dragDown = 2131296730;
    public static final int dragEnd = 2131296731;
    public static final int dragLeft = 2131296732;
    public static final int dragRight = 2131296733;
    public static final int dragStart = 2131296734;
    public static final int dragUp = 2131296735;
    public static final int drawer_layout;
    public static final int drop = 2131296755;
    public static final int dropdown_menu = 2131296756;
    public static final int easeIn = 2131296759;
    public static final int easeInOut = 2131296760;
    public static final int easeOut = 2131296761;
    public static final int edit_query = 2131296764;
    public static final int end = 2131296776;
    public static final int expand_activities_button = 2131296794;
    public static final int expanded_menu = 2131296795;
    public static final int fade = 2131296807;
    public static final int fill = 2131296815;
    public static final int fill_horizontal = 2131296816;
    public static final int fill_vertical = 2131296817;
    public static final int filled = 2131296818;
    public static final int fixed = 2131296835;
    public static final int flip = 2131296837;
    public static final int floating = 2131296838;
    public static final int forever = 2131296839;
    public static final int fragment_container_view_tag = 2131296847;
    public static final int ghost_view = 2131296862;
    public static final int ghost_view_holder = 2131296863;
    public static final int gone = 2131296864;
    public static final int group_divider = 2131296868;
    public static final int guideline = 2131296879;
    public static final int header_title = 2131296887;
    public static final int home = 2131296899;
    public static final int homeAsUp = 2131296900;
    public static final int honorRequest = 2131296901;
    public static final int horizontal = 2131296902;
    public static final int hybrid = 2131296907;
    public static final int icon = 2131296908;
    public static final int icon_frame = 2131296909;
    public static final int icon_group = 2131296910;
    public static final int icon_only = 2131296911;
    public static final int ifRoom = 2131296912;
    public static final int ignore = 2131296913;
    public static final int ignoreRequest = 2131296914;
    public static final int image = 2131296915;
    /**
     * The three ims_input_text fields are blank finals set to 2131296930, 2131296931 and
     * 2131296932. They fill a slot between image at 2131296915 and incoming at 2131296968.
     */
    public static final int ims_input_text_icon;
    public static final int ims_input_text_input;
    public static final int ims_input_text_layout;
    public static final int incoming = 2131296968;
    public static final int info = 2131296970;
    public static final int invisible = 2131297006;
    public static final int italic = 2131297017;
    public static final int item_touch_helper_previous_elevation = 2131297020;
    public static final int jumpToEnd = 2131297025;
    public static final int jumpToStart = 2131297026;
    public static final int labelGroup = 2131297028;
    public static final int labeled = 2131297029;
    public static final int largeLabel = 2131297031;
    public static final int layout = 2131297045;
    public static final int left = 2131297062;
    /**
     * left_button is blank and receives 2131297063. That is exactly between left at 2131297062 and
     * left_drawer at 2131297064, so constant and blank fields interleave one value apart.
     */
    public static final int left_button;
    public static final int left_drawer = 2131297064;
    public static final int light = 2131297071;
    /**
     * There is no line2 entry. line1 and line3 are adjacent at 2131297072 and 2131297073, so the
     * digit in the name does not predict the value.
     */
    public static final int line1 = 2131297072;
    public static final int line3 = 2131297073;
    public static final int linear = 2131297079;
    public static final int listMode = 2131297087;
    public static final int list_item = 2131297088;
    public static final int list_row = 2131297089;
    public static final int masked = 2131297122;
    /**
     * The material_clock and material_timepicker names form one unbroken run from 2131297123 to
     * 2131297141.
     */
    public static final int material_clock_display = 2131297123;
    public static final int material_clock_face = 2131297124;
    public static final int material_clock_hand = 2131297125;
    public static final int material_clock_period_am_button = 2131297126;
    public static final int material_clock_period_pm_button = 2131297127;
    public static final int material_clock_period_toggle = 2131297128;
    public static final int material_hour_text_input = 2131297129;
    public static final int material_hour_tv = 2131297130;
    public static final int material_label = 2131297131;
    public static final int material_minute_text_input = 2131297132;
    public static final int material_minute_tv = 2131297133;
    public static final int material_textinput_timepicker = 2131297134;
    public static final int material_timepicker_cancel_button = 2131297135;
    public static final int material_timepicker_container = 2131297136;
    public static final int material_timepicker_edit_text = 2131297137;
    public static final int material_timepicker_mode_button = 2131297138;
    public static final int material_timepicker_ok_button = 2131297139;
    public static final int material_timepicker_view = 2131297140;
    public static final int material_value_index = 2131297141;
    public static final int message = 2131297149;
    public static final int middle = 2131297151;
    public static final int mini = 2131297157;
    public static final int month_grid = 2131297162;
    public static final int month_navigation_bar = 2131297165;
    public static final int month_navigation_fragment_toggle = 2131297166;
    public static final int month_navigation_next = 2131297167;
    public static final int month_navigation_previous = 2131297168;
    public static final int month_title = 2131297169;
    public static final int motion_base = 2131297170;
    /**
     * The mtrl entries from mtrl_calendar_day_selector_frame through mtrl_view_tag_bottom_padding
     * take consecutive values, 2131297171 to 2131297192, in text order of their names.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131297171;
    public static final int mtrl_calendar_days_of_week = 2131297172;
    public static final int mtrl_calendar_frame = 2131297173;
    public static final int mtrl_calendar_main_pane = 2131297174;
    public static final int mtrl_calendar_months = 2131297175;
    public static final int mtrl_calendar_selection_frame = 2131297176;
    public static final int mtrl_calendar_text_input_frame = 2131297177;
    public static final int mtrl_calendar_year_selector_frame = 2131297178;
    public static final int mtrl_card_checked_layer_id = 2131297179;
    public static final int mtrl_child_content_container = 2131297180;
    public static final int mtrl_internal_children_alpha_tag = 2131297181;
    public static final int mtrl_motion_snapshot_view = 2131297182;
    public static final int mtrl_picker_fullscreen = 2131297183;
    public static final int mtrl_picker_header = 2131297184;
    public static final int mtrl_picker_header_selection_text = 2131297185;
    public static final int mtrl_picker_header_title_and_selection = 2131297186;
    public static final int mtrl_picker_header_toggle = 2131297187;
    public static final int mtrl_picker_text_input_date = 2131297188;
    public static final int mtrl_picker_text_input_range_end = 2131297189;
    public static final int mtrl_picker_text_input_range_start = 2131297190;
    public static final int mtrl_picker_title_text = 2131297191;
    public static final int mtrl_view_tag_bottom_padding = 2131297192;
    public static final int multiply = 2131297193;
    public static final int navigation_header_container = 2131297196;
    /**
     * network_status_text_view is blank and gets 2131297198. It falls between
     * navigation_header_container at 2131297196 and never at 2131297199.
     */
    public static final int network_status_text_view;
    public static final int never = 2131297199;
    public static final int none = 2131297206;
    public static final int normal = 2131297207;
    public static final int notification_background = 2131297210;
    public static final int notification_main_column = 2131297211;
    public static final int notification_main_column_container = 2131297212;
    public static final int off = 2131297218;
    public static final int on = 2131297219;
    public static final int outgoing = 2131297233;
    public static final int outline = 2131297234;
    public static final int packed = 2131297241;
    /**
     * page_indicator and pager are blank finals assigned 2131297242 and 2131297243, one after
     * packed at 2131297241.
     */
    public static final int page_indicator;
    public static final int pager;
    public static final int parallax = 2131297246;
    public static final int parent = 2131297247;
    public static final int parentPanel = 2131297248;
    public static final int parentRelative = 2131297249;
    public static final int parent_matrix = 2131297250;
    public static final int password_toggle = 2131297258;
    public static final int path = 2131297260;
    public static final int pathRelative = 2131297261;
    public static final int percent = 2131297269;
    public static final int pin = 2131297301;
    /**
     * The eight place_autocomplete entries occupy 2131297302 through 2131297309 in a row.
     */
    public static final int place_autocomplete_clear_button = 2131297302;
    public static final int place_autocomplete_powered_by_google = 2131297303;
    public static final int place_autocomplete_prediction_primary_text = 2131297304;
    public static final int place_autocomplete_prediction_secondary_text = 2131297305;
    public static final int place_autocomplete_progress = 2131297306;
    public static final int place_autocomplete_search_button = 2131297307;
    public static final int place_autocomplete_search_input = 2131297308;
    public static final int place_autocomplete_separator = 2131297309;
    public static final int position = 2131297314;
    public static final int postLayout = 2131297315;
    public static final int progress_circular = 2131297338;
    public static final int progress_horizontal = 2131297339;
    public static final int radio = 2131297359;
    public static final int rectangles = 2131297379;
    public static final int recycler_view = 2131297381;
    public static final int reverseSawtooth = 2131297400;
    public static final int right = 2131297401;
    /**
     * right_button is blank and gets 2131297402. Together with right at 2131297401 and the
     * constants right_icon and right_side, it forms a four-value run up to 2131297404.
     */
    public static final int right_button;
    public static final int right_icon = 2131297403;
    public static final int right_side = 2131297404;
    public static final int round = 2131297407;
    public static final int rounded = 2131297408;
    /**
     * row_icon, row_icon_right and row_title are blank finals, but row_index_key between them is a
     * declared constant. The four values are 2131297410, 2131297411, 2131297412 and 2131297413.
     * Moving row_index_key into the static block, or the reverse, would change whether callers get
     * the number compiled in.
     */
    public static final int row_icon;
    public static final int row_icon_right;
    public static final int row_index_key = 2131297412;
    public static final int row_title;
    public static final int satellite = 2131297415;
    public static final int save_non_transition_alpha = 2131297416;
    public static final int save_overlay_view = 2131297418;
    public static final int sawtooth = 2131297419;
    public static final int scale = 2131297420;
    public static final int scale_down = 2131297421;
    public static final int screen = 2131297432;
    /**
     * screen_content is blank with 2131297444. That leaves an eleven-value gap after screen at
     * 2131297432 and a wider one before scrollIndicatorDown at 2131297476.
     */
    public static final int screen_content;
    public static final int scrollIndicatorDown = 2131297476;
    public static final int scrollIndicatorUp = 2131297477;
    public static final int scrollView = 2131297478;
    public static final int scrollable = 2131297479;
    /**
     * The search entries rise from 2131297480 to 2131297491. 2131297486 and 2131297490 are
     * skipped, so some adjacent names differ by two.
     */
    public static final int search_badge = 2131297480;
    public static final int search_bar = 2131297481;
    public static final int search_button = 2131297482;
    public static final int search_close_btn = 2131297483;
    public static final int search_edit_frame = 2131297484;
    public static final int search_go_btn = 2131297485;
    public static final int search_mag_icon = 2131297487;
    public static final int search_plate = 2131297488;
    public static final int search_src_text = 2131297489;
    public static final int search_voice_btn = 2131297491;
    public static final int seekbar = 2131297492;
    public static final int seekbar_value = 2131297493;
    public static final int select_dialog_listview = 2131297494;
    public static final int selected = 2131297497;
    public static final int selection_type = 2131297499;
    public static final int shortcut = 2131297505;
    public static final int showCustom = 2131297506;
    public static final int showHome = 2131297507;
    public static final int showTitle = 2131297508;
    public static final int sin = 2131297515;
    public static final int slide = 2131297518;
    public static final int smallLabel = 2131297519;
    public static final int snackbar_action = 2131297520;
    public static final int snackbar_text = 2131297521;
    public static final int spacer = 2131297538;
    public static final int spinner = 2131297540;
    public static final int spline = 2131297544;
    public static final int split_action_bar = 2131297545;
    public static final int spread = 2131297546;
    public static final int spread_inside = 2131297547;
    public static final int square = 2131297548;
    public static final int src_atop = 2131297549;
    public static final int src_in = 2131297550;
    public static final int src_over = 2131297551;
    public static final int standard = 2131297552;
    public static final int start = 2131297553;
    public static final int startHorizontal = 2131297554;
    public static final int startVertical = 2131297555;
    public static final int staticLayout = 2131297564;
    public static final int staticPostLayout = 2131297565;
    /**
     * The four status_banner fields are blank finals set to 2131297567 through 2131297570. They
     * fall between staticPostLayout at 2131297565 and stop at 2131297573.
     */
    public static final int status_banner_action;
    public static final int status_banner_cancel;
    public static final int status_banner_image;
    public static final int status_banner_text;
    public static final int stop = 2131297573;
    public static final int stretch = 2131297574;
    public static final int submenuarrow = 2131297578;
    public static final int submit_area = 2131297579;
    public static final int swap = 2131297581;
    /**
     * swipeable_view_pager is blank and gets 2131297583, between swap at 2131297581 and
     * switchWidget at 2131297586.
     */
    public static final int swipeable_view_pager;
    public static final int switchWidget = 2131297586;
    public static final int tabMode = 2131297589;
    /**
     * The eight tag entries run consecutively from 2131297593 to 2131297600.
     */
    public static final int tag_accessibility_actions = 2131297593;
    public static final int tag_accessibility_clickable_spans = 2131297594;
    public static final int tag_accessibility_heading = 2131297595;
    public static final int tag_accessibility_pane_title = 2131297596;
    public static final int tag_screen_reader_focusable = 2131297597;
    public static final int tag_transition_group = 2131297598;
    public static final int tag_unhandled_key_event_manager = 2131297599;
    public static final int tag_unhandled_key_listeners = 2131297600;
    public static final int terrain = 2131297603;
    public static final int test_checkbox_android_button_tint = 2131297604;
    public static final int test_checkbox_app_button_tint = 2131297605;
    public static final int test_radiobutton_android_button_tint = 2131297606;
    public static final int test_radiobutton_app_button_tint = 2131297607;
    public static final int text = 2131297608;
    /**
     * text2 is two above text (2131297610 against 2131297608), so the suffix 2 does not mean one
     * step after text.
     */
    public static final int text2 = 2131297610;
    public static final int textSpacerNoButtons = 2131297612;
    public static final int textSpacerNoTitle = 2131297613;
    public static final int text_input_end_icon = 2131297620;
    public static final int text_input_error_icon = 2131297621;
    public static final int text_input_start_icon = 2131297622;
    public static final int textinput_counter = 2131297624;
    public static final int textinput_error = 2131297625;
    public static final int textinput_helper_text = 2131297626;
    public static final int textinput_placeholder = 2131297627;
    public static final int textinput_prefix_text = 2131297628;
    public static final int textinput_suffix_text = 2131297629;
    public static final int thin = 2131297630;
    public static final int thinWorm = 2131297631;
    public static final int time = 2131297632;
    public static final int title = 2131297637;
    public static final int titleDividerNoCustom = 2131297638;
    public static final int title_template = 2131297639;
    /**
     * toolbar is the last blank final in the list and receives 2131297642, between title_template
     * at 2131297639 and top at 2131297645.
     */
    public static final int toolbar;
    public static final int top = 2131297645;
    public static final int topPanel = 2131297646;
    public static final int touch_outside = 2131297652;
    public static final int transition_current_scene = 2131297658;
    public static final int transition_layout_save = 2131297659;
    public static final int transition_position = 2131297660;
    public static final int transition_scene_layoutid_cache = 2131297661;
    public static final int transition_transform = 2131297662;
    public static final int triangle = 2131297666;
    /**
     * After transition and triangle at 2131297666, the next value is unchecked at 2131297743, a
     * gap of 77 with no names in it.
     */
    public static final int unchecked = 2131297743;
    public static final int uniform = 2131297745;
    public static final int unlabeled = 2131297746;
    public static final int up = 2131297748;
    public static final int useLogo = 2131297758;
    public static final int vertical = 2131297789;
    public static final int view_offset_helper = 2131297796;
    public static final int visible = 2131297813;
    public static final int visible_removing_fragment_view_tag = 2131297814;
    public static final int webview = 2131297815;
    public static final int wide = 2131297831;
    public static final int window = 2131297832;
    public static final int withText = 2131297833;
    public static final int withinBounds = 2131297834;
    public static final int worm = 2131297848;
    public static final int wrap = 2131297849;
    public static final int wrap_content = 2131297850;
    /**
     * zero_corner_chip holds the largest value, 2131297855. That is 16185792 below
     * Integer.MAX_VALUE (2147483647). Adding an offset of that size or more to any value here
     * overflows int and wraps to a negative number.
     */
    public static final int zero_corner_chip = 2131297855;

    static {
        // The static block runs once, after all the declared initializers above, when the class is
        // first initialized. Java requires each blank static final to be assigned exactly once
        // here; leaving one out or assigning it twice fails to compile. Reading one of these
        // fields from another class triggers that initialization, but reading a compile-time
        // constant does not.
        badge_background = 2131296440;
        badge_icon = 2131296441;
        badge_overlay = 2131296442;
        // control_bar and control_block are assigned one apart, matching their adjacent places in
        // the declared list. The assignment order here follows the field order above.
        control_bar = 2131296593;
        control_block = 2131296594;
        divider = 2131296718;
        done_button = 2131296728;
        // drawer_layout gets 2131296736, one above dragUp at 2131296735. That keeps the declared
        // list in rising order even though the value is set down here.
        drawer_layout = 2131296736;
        ims_input_text_icon = 2131296930;
        ims_input_text_input = 2131296931;
        ims_input_text_layout = 2131296932;
        // left_button's value has to stay strictly between left at 2131297062 and left_drawer at
        // 2131297064 to keep the list rising. 2131297063 is the only value that does.
        left_button = 2131297063;
        network_status_text_view = 2131297198;
        page_indicator = 2131297242;
        pager = 2131297243;
        right_button = 2131297402;
        // row_icon, row_icon_right and row_title are set to 2131297410, 2131297411 and 2131297413.
        // This leaves 2131297412 for the declared constant row_index_key, so the four names stay
        // one apart.
        row_icon = 2131297410;
        row_icon_right = 2131297411;
        row_title = 2131297413;
        screen_content = 2131297444;
        // The four status_banner assignments run one apart from 2131297567. Together with the
        // field order above, that puts the whole group in a single contiguous block.
        status_banner_action = 2131297567;
        status_banner_cancel = 2131297568;
        status_banner_image = 2131297569;
        status_banner_text = 2131297570;
        swipeable_view_pager = 2131297583;
        // toolbar is assigned last. No other static code follows, so once this line runs, every
        // field in the class holds its final value.
        toolbar = 2131297642;
    }
}
