package com.melriro.telematics.drawables;

import com.melriro.telematics.R;

/**
 * Aliases of R.layout ids of the shared widgets and activity frames.
 */
public final class ActivityLayoutIds {
    public static final int network_status_view = R.layout.network_status_view;
}
