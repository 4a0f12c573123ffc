package com.melriro.telematics.analytics;

import android.content.Context;

/**
 * Base of the analytics loggers: it keeps the user's analytics consent, which selectItem sets.
 * The calls it answers itself log nothing.
 */
public abstract class AnalyticsLoggerBase {

    /**
     * The user's choice for analytics of app usage. The index is the state's place in this list,
     * and the code, the number stored and passed on for the state, is the same number; the portal
     * knows a state by its name.
     */
    public enum ConsentState {
        On,
        Off,
        Anonymous;

        public int getIndex() {
            return ordinal();
        }

        public int getCode() {
            return ordinal();
        }

        /**
         * An index outside the list gives Off.
         */
        public static ConsentState fromIndex(int index) {
            return index >= 0 && index < values().length ? values()[index] : Off;
        }

        /**
         * The name in any case, e.g. "anonymous"; any other value, or null, gives Off.
         */
        public static ConsentState fromValue(String value) {
            for (ConsentState state : values()) {
                if (state.name().equalsIgnoreCase(value)) {
                    return state;
                }
            }
            return Off;
        }
    }

    /**
     * Null until selectItem is first called.
     */
    protected ConsentState consentState;

    public AnalyticsLoggerBase(Context context) {
    }

    /**
     * Sets the consent from its code.
     */
    public void selectItem(int code) {
        consentState = ConsentState.fromIndex(code);
    }

    public void openWebPage(String url) {

    }

    public void showError(String message) {

    }
}
