/*
 * Collects the R.layout ids of shared views and activity frames as named int constants.
 */
package com.melriro.telematics.drawables;

import com.melriro.telematics.R;

/**
 * Aliases of R.layout ids of the shared widgets and activity frames.
 */
public final class ActivityLayoutIds {
    /**
     * Each field holds the R.layout id of the same name, so callers can reach these layouts
     * through this class alone.
     */
    public static final int badge_view = R.layout.badge_view;
    public static final int empty_view = R.layout.empty_view;
    public static final int ims_input_text_view = R.layout.ims_input_text_view;
    public static final int network_status_view = R.layout.network_status_view;
    public static final int sidenav_list_item = R.layout.sidenav_list_item;
    public static final int status_banner_view = R.layout.status_banner_view;
    public static final int telematics_toolbar_activity = R.layout.telematics_toolbar_activity;
    public static final int telematics_wizard_activity = R.layout.telematics_wizard_activity;
    public static final int wizard_control_bar = R.layout.wizard_control_bar;
}
