/*
 * Sets Accept-Language on each decorated connection from the first locale of the current
 * configuration, written as a BCP 47 tag.
 */
package com.melriro.telematics.network.decorators;

import android.content.Context;

import java.net.URLConnection;
import java.util.Locale;

/**
 * Asks the server for texts in the device language (Accept-Language, e.g. "en-US").
 */
public class HeaderRequestDecorator implements RequestDecoratorProvider {
    public String getAcceptLanguage(Context context) {
        // Only the top-priority locale is sent; the user's other locales are not listed.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }

    @Override
    public void decorate(URLConnection connection, Context context) {
        connection.setRequestProperty("Accept-Language", getAcceptLanguage(context));
    }
}
