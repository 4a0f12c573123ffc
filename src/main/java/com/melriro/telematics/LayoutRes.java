package com.melriro.telematics;

/**
 * Aliases of R.layout ids, for inflating layouts and setting content views.
 */
public final class LayoutRes {
    public static final int about_screen_link_item = R.layout.about_screen_link_item;
    public static final int activity_about = R.layout.activity_about;
    public static final int activity_about_screen = R.layout.activity_about_screen;
    public static final int activity_contact_us = R.layout.activity_contact_us;
    public static final int activity_damage_report = R.layout.activity_damage_report;
    public static final int activity_damage_report_navigation = R.layout.activity_damage_report_navigation;
    public static final int activity_faq = R.layout.activity_faq;
    public static final int activity_feedback = R.layout.activity_feedback;
    public static final int activity_generic = R.layout.activity_generic;
    public static final int activity_personal_leaderboard = R.layout.activity_personal_leaderboard;
    public static final int activity_public_leaderboard = R.layout.activity_public_leaderboard;
    public static final int activity_urgently_webview = R.layout.activity_urgently_webview;
    public static final int activity_view_personal_leaderboard_info = R.layout.activity_view_personal_leaderboard_info;
    public static final int fragment_add_drivers = R.layout.fragment_add_drivers;
    public static final int fragment_create_personal_leaderboard = R.layout.fragment_create_personal_leaderboard;
    public static final int fragment_leaderboard = R.layout.fragment_leaderboard;
    public static final int fragment_public_leaderboard = R.layout.fragment_public_leaderboard;
    public static final int fragment_urgently = R.layout.fragment_urgently;
    public static final int fragment_webview = R.layout.fragment_webview;
    public static final int incident_injuries_report_section = R.layout.incident_injuries_report_section;
    public static final int incident_insurance_header = R.layout.incident_insurance_header;
    public static final int incident_insurance_section = R.layout.incident_insurance_section;
    public static final int incident_insurance_section_item = R.layout.incident_insurance_section_item;
    public static final int incident_insurance_section_item_report_preview = R.layout.incident_insurance_section_item_report_preview;
    public static final int incident_photos_section = R.layout.incident_photos_section;
    public static final int incident_photos_section_item = R.layout.incident_photos_section_item;
    public static final int incident_report = R.layout.incident_report;
    public static final int incident_report_collision_details = R.layout.incident_report_collision_details;
    public static final int incident_report_date_section = R.layout.incident_report_date_section;
    public static final int incident_report_preview = R.layout.incident_report_preview;
    public static final int incident_report_section = R.layout.incident_report_section;
    public static final int incident_report_section_divider = R.layout.incident_report_section_divider;
    public static final int incident_report_submit = R.layout.incident_report_submit;
    public static final int incident_report_top = R.layout.incident_report_top;
    public static final int incident_section = R.layout.incident_section;
    public static final int item_action_text = R.layout.item_action_text;
    public static final int item_add_member = R.layout.item_add_member;
    public static final int item_avatar_with_remove_btn = R.layout.item_avatar_with_remove_btn;
    public static final int item_edit_leaderboard = R.layout.item_edit_leaderboard;
    public static final int item_header = R.layout.item_header;
    public static final int item_leaderboard = R.layout.item_leaderboard;
    public static final int item_leaderboard_add = R.layout.item_leaderboard_add;
    public static final int item_leaderboard_info = R.layout.item_leaderboard_info;
    public static final int item_leaderboard_info_with_del = R.layout.item_leaderboard_info_with_del;
    public static final int item_leaderboard_list = R.layout.item_leaderboard_list;
    public static final int item_loading_fullscreen = R.layout.item_loading_fullscreen;
    public static final int item_recycler_view = R.layout.item_recycler_view;
    public static final int item_text_fullscreen = R.layout.item_text_fullscreen;
    public static final int layout_searchview = R.layout.layout_searchview;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_item_leaderboard = R.layout.spinner_item_leaderboard;
    public static final int view_incident_photos_footer = R.layout.view_incident_photos_footer;
    public static final int view_leader_list_footer = R.layout.view_leader_list_footer;
    public static final int view_listitem_left_and_right = R.layout.view_listitem_left_and_right;
}
