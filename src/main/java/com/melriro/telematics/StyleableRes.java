package com.melriro.telematics;

/**
 * Aliases of R.styleable: the attribute arrays of the custom views, for obtainStyledAttributes, and the index of each attribute in its array.
 */
public final class StyleableRes {
    public static final int[] ImsSearchView = R.styleable.ImsSearchView;
    public static final int ImsSearchView_hint = R.styleable.ImsSearchView_hint;
}
