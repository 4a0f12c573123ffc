package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that looks disabled but still hears taps, so a form can explain what is missing when
 * the user taps it too early. isEnabled reports the state set with setEnabled.
 */
public class DisabledClickableButton extends AppCompatButton {
    private boolean disabled;

    public DisabledClickableButton(Context context) {
        super(context);
    }

    public DisabledClickableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisabledClickableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.disabled = !enabled;
        // The view itself stays enabled so it keeps getting clicks; only its look changes.
        super.setEnabled(true);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public boolean isEnabled() {
        return !disabled;
    }
}
