package com.melriro.telematics;

/**
 * Aliases of R.layout ids, for inflating layouts and setting content views.
 */
public final class LayoutRes {
    public static final int item_loading_fullscreen = R.layout.item_loading_fullscreen;
}
