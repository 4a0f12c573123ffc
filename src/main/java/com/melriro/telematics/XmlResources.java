/*
 * Collects ids of XML resources from R.xml under one class name. Each field holds only the id. The
 * XML content lives in the resource files and is read by the code that receives the id.
 */
package com.melriro.telematics;

public final class XmlResources {
    public static final int debug_google_analytics = R.xml.debug_google_analytics;
    public static final int google_analytics = R.xml.google_analytics;

    public static final int provider_file_paths = R.xml.provider_file_paths;

    public static final int remote_config_defaults = R.xml.remote_config_defaults;
    /**
     * The four settings ids are separate files, so each can be loaded on its own.
     */
    public static final int settings = R.xml.settings;
    public static final int settings_permissions = R.xml.settings_permissions;
    public static final int settings_developer = R.xml.settings_developer;
    public static final int settings_headers = R.xml.settings_headers;
    public static final int standalone_badge = R.xml.standalone_badge;
    public static final int standalone_badge_gravity_bottom_end = R.xml.standalone_badge_gravity_bottom_end;
    public static final int standalone_badge_gravity_bottom_start = R.xml.standalone_badge_gravity_bottom_start;
    public static final int standalone_badge_gravity_top_start = R.xml.standalone_badge_gravity_top_start;
    public static final int standalone_badge_offset = R.xml.standalone_badge_offset;
    public static final int timezones = R.xml.timezones;
}
