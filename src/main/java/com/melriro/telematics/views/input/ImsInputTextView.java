/*
 * Wraps a Material text field with a status icon, and validates its content once typing pauses or
 * the field loses focus. Each edit cancels any pending check. After the edit, if a settled-text
 * listener is set, a check is scheduled 600 ms later on a new Handler, so only the last edit of a
 * burst runs it. runValidation applies the ValidationRule, if one is set, to set or clear the
 * error text and pick the ok or error icon. It then passes the raw text to the listener.
 */
package com.melriro.telematics.views.input;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;

import shared.core.util.StringUtils;

public class ImsInputTextView extends RelativeLayout {
    public final TextInputLayout inputLayout;
    public final TextInputEditText inputEditText;

    /**
     * Holds the pending debounced check, and is null when none is scheduled.
     */
    private Handler debounceHandler;
    private boolean iconEnabled;
    public final AppCompatImageView iconView;

    private CharSequence requiredMessage;
    private InputType inputType;

    public CharSequence getRequiredMessage() {
        return requiredMessage;
    }

    private OnTextSettledListener changeListener;

    private ValidationRule validationRule;

    public boolean hasValue() {
        return !StringUtils.isEmpty(getText());
    }

    protected void runValidation() {
        if (validationRule != null) {
            // A valid value clears the error, because setErrorText(null) turns off the layout's
            // error state.
            setErrorText(validationRule.isValid(this) ? null : validationRule.getMessage(this));
            if (validationRule.isValid(this))
                showOkIcon(true);
            else
                showErrorIcon(true);
        }
        if (changeListener != null) {
            // The listener receives the untrimmed editor text, while getText returns it trimmed.
            changeListener.onTextSettled(this, inputEditText.getText());
        }
    }

    public ImsInputTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImsInputTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ActivityLayoutIds.ims_input_text_view, this);
        inputLayout = this.findViewById(ViewIds.ims_input_text_layout);
        inputEditText = this.findViewById(ViewIds.ims_input_text_input);
        iconView = this.findViewById(ViewIds.ims_input_text_icon);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (debounceHandler != null) {
                    // Each keystroke drops every pending message and the handler itself, so a
                    // burst of keystrokes leaves only the check scheduled by its last edit.
                    debounceHandler.removeCallbacksAndMessages(null);
                    debounceHandler = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (changeListener != null) {
                    // Validate once typing has paused
                    debounceHandler = new Handler();
                    debounceHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    runValidation();
                                }
                            },
                            600
                    );
                }
            }
        });

        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field validates at once without waiting for the delay; a delayed
                // check that is still pending is not cancelled, so it runs again when it fires.
                if (!hasFocus) {
                    runValidation();
                } else if (inputType == InputType.PASSNEW) {
                    if(validationRule != null && !hasValue()) {
                        setErrorText(validationRule.getMessage(ImsInputTextView.this));
                    }
                }
            }
        });
    }

    public CharSequence getErrorMessage() {
        if (validationRule != null) {
            return validationRule.getMessage(this);
        } else if (requiredMessage != null && StringUtils.isEmpty(getText())) {
            return requiredMessage;
        } else
            return null;
    }

    public InputType getInputType() {
        return inputType;
    }

    public interface ValidationRule {
        boolean isValid(ImsInputTextView inputView);

        CharSequence getMessage(ImsInputTextView inputView);
    }

    public interface OnTextSettledListener {
        void onTextSettled(ImsInputTextView inputView, CharSequence text);
    }

    public String getText() {
        // Trims surrounding whitespace, so hasValue treats a field holding only spaces as empty.
        return inputEditText.getText().toString().trim();
    }

    public ImsInputTextView setErrorText(CharSequence errorText) {
        // Null turns off the layout's error display; a non-null text turns the display on and sets
        // the text.
        inputLayout.setErrorEnabled(errorText != null);
        if (errorText != null)
            inputLayout.setError(errorText);
        return this;
    }

    public ImsInputTextView showErrorIcon(boolean errored) {
        // The icon stays hidden unless icons are enabled for this view, whatever state is passed
        // in.
        iconView.setVisibility(iconEnabled && errored ? VISIBLE : GONE);
        if (iconEnabled && errored)
            iconView.setImageResource(DrawableResources.ic_imsinput_error);
        return this;
    }

    public ImsInputTextView showOkIcon(boolean ok) {
        iconView.setVisibility(iconEnabled && ok ? VISIBLE : GONE);
        if (iconEnabled && ok)
            iconView.setImageResource(DrawableResources.ic_imsinput_ok);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also makes the field unfocusable, so keyboard navigation cannot move focus
        // into it; this view's own enabled flag is left as it was, because super.setEnabled is not
        // called.
        inputEditText.setFocusable(enabled);
        inputEditText.setEnabled(enabled);
        inputLayout.setEnabled(enabled);
    }
}
