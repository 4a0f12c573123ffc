package com.melriro.telematics;

/**
 * Aliases of R.style ids, for themes and dialog styles. A dot in a style name is an underscore here.
 */
public final class StyleResources {
    public static final int AlertDialogTheme = R.style.AlertDialogTheme;
    public static final int AppTheme_Light = R.style.AppTheme_Light;
    public static final int AppTheme_Settings = R.style.AppTheme_Settings;
    public static final int AppTheme_Settings_Trial = R.style.AppTheme_Settings_Trial;
    public static final int CustomDialogTheme = R.style.CustomDialogTheme;
    public static final int FullscreenTransparentProgressDialog = R.style.FullscreenTransparentProgressDialog;
}
