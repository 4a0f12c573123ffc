package com.melriro.telematics.authentication.onboarding;

/**
 * What other screens may ask of the welcome screen.
 */
public interface WelcomeActions {
    /**
     * The next welcome screen starts the activation at once, as if Activate had been tapped.
     */
    void markPendingActivation();
}
