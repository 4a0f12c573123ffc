package com.melriro.telematics.network.decorators;

import android.content.Context;

import java.net.URLConnection;

/**
 * Adds something (headers) to a connection before it is opened.
 */
public interface RequestDecoratorProvider {
    void decorate(URLConnection connection, Context context);
}
