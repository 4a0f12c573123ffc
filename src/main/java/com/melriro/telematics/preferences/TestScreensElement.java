package com.melriro.telematics.preferences;

import android.view.View;

/**
 * One entry of the test screens list: its label and what a tap on it does.
 */
public class TestScreensElement {
    private final String text;
    private final View.OnClickListener listener;

    public TestScreensElement(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
