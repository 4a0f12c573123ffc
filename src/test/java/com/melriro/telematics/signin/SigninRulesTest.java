/*
 * Robolectric tests that drive sign-in, activation, password reset and password change against a
 * portal server that is started before every test and stopped after it. Some tests call
 * SigninFixtures.login directly and check the returned NetworkException.ErrorType, along with what
 * AccountHelper and SessionManager hold afterwards. Others start OnBoardActivity at a chosen
 * ActivationAction, type into a fragment's views and read the dialog, banner or button state that
 * results. Answers reach the screens later, on the main looper, so checks that depend on them go
 * through waitFor instead of being read at once.
 */
package com.melriro.telematics.signin;

import static com.melriro.telematics.signin.SigninFixtures.ANN;
import static com.melriro.telematics.signin.SigninFixtures.ANN_PASSWORD;
import static com.melriro.telematics.signin.SigninFixtures.screen;
import static com.melriro.telematics.signin.SigninFixtures.start;
import static com.melriro.telematics.signin.SigninFixtures.tap;
import static com.melriro.telematics.signin.SigninFixtures.type;
import static com.melriro.telematics.signin.SigninFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.authentication.SignInFragment;
import com.melriro.telematics.authentication.onboarding.ActivationFragment;
import com.melriro.telematics.authentication.onboarding.CredentialsFragment;
import com.melriro.telematics.authentication.onboarding.ForgotPasswordFragment;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator.ActivationAction;
import com.melriro.telematics.authentication.onboarding.ResetPasswordFragment;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.ActivationRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.debug.CrashReporter;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.profile.ChangePasswordActivity;
import com.melriro.telematics.utils.NetworkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The rules the sign-in jobs rest on and their error paths: what a sign-in stores and what a
 * refused one reports, profiles with values the app does not know, empty fields, the portal's
 * password rule (also when it comes late), refused codes, cut-off activation answers, and the
 * change of a password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigninRulesTest {
    /**
     * Replaced before each test; tests read its base URL and messages from it, and one test stops
     * it partway through.
     */
    private PortalServer portal;
    /**
     * The Robolectric application, whose stored account and preferences the assertions read back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        // Each test gets the portal returned by a new startPortal call, so the portal is running
        // before any test code runs.
        portal = SigninFixtures.startPortal();
    }

    @After
    public void stopPortal() {
        // Runs after every test, including failed ones, so the next test's startPortal does not
        // meet a server still running.
        AppDriver.stopPortal(portal);
    }

    /**
     * The step travels as the action's ordinal, so changing the order of the ActivationAction
     * constants changes which step an intent opens.
     */
    private static Intent onboardingAt(ActivationAction action) {
        return new Intent(RuntimeEnvironment.getApplication(), OnBoardActivity.class)
                .putExtra(OnBoardActivity.PARAM_REAUTHENTICATE, action.ordinal());
    }

    private static String dialogMessage() {
        // The dialog appears only after the portal's answer is handled on the main looper, so
        // reading it earlier would give null or an older dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes an alert-style dialog with the standard message view; a dialog without one makes
        // this throw a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Callers wait for the banner first wherever it appears only after an answer arrives.
     */
    private static String banner(View form) {
        return ((TextView) form.findViewById(ViewIds.banner_txt)).getText().toString();
    }

    @Test
    public void loginStoresTheTicketAndProfileAndAWrongPasswordStoresNothing() {
        // A refused password comes back as BAD_CREDENTIALS and must leave nothing behind: an empty
        // ticket and no stored profile.
        assertEquals(NetworkException.ErrorType.BAD_CREDENTIALS, SigninFixtures.login(ANN, "wrong-password"));
        assertTrue(AccountHelper.getAccount(context).ticket.isEmpty());
        assertNull(SessionManager.getInstance().loadUserProfile(context));

        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, ANN_PASSWORD));
        // The ticket has to start with this test's portal base URL followed by the ticket path,
        // which shows it was issued by that server.
        assertTrue(AccountHelper.getAccount(context).ticket.startsWith(portal.getBaseUrl() + "/cas/rest/v1/rbtickets/"));
        assertEquals("1001", SessionManager.loadUserId(context));
        assertEquals("Driver", SessionManager.getInstance().loadUserProfile(context).getLastName());

        // Without credentials and without a stored ticket there is nothing to sign in with
        AccountHelper.logout(context);
        // The expected type here is LOGIN_AUTH_FAIL, not the BAD_CREDENTIALS that a refused
        // password gives.
        assertEquals(NetworkException.ErrorType.LOGIN_AUTH_FAIL, SigninFixtures.login(null, null));
    }

    @Test
    public void storedProfileOfAnotherFormatReadsAsNoProfile() {
        // Cleared first, so the only profile that could be read is the one written below.
        SessionManager.getInstance().clearUserProfile(context);
        // Writes under the key the profile is stored at, with a userId held as an array instead of
        // a string; loading it must give null instead of throwing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user profile key", "{\"userId\": [1001]}").commit();
        assertNull(SessionManager.getInstance().loadUserProfile(context));
    }

    @Test
    public void profileWithAValueTheAppDoesNotKnowStillSignsIn() {
        // Each login replaces the stored user id, so after the second sign-in the id and profile
        // are those of NUMERIC_FIELD.
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(SigninFixtures.NEW_DRIVER_TYPE, "Drive2024!"));
        assertEquals("1006", SessionManager.loadUserId(context));

        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(SigninFixtures.NUMERIC_FIELD, "Drive2024!"));
        assertEquals("1007", SessionManager.loadUserId(context));
        assertTrue(SessionManager.getInstance().loadUserProfile(context).isEnrollmentComplete());
    }

    @Test
    public void signInScreenExplainsARefusedSignIn() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.SIGN_IN));
        View form = screen(onboarding, SignInFragment.class).getView();
        type(form, ViewIds.email_address_et, ANN);
        type(form, ViewIds.password_et, "wrong-password");
        tap(form, ViewIds.sign_in_btn);
        // The dialog is dismissed so that the next dialogMessage call waits for a newly showing
        // dialog, not this one.
        assertEquals("The email address or password is not correct.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(form, ViewIds.email_address_et, "olga.old@example.com");
        type(form, ViewIds.password_et, "Drive2024!");
        tap(form, ViewIds.sign_in_btn);
        // Polled instead of read once, because the latest showing dialog may not yet be the one
        // with this message; the activity must also stay open.
        waitFor(() -> "This account is not active.".equals(dialogMessage()));
        assertFalse(onboarding.isFinishing());
    }

    @Test
    public void emptyFieldKeepsSignInFromStarting() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.SIGN_IN));
        View form = screen(onboarding, SignInFragment.class).getView();
        type(form, ViewIds.email_address_et, ANN);
        // With the password empty the button is disabled, yet the tap still produces the banner
        // prompt, and no ticket is stored.
        assertFalse(form.findViewById(ViewIds.sign_in_btn).isEnabled());
        tap(form, ViewIds.sign_in_btn);
        assertEquals("Please enter your password.", banner(form));
        assertTrue(AccountHelper.getAccount(context).ticket.isEmpty());
    }

    @Test
    public void newPasswordMustKeepThePortalsRule() {
        AccountActivationInfo info = new AccountActivationInfo(SigninFixtures.NEW_OWNER, SigninFixtures.NEW_OWNER_CODE, true);
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.COMPLETE_ACCOUNT_ACTIVATION)
                .putExtra(OnBoardActivity.EXTRA_ACTIVATION_INFO, info));
        View form = screen(onboarding, CredentialsFragment.class).getView();
        TextInputLayout password = form.findViewById(ViewIds.create_password_container);
        // Typing starts only once the field's helper text equals the portal's rule, which arrives
        // after the screen opens.
        waitFor(() -> SigninFixtures.POLICY.equals(String.valueOf(password.getHelperText())));
        type(form, ViewIds.email_address_et, SigninFixtures.NEW_OWNER);
        type(form, ViewIds.create_password_et, "lettersonly");
        type(form, ViewIds.confirm_password_et, "lettersonly");
        // The rule is applied step by step: "lettersonly" (no digit) is refused, "letters4ever"
        // with a mistyped confirmation is refused, and only a matching "letters4ever" enables the
        // button.
        assertFalse(form.findViewById(ViewIds.complete_activate_btn).isEnabled());

        type(form, ViewIds.create_password_et, "letters4ever");
        type(form, ViewIds.confirm_password_et, "letters4evr");
        assertFalse(form.findViewById(ViewIds.complete_activate_btn).isEnabled());
        type(form, ViewIds.confirm_password_et, "letters4ever");
        assertTrue(form.findViewById(ViewIds.complete_activate_btn).isEnabled());
    }

    @Test
    public void wrongActivationCodeIsRefusedWithThePortalsMessage() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.POLICY_OWNER));
        View form = screen(onboarding, ActivationFragment.class).getView();
        type(form, ViewIds.policy_number, SigninFixtures.NEW_OWNER);
        type(form, ViewIds.activation_code, "000000");
        tap(form, ViewIds.activate_account_btn);
        // The banner view can be found only after the portal's answer arrives, so the test waits
        // for it to exist before reading its text.
        waitFor(() -> form.findViewById(ViewIds.banner_txt) != null);
        assertEquals("The activation code is not valid.", banner(form));
    }

    @Test
    public void activationWhoseAnswerIsCutOffIsAFailure() throws Exception {
        // A server that hangs up before it answers.
        try (ServerSocket cutOff = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 takes a free port on loopback; each connection is accepted and closed at
            // once, so the client never receives a reply.
            Thread server = new Thread(() -> {
                try {
                    while (true) {
                        // The loop ends when the try-with-resources block closes the socket and
                        // accept throws an IOException.
                        cutOff.accept().close();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            // A daemon thread, so a thread blocked in accept cannot keep the JVM alive.
            server.setDaemon(true);
            server.start();
            ActivationRequest.Builder builder = new ActivationRequest.Builder();
            builder.setAction(0);
            ActivationRequest request = builder.build(context);
            // Points the request at the cut-off server instead of the portal.
            request.setUrl("http://" + cutOff.getInetAddress().getHostAddress() + ":" + cutOff.getLocalPort() + "/activation");
            AccountActivationInfo info = new AccountActivationInfo(SigninFixtures.NEW_OWNER, SigninFixtures.NEW_OWNER_CODE, true);
            try {
                // A valid code must still fail: the call has to throw a NetworkException, and
                // returning normally reaches fail.
                request.validateActivation(context, info, true);
                fail("a cut-off answer passed for a valid code");
            } catch (NetworkException expected) {
                // the activation screen reports it
            }
        }
    }

    @Test
    public void resetWithAWrongCodeOrAWeakPasswordIsRefused() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.FORGOT_PASSWORD));
        View forgot = screen(onboarding, ForgotPasswordFragment.class).getView();
        type(forgot, ViewIds.forgot_password_username, ANN);
        // Submitting the username moves onboarding on to the reset screen, which must show the
        // same username.
        tap(forgot, ViewIds.forgot_password_submit);

        View reset = screen(onboarding, ResetPasswordFragment.class).getView();
        assertEquals(ANN, ((EditText) reset.findViewById(ViewIds.reset_password_username)).getText().toString());
        type(reset, ViewIds.reset_password_code, "not-the-code");
        type(reset, ViewIds.reset_password_new, "Fresh2025x");
        type(reset, ViewIds.reset_password_confirm, "Fresh2025x");
        tap(reset, ViewIds.reset_password_submit);
        assertEquals("The reset code is not valid.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // The code is the portal's last message to ANN, so only the weak password should be
        // refused this time.
        type(reset, ViewIds.reset_password_code, portal.lastMessageTo(ANN));
        type(reset, ViewIds.reset_password_new, "weakpass");
        type(reset, ViewIds.reset_password_confirm, "weakpass");
        tap(reset, ViewIds.reset_password_submit);
        // After the weak password is refused with the rule text, the old password must still sign
        // in, which shows the password was not changed.
        waitFor(() -> SigninFixtures.POLICY.equals(dialogMessage()));
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, ANN_PASSWORD));
    }

    @Test
    public void failedPasswordRuleThatComesAfterTheDriverLeftIsDropped() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.FORGOT_PASSWORD));
        screen(onboarding, ForgotPasswordFragment.class);
        // The code entry opens while the portal is out of reach, and the driver goes back before
        // the failed request for its rule comes back.
        portal.stop();
        onboarding.showCodeEntry(ANN);
        // The code entry is added before it is popped, so the pop really removes it.
        onboarding.getSupportFragmentManager().executePendingTransactions();
        onboarding.getSupportFragmentManager().popBackStackImmediate();
        // Runs the main looper for 1.5 seconds in 10 ms steps, so the failed rule request can come
        // back after the screen has gone; the forgot screen must then still be added.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle(10);
        }
        assertTrue(screen(onboarding, ForgotPasswordFragment.class).isAdded());
    }

    @Test
    public void crashReporterKeepsTheAppLogInTheAppsFiles() {
        // Logging must be set up before the line is written for it to reach a file.
        CrashReporter.initLogging(context);
        org.pmw.tinylog.Logger.info("sign-in log line");
        java.io.File logs = new java.io.File(context.getFilesDir(), "logs");
        // Passes only when files/logs holds exactly one file that contains the line; a read error
        // returns false, and polling goes on.
        waitFor(() -> {
            java.io.File[] files = logs.listFiles();
            try {
                return files != null && files.length == 1
                        && new String(java.nio.file.Files.readAllBytes(files[0].toPath())).contains("sign-in log line");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        // The change screen needs a signed-in account, so ANN signs in first.
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, ANN_PASSWORD));
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent(context, ChangePasswordActivity.class));
        View root = change.getWindow().getDecorView();
        type(root, ViewIds.change_password_et_current_password, "not-my-password");
        type(root, ViewIds.change_password_et_new_password, "Second2025x");
        type(root, ViewIds.change_password_et_confirm_new_password, "Second2025x");
        tap(root, ViewIds.change_pasword_bt_save);
        // A wrong current password must produce a toast and leave the screen open.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(change.isFinishing());

        // Only the current password is corrected; the new and confirmation fields keep
        // "Second2025x" from before.
        type(root, ViewIds.change_password_et_current_password, ANN_PASSWORD);
        tap(root, ViewIds.change_pasword_bt_save);
        waitFor(change::isFinishing);
        // After the change, the new password has to sign in.
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, "Second2025x"));
    }
}
