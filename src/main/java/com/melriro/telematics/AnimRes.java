/*
 * Mirrors the R.anim ids as int constants, each equal to the R.anim field of the same name, so
 * callers can use this class in place of R.
 */
package com.melriro.telematics;

/**
 * Aliases of R.anim ids, for activity transitions and view animations.
 */
public final class AnimRes {
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;
    public static final int pulsating = R.anim.pulsating;
    public static final int scale_in = R.anim.scale_in;
    public static final int scale_out = R.anim.scale_out;
    public static final int slide_in_bottom2 = R.anim.slide_in_bottom2;
    public static final int slide_out_bottom_2 = R.anim.slide_out_bottom_2;
    public static final int stay = R.anim.stay;
}
