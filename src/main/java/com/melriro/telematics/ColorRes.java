package com.melriro.telematics;

/**
 * Aliases of R.color ids. Read the colour with ContextCompat.getColor or getResources().getColor(id).
 */
public final class ColorRes {
    public static final int avatar_icon_tint = R.color.avatar_icon_tint;
    public static final int filter_header = R.color.filter_header;
    public static final int line = R.color.line;
    public static final int notification_color = R.color.notification_color;
    public static final int primary_action = R.color.primary_action;
    public static final int primary_background = R.color.primary_background;
    public static final int toolbar_text_color = R.color.toolbar_text_color;
}
