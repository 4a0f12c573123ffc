package com.melriro.telematics.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The profile's free text: the portal hands it back URL-encoded, and the app accepts only text it
 * can send back as it is.
 */
public class TextHelper {
    private static final String TAG = "TextHelper";

    /**
     * Decodes URL-encoded text ("Ann%20Lee" and "Ann+Lee" give "Ann Lee"). Null stays null, and
     * text that is not validly encoded (a lone "%") is returned unchanged.
     */
    public static String decodeUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.v(TAG, "not URL-encoded: " + text);
            return text;
        }
    }

    /**
     * Empty text is valid. Otherwise the text must hold no markup brackets ('<', '>'), no control
     * characters other than line breaks and tabs, and no characters outside the basic plane (such
     * as emoji).
     */
    public static boolean isValidText(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<' || c == '>' || Character.isSurrogate(c)
                    || (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
                return false;
            }
        }
        return true;
    }
}
