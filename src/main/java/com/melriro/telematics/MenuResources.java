/*
 * Gives menu resource ids from R.menu under one class name. Each field is an id to pass to
 * MenuInflater.inflate. The items themselves are defined in the menu XML files, and each field
 * compiles only while its resource exists.
 */
package com.melriro.telematics;

public final class MenuResources {
    public static final int edit_menu = R.menu.edit_menu;
    public static final int incidentreport_clear = R.menu.incidentreport_clear;
    public static final int leaderboard_filter = R.menu.leaderboard_filter;
    /**
     * menu_add_drivers and menu_add_drivers_new are separate resources, and each id inflates only
     * its own file.
     */
    public static final int menu_add_drivers = R.menu.menu_add_drivers;
    public static final int menu_add_drivers_new = R.menu.menu_add_drivers_new;
    public static final int menu_create_personal_leaderboard = R.menu.menu_create_personal_leaderboard;
    public static final int menu_dashboard = R.menu.menu_dashboard;
    public static final int menu_leaderboard_fragment = R.menu.menu_leaderboard_fragment;
    public static final int menu_leaderboard_public = R.menu.menu_leaderboard_public;
    public static final int menu_logbook = R.menu.menu_logbook;
    public static final int menu_logbook_filter = R.menu.menu_logbook_filter;
    public static final int menu_remove_guestdriver = R.menu.menu_remove_guestdriver;
    public static final int menu_view_image = R.menu.menu_view_image;
    public static final int permissions_toolbar_options = R.menu.permissions_toolbar_options;
    public static final int save_menu = R.menu.save_menu;
}
