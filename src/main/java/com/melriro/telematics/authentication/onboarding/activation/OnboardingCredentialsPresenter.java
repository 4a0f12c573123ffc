package com.melriro.telematics.authentication.onboarding.activation;

import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.melriro.telematics.authentication.CredentialValidator;
import com.melriro.telematics.utils.PasswordPolicy;

/**
 * Decides what the credentials screen of an activation shows and when its form is complete. It
 * observes the screen's lifecycle: each start shows the optional fields its options ask for.
 * Until the server's password rule arrives (setPasswordRegex) the app's own rule applies.
 */
public class OnboardingCredentialsPresenter implements DefaultLifecycleObserver {

    /**
     * The screen that runs the activation.
     */
    public interface ActivationView {
        void startActivation();

        /**
         * True when the user types in the activation id (policy number) on this screen.
         */
        void onActivationModeChanged(boolean enabled);

        /**
         * The validity rules changed; the screen checks its form again.
         */
        void refreshView();
    }

    /**
     * The screen that holds the credential fields.
     */
    public interface CredentialsView {
        void showPolicyNumberField();

        void showDisplayNameField();

        void hideKeyboard();

        void showLegalCheckBox();
    }

    private final CredentialsOptions options;
    private final ActivationView activationView;
    private final CredentialsView credentialsView;
    private String passwordRegex;

    public OnboardingCredentialsPresenter(CredentialsOptions options, ActivationView activationView,
                                          CredentialsView credentialsView, String passwordRegex) {
        this.options = options;
        this.activationView = activationView;
        this.credentialsView = credentialsView;
        this.passwordRegex = passwordRegex;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        if (options.policyNumber) {
            credentialsView.showPolicyNumberField();
        }
        if (options.displayName) {
            credentialsView.showDisplayNameField();
        }
        if (options.legalCheckBox) {
            credentialsView.showLegalCheckBox();
        }
        activationView.onActivationModeChanged(options.policyNumber);
    }

    public void submit() {
        credentialsView.hideKeyboard();
        activationView.startActivation();
    }

    public void setPasswordRegex(String passwordRegex) {
        this.passwordRegex = passwordRegex;
        activationView.refreshView();
    }

    public boolean isPasswordValid(String password) {
        if (password == null || password.isEmpty()) {
            return false;
        }
        return passwordRegex != null ? PasswordPolicy.matchesRegex(passwordRegex, password)
                : CredentialValidator.isValidPasswordFormat(password);
    }

    /**
     * Every shown field must be filled in, the email well formed, the password valid and
     * confirmed, and the checkbox, when shown, ticked.
     */
    public boolean isFormValid(String policyNumber, String displayName, String email, String password,
                               String confirmPassword, boolean legalAccepted) {
        return (!options.policyNumber || CredentialValidator.isNotEmpty(policyNumber))
                && (!options.displayName || CredentialValidator.isNotEmpty(displayName))
                && email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
                && isPasswordValid(password)
                && CredentialValidator.passwordsMatch(password, confirmPassword)
                && (!options.legalCheckBox || legalAccepted);
    }
}
