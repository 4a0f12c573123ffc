package com.melriro.telematics;

/**
 * Aliases of R.raw ids, for files read with openRawResource.
 */
public final class RawResources {
    public static final int eula = R.raw.eula;
}
