/*
 * Holds static credential checks. Most of them return a StringBuilder of user-facing messages that
 * is empty when the input passes, and appendError joins several messages with "<br/>". Separate
 * boolean helpers test password equality, password format and emptiness for enabling controls.
 */
package com.melriro.telematics.authentication;

import android.content.Context;

import com.melriro.telematics.setup.StringResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CredentialValidator {

    /**
     * The comparison handles null, so two nulls match and null never equals a non-null value.
     */
    public static boolean passwordsMatch(String pw1, String pw2) {
        return org.apache.commons.lang3.StringUtils.equals(pw1, pw2);
    }

    /**
     * currentPassword is a value the new password must differ from. An empty newPassword gives
     * only the "enter password" error.
     */
    public static StringBuilder validatePassword(Context context, String newPassword, String currentPassword) {
        StringBuilder errors = new StringBuilder();
        if (org.apache.commons.lang3.StringUtils.isEmpty(newPassword)) {
            appendError(errors, context.getString(StringResourceIds.please_enter_password));
        } else {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(currentPassword)
                    && currentPassword.equals(newPassword)) {
                appendError(errors, context.getString(StringResourceIds.error_password_cannot_be_the_same));
            }
        }
        return errors;
    }

    /**
     * The sameness check ignores case, so "Bob" and "bob" count as the same username. A null
     * currentUsername skips it entirely.
     */
    public static StringBuilder validateUsername(Context context, String newUsername, String currentUsername) {
        StringBuilder errors = new StringBuilder();
        if (org.apache.commons.lang3.StringUtils.isEmpty(newUsername)) {
            appendError(errors, context.getString(StringResourceIds.please_enter_username));
        } else if (currentUsername != null
                && org.apache.commons.lang3.StringUtils.equalsIgnoreCase(newUsername, currentUsername) ) {
            appendError(errors, context.getString(StringResourceIds.error_username_cannot_be_the_same));
        }
        return errors;
    }

    /**
     * A null message leaves the builder unchanged. The separator is added only between messages,
     * so appending "A" then "B" gives "A<br/>B".
     */
    public static StringBuilder appendError(StringBuilder errors, String errorMsg) {
        if (errorMsg == null) {
            return errors;
        }
        if (errors.length() > 0) {
            errors.append("<br/>");
        }
        errors.append(errorMsg);
        return errors;
    }

    /**
     * The pattern is compiled again on every call, and matches() requires the whole input to fit
     * the character class and length bound as well as the lookaheads.
     */
    public static boolean isValidPasswordFormat(CharSequence password) {
        Pattern pattern;
        Matcher matcher;

        //  Password must be between 8 and 15 characters, with at least one letter, one digit and one special character
        final String PASSWORD_PATTERN =
                "^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\xFF])[A-Za-z\\d\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\xFF]{8,15}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();
    }

    /**
     * Null and zero-length input both count as empty.
     */
    public static boolean isNotEmpty(CharSequence field) {
        return !org.apache.commons.lang3.StringUtils.isEmpty(field);
    }
}
