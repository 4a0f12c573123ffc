package com.melriro.telematics.authentication.onboarding.activation;

/**
 * Which optional parts the credentials screen shows: the display name (self-activation), the
 * policy number the user types in, and the location consent checkbox.
 */
public class CredentialsOptions {
    final boolean displayName;
    final boolean policyNumber;
    final boolean legalCheckBox;

    public CredentialsOptions(boolean displayName, boolean policyNumber, boolean legalCheckBox) {
        this.displayName = displayName;
        this.policyNumber = policyNumber;
        this.legalCheckBox = legalCheckBox;
    }
}
