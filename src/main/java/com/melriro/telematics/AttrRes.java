package com.melriro.telematics;

/**
 * Aliases of R.attr ids, such as the default style attribute of a custom view.
 */
public final class AttrRes {
    public static final int ProgressWheelViewStyle = R.attr.ProgressWheelViewStyle;
}
