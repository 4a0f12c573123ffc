package com.melriro.telematics.authentication.onboarding.activation;

/**
 * The server's answers to the self-activation checks.
 */
public class CredentialsValidation {

    /**
     * The answer to a promotion code: resultCode -1 means the code is not accepted.
     */
    public static class Result {
        public int resultCode = -1;
    }

    /**
     * The answer to the new credentials: status 0 means they can be used.
     */
    public static class CredentialsValidationResult {
        public int status = -1;
    }
}
