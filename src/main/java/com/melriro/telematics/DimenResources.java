package com.melriro.telematics;

/**
 * Aliases of R.dimen ids. Read the size with getResources().getDimensionPixelSize(id).
 */
public final class DimenResources {
    public static final int map_padding = R.dimen.map_padding;
}
