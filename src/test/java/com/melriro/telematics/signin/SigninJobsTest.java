/*
 * Drives each sign-in job end to end under Robolectric. Before each test a portal is loaded with
 * the SigninFixtures accounts and phoneAllowsTheApp is called; after each test the portal is
 * stopped. Tests launch the app, wait for each next activity with next and each screen with shown,
 * then type and tap by view id. Results are read back from AccountHelper, SessionManager,
 * EulaStatus and WorkManager, and from the portal itself, including the codes it sends to an
 * address. Two private helpers share the onboarding entry: onboardingAfter passes the welcome, and
 * trialStart builds on it through the tutorial.
 */
package com.melriro.telematics.signin;

import static com.melriro.telematics.AppDriver.app;
import static com.melriro.telematics.AppDriver.enterCredentials;
import static com.melriro.telematics.AppDriver.launch;
import static com.melriro.telematics.AppDriver.next;
import static com.melriro.telematics.AppDriver.phoneAllowsTheApp;
import static com.melriro.telematics.AppDriver.shown;
import static com.melriro.telematics.AppDriver.shownScreen;
import static com.melriro.telematics.AppDriver.tap;
import static com.melriro.telematics.AppDriver.waitFor;
import static com.melriro.telematics.signin.SigninFixtures.ANN;
import static com.melriro.telematics.signin.SigninFixtures.ANN_PASSWORD;
import static com.melriro.telematics.signin.SigninFixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.ProcessState;
import com.melriro.telematics.ConversionFromTrialFragment;
import com.melriro.telematics.ForgotPasswordActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.ResetPasswordActivity;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TutorialFragment;
import com.melriro.telematics.authentication.ActivateAccountFragment;
import com.melriro.telematics.authentication.CreateUserFragment;
import com.melriro.telematics.authentication.EulaStatus;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.authentication.ReAuthenticationFragment;
import com.melriro.telematics.authentication.SignInFragment;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.authentication.onboarding.AccountTypeFragment;
import com.melriro.telematics.authentication.onboarding.ActivationChoiceFragment;
import com.melriro.telematics.authentication.onboarding.ActivationFragment;
import com.melriro.telematics.authentication.onboarding.CredentialsFragment;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.RequestActivationCodeFragment;
import com.melriro.telematics.authentication.onboarding.TrialDiscountFragment;
import com.melriro.telematics.authentication.onboarding.WelcomeFragment;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeActivity;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeFragment;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.eula.EulaFragment;
import com.melriro.telematics.eula.WelcomeActivity;
import com.melriro.telematics.utils.NetworkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One test a job of the sign-in area, each reached from the launcher as a driver reaches it: the
 * onboarding sign-in and its trial, activation and promotion-code starts, the legacy activation
 * and password reset of the test network, the stored sign-in and its renewal, the EULA the app or
 * the portal asks for, and sign-out. The portal stand-in holds the accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninJobsTest {
    /**
     * Kept for the tests that read the portal's base URL or the messages it sent, and for stopping
     * it after each test.
     */
    private PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = AppDriver.startPortal(SigninFixtures.portalData());
        // Called after the portal is up and before any test launches the app.
        phoneAllowsTheApp();
    }

    @After
    public void stopPortal() {
        AppDriver.stopPortal(portal);
    }

    /** The onboarding screens the launcher opens for a new user, past the welcome's button. */
    private static OnBoardActivity onboardingAfter(int welcomeButton) {
        // launch opens the launcher's first activity, and next waits for the OnBoardActivity it
        // starts. The welcome screen must be shown before its button can be tapped.
        OnBoardActivity onboarding = next(launch(), OnBoardActivity.class);
        tap(shown(onboarding, WelcomeFragment.class), welcomeButton);
        return onboarding;
    }

    /** The free trial's start: the welcome's "try", then the tutorial paged through to Done. */
    private static OnBoardActivity trialStart() {
        OnBoardActivity onboarding = onboardingAfter(ViewIds.try_90_days_lo);
        View tutorial = shown(onboarding, TutorialFragment.class);
        // Taps the right arrow until Done becomes visible, at most ten times, so a tutorial whose
        // Done never shows cannot keep the loop going.
        for (int page = 0; page < 10 && tutorial.findViewById(R.id.tutorial_done).getVisibility() != View.VISIBLE; page++) {
            tap(tutorial, R.id.tutorial_right);
        }
        tap(tutorial, R.id.tutorial_done);
        return onboarding;
    }

    @Test
    public void signInThroughOnboardingOpensTheMainScreen() {
        TelematicsActivity main = AppDriver.signIn(ANN, ANN_PASSWORD);
        shownScreen(main, DashboardFragment.class);
        assertTrue(new EulaStatus().isAccepted(main));
        // The ticket is a URL under the portal's base URL, which is what lets the stored sign-in
        // test end it with an HTTP DELETE.
        assertTrue(AccountHelper.getAccount(main).ticket.startsWith(portal.getBaseUrl()));
        assertEquals("Ann", SessionManager.getInstance().loadUserProfile(main).getFirstName());
        // The session token kept is the name the user signed in with.
        assertEquals(ANN, AccountHelper.getSessionToken(main));
    }

    @Test
    public void storedSignInOpensTheAppUntilThePortalEndsItThenAsksForThePassword() throws Exception {
        // Signs in first, so a stored ticket exists to be ended.
        String ticket = AccountHelper.getAccount(AppDriver.signIn(ANN, ANN_PASSWORD)).ticket;
        // A DELETE on the ticket's own URL ends it at the portal while the app still holds it. A
        // 200 response confirms the portal took the request.
        HttpURLConnection end = (HttpURLConnection) new URL(ticket).openConnection();
        end.setRequestMethod("DELETE");
        assertEquals(200, end.getResponseCode());

        // The next start opens the main screen on the stored sign-in, which finds the ticket ended
        assertTrue(next(launch(), Activity.class) instanceof TelematicsActivity);
        // waitFor runs the looper until the stored ticket is emptied, which is how the app records
        // that the portal ended it.
        waitFor(() -> AccountHelper.getAccount(app()).ticket.isEmpty());

        // The start after that (in a new process) asks for the password of the stored user
        ProcessState.reset();
        OnBoardActivity onboarding = next(launch(), OnBoardActivity.class);
        // The stored user name fills the login field, and that field is disabled, so only the
        // password can be typed.
        View form = shown(onboarding, ReAuthenticationFragment.class);
        EditText login = form.findViewById(ViewIds.reauthentication_tv_login);
        assertEquals(ANN, login.getText().toString());
        assertFalse(login.isEnabled());
        type(form, ViewIds.reauthentication_tv_password, ANN_PASSWORD);
        tap(form, ViewIds.reauthentication_btn_authenticate);
        next(onboarding, TelematicsActivity.class);
        // Re-authenticating stores a fresh ticket, different from the one the portal ended.
        assertNotEquals(ticket, AccountHelper.getAccount(app()).ticket);
    }

    @Test
    public void signOutEndsTheTicketAndRestartsTheApp() throws Exception {
        TelematicsActivity main = AppDriver.signIn(ANN, ANN_PASSWORD);
        String ticket = AccountHelper.getAccount(main).ticket;
        // Waits until the heartbeat is enqueued, so that the CANCELLED check after sign-out shows
        // sign-out cancelled it rather than that it was never scheduled.
        waitFor(() -> heartbeat() == WorkInfo.State.ENQUEUED);
        AppDriver.tapMenuRow(main, main.getString(R.string.sign_out));
        // Sign-out starts over at the onboarding welcome screen.
        shown(next(main, OnBoardActivity.class), WelcomeFragment.class);
        assertTrue(AccountHelper.getAccount(main).ticket.isEmpty());
        assertNull(AccountHelper.getSessionToken(main));
        // EULA acceptance is cleared together with the ticket and the session token.
        assertFalse(new EulaStatus().isAccepted(main));
        assertEquals(WorkInfo.State.CANCELLED, heartbeat());
        try {
            // The old ticket is offered to the portal again. If this yields a service ticket, the
            // test fails with the error below; a LOGIN_AUTH_FAIL network error is the expected
            // outcome.
            TicketClient.getServiceTicket(new TicketGrantingTicket(ticket, ""), main);
            throw new AssertionError("the portal still takes the ticket");
        } catch (NetworkException e) {
            assertEquals(NetworkException.ErrorType.LOGIN_AUTH_FAIL, e.getErrorType());
        }
    }

    /**
     * Reads the state of the unique work named "heartbeat". get() blocks on the returned future,
     * an empty list gives null, and any exception from the lookup fails the test as an
     * AssertionError.
     */
    private static WorkInfo.State heartbeat() {
        try {
            java.util.List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("heartbeat").get();
            // Only the first entry's state is read.
            return work.isEmpty() ? null : work.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void trialSignUpReachesTheMainScreen() {
        OnBoardActivity onboarding = trialStart();
        View request = shown(onboarding, RequestActivationCodeFragment.class);
        // The phone number and email address go to the portal with the code request, and the
        // portal then sends the code to that address.
        type(request, ViewIds.phone_number_et, "+49 170 5550101");
        type(request, ViewIds.email_address_et, "tina.trial@example.com");
        tap(request, ViewIds.request_activ_code_btn);

        View code = shown(onboarding, TrialDiscountFragment.class);
        // The code screen asks for the same phone number again, next to the code.
        type(code, ViewIds.policy_number, "+49 170 5550101");
        // lastMessageTo reads the code the portal sent to the address typed on the request screen.
        type(code, ViewIds.activation_code, portal.lastMessageTo("tina.trial@example.com"));
        tap(code, ViewIds.activate_account_btn);
        tap(shown(onboarding, EulaFragment.class), ViewIds.welcome_btn_agree);
        View credentials = shown(onboarding, CredentialsFragment.class);
        type(credentials, ViewIds.email_address_et, "tina.trial@example.com");
        type(credentials, ViewIds.create_password_et, "Tina2024x");
        type(credentials, ViewIds.confirm_password_et, "Tina2024x");
        // The complete button is only enabled once the three fields pass the form's checks. The
        // test waits for it instead of tapping straight after typing.
        waitFor(() -> credentials.findViewById(ViewIds.complete_activate_btn).isEnabled());
        tap(credentials, ViewIds.complete_activate_btn);
        shownScreen(next(onboarding, TelematicsActivity.class), DashboardFragment.class);
    }

    @Test
    public void endedTrialIsLockedAndOffersTheActivation() {
        OnBoardActivity onboarding = onboardingAfter(ViewIds.sign_in_btn);
        // The trial server is chosen before the credentials are entered, so the sign-in goes
        // there.
        tap(shown(onboarding, AccountTypeFragment.class), ViewIds.trial_server_button);
        // This fixture's only subscription is a trial whose expiry is one day in the past, so the
        // main screen shows the conversion screen instead of the dashboard.
        enterCredentials(onboarding, SigninFixtures.ENDED_TRIAL, "Drive2024!");
        TelematicsActivity main = next(onboarding, TelematicsActivity.class);
        View conversion = shownScreen(main, ConversionFromTrialFragment.class).getView();
        TextView ended = conversion.findViewById(ViewIds.trial_ended_tv);
        assertEquals(View.VISIBLE, ended.getVisibility());
        assertEquals("Your trial has ended.", ended.getText().toString());

        // Activating signs out, and the restarted app goes straight on to the activation
        tap(conversion, ViewIds.activate_account_btn);
        shown(next(main, OnBoardActivity.class), ActivationChoiceFragment.class);
        // The empty ticket confirms that activating signed the user out before the restart.
        assertTrue(AccountHelper.getAccount(main).ticket.isEmpty());
    }

    @Test
    public void welcomeLeadsToTheOwnerOrGuestActivation() {
        OnBoardActivity onboarding = onboardingAfter(ViewIds.activate_account_btn);
        tap(shown(onboarding, ActivationChoiceFragment.class), ViewIds.guest_driver_btn);
        View guest = shown(onboarding, TrialDiscountFragment.class);
        // The guest path identifies the driver by phone number, as the field's hint shows.
        assertEquals("Phone number", ((EditText) guest.findViewById(ViewIds.policy_number)).getHint().toString());

        // Back returns to the choice screen, so the owner path can be taken within the same
        // onboarding.
        onboarding.onBackPressed();
        tap(shown(onboarding, ActivationChoiceFragment.class), ViewIds.policy_owner_btn);
        View owner = shown(onboarding, ActivationFragment.class);
        // On the owner path the same field id takes an email address.
        assertEquals("Email address", ((EditText) owner.findViewById(ViewIds.policy_number)).getHint().toString());
    }

    @Test
    public void ownerActivatesWithACodeAndReachesTheMainScreen() {
        OnBoardActivity onboarding = onboardingAfter(ViewIds.activate_account_btn);
        tap(shown(onboarding, ActivationChoiceFragment.class), ViewIds.policy_owner_btn);
        View code = shown(onboarding, ActivationFragment.class);
        // The owner's activation entry is keyed by this email address and expires thirty days
        // ahead, so this code is valid.
        type(code, ViewIds.policy_number, SigninFixtures.NEW_OWNER);
        type(code, ViewIds.activation_code, SigninFixtures.NEW_OWNER_CODE);
        tap(code, ViewIds.activate_account_btn);

        // Step 2 of 3: the EULA
        View eula = shown(onboarding, EulaFragment.class);
        // The visible step marker shows the EULA as the second of three steps.
        assertEquals(View.VISIBLE, eula.findViewById(ViewIds.welcome_tv_2_of_3).getVisibility());
        tap(eula, ViewIds.welcome_btn_agree);

        // Step 3 of 3: the credentials, under the portal's password rule
        View credentials = shown(onboarding, CredentialsFragment.class);
        type(credentials, ViewIds.email_address_et, SigninFixtures.NEW_OWNER);
        type(credentials, ViewIds.create_password_et, "Nora2024x");
        type(credentials, ViewIds.confirm_password_et, "Nora2024x");
        waitFor(() -> credentials.findViewById(ViewIds.complete_activate_btn).isEnabled());
        tap(credentials, ViewIds.complete_activate_btn);
        TelematicsActivity main = next(onboarding, TelematicsActivity.class);
        assertEquals("Nora", SessionManager.getInstance().loadUserProfile(main).getFirstName());
        // The session token is the email address entered on the credentials screen.
        assertEquals(SigninFixtures.NEW_OWNER, AccountHelper.getSessionToken(main));
    }

    @Test
    public void expiredTrialCodeOffersANewOneThatActivates() {
        OnBoardActivity onboarding = trialStart();
        tap(shown(onboarding, RequestActivationCodeFragment.class), ViewIds.have_activ_code_btn);
        View code = shown(onboarding, TrialDiscountFragment.class);
        // The digits of this number, 4915112345678, match the late guest's activation entry. That
        // entry expired one day ago, so its code 135790 is refused as expired.
        type(code, ViewIds.policy_number, "+49 151 12345678");
        type(code, ViewIds.activation_code, "135790");
        tap(code, ViewIds.activate_account_btn);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activation code expired", shadowOf(expired).getTitle().toString());
        // The positive button asks for a new code, and the toast waited for next confirms it was
        // sent.
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Your activation code is on its way.".equals(ShadowToast.getTextOfLatestToast()));

        // The new code is the last message the portal sent to the guest's email address.
        type(code, ViewIds.activation_code, portal.lastMessageTo(SigninFixtures.LATE_GUEST_EMAIL));
        tap(code, ViewIds.activate_account_btn);
        // A valid code moves on to the EULA step.
        shown(onboarding, EulaFragment.class);
    }

    @Test
    @Config(qualifiers = "mcc002")
    public void promotionCodeStartCreatesTheAccountAndOpensTheApp() {
        // Under this resource qualifier, the launch is expected to open the promotion-code screen
        // instead of onboarding.
        PromotionCodeActivity promotion = next(launch(), PromotionCodeActivity.class);
        View form = shown(promotion, PromotionCodeFragment.class);
        // The code is one of the portal's promotion codes, with 0 of its 5 uses taken.
        type(form, ViewIds.onboarding_et_activation_code, SigninFixtures.PROMOTION_CODE);
        tap(form, ViewIds.sign_in_btn);

        OnBoardActivity onboarding = next(promotion, OnBoardActivity.class);
        View credentials = shown(onboarding, CredentialsFragment.class);
        // The display-name field is looked up through R.id, not ViewIds.
        type(credentials, R.id.onboarding_credentials_tv_display_name, "Pia");
        type(credentials, ViewIds.email_address_et, "pia.promo@example.com");
        type(credentials, ViewIds.create_password_et, "Promo2024x");
        type(credentials, ViewIds.confirm_password_et, "Promo2024x");
        waitFor(() -> credentials.findViewById(ViewIds.complete_activate_btn).isEnabled());
        tap(credentials, ViewIds.complete_activate_btn);
        // The account is created under the typed email address, which becomes the session token.
        assertEquals("pia.promo@example.com", AccountHelper.getSessionToken(next(onboarding, TelematicsActivity.class)));
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void legacyActivationCreatesTheAccountAndStartsTheApp() {
        // Under this resource qualifier, the launch opens LogonActivity on the legacy activation
        // form.
        LogonActivity logon = next(launch(), LogonActivity.class);
        View code = shown(logon, ActivateAccountFragment.class);
        type(code, ViewIds.activate_account_login, SigninFixtures.NEW_OWNER);
        // On this form the password field takes the activation code.
        type(code, ViewIds.activate_account_password, SigninFixtures.NEW_OWNER_CODE);
        tap(code, ViewIds.activate_account_next);

        View eula = shown(logon, EulaFragment.class);
        assertEquals(View.VISIBLE, eula.findViewById(ViewIds.welcome_tv_2_of_3).getVisibility());
        tap(eula, ViewIds.welcome_btn_agree);

        View user = shown(logon, CreateUserFragment.class);
        type(user, ViewIds.create_user_et_username, "nora");
        type(user, ViewIds.create_user_et_password, "Nora2024x!");
        type(user, ViewIds.create_user_et_confirm_password, "Nora2024x!");
        // The form is checked as each field loses focus
        user.findViewById(ViewIds.create_user_et_confirm_password).requestFocus();
        user.findViewById(ViewIds.create_user_et_username).requestFocus();
        assertTrue(user.findViewById(ViewIds.create_user_btn_activate).isEnabled());
        tap(user, ViewIds.create_user_btn_activate);
        TelematicsActivity main = next(logon, TelematicsActivity.class);
        // On this path the session token is the typed user name, not an email address.
        assertEquals("nora", AccountHelper.getSessionToken(main));
        assertEquals("Nora", SessionManager.getInstance().loadUserProfile(main).getFirstName());
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void forgottenPasswordIsResetWithTheCodeSent() {
        LogonActivity logon = next(launch(), LogonActivity.class);
        // The already-have-an-account button switches the legacy screen from activation to
        // sign-in.
        tap(shown(logon, ActivateAccountFragment.class), ViewIds.activate_account_already_have_button);
        tap(shown(logon, SignInFragment.class), ViewIds.forgotpassword);
        ForgotPasswordActivity forgot = next(logon, ForgotPasswordActivity.class);
        // These two activities are driven through their window's decor view, since no fragment is
        // looked up for them.
        type(forgot.getWindow().getDecorView(), ViewIds.forgot_password_username, ANN);
        tap(forgot.getWindow().getDecorView(), ViewIds.forgot_password_submit);

        ResetPasswordActivity reset = next(forgot, ResetPasswordActivity.class);
        View root = reset.getWindow().getDecorView();
        // The reset screen opens with the user name already filled in from the forgot-password
        // screen.
        assertEquals(ANN, ((EditText) root.findViewById(ViewIds.reset_password_username)).getText().toString());
        // The reset code is the last message the portal sent to this user.
        type(root, ViewIds.reset_password_code, portal.lastMessageTo(ANN));
        type(root, ViewIds.reset_password_new, "Fresh2025x");
        type(root, ViewIds.reset_password_confirm, "Fresh2025x");
        tap(root, ViewIds.reset_password_submit);

        // Back on the sign-in form, the new password signs in
        LogonActivity signIn = next(reset, LogonActivity.class);
        // Reaching the main screen with the new password shows the reset took effect at the
        // portal.
        enterCredentials(signIn, ANN, "Fresh2025x");
        next(signIn, TelematicsActivity.class);
    }

    @Test
    public void eulaTheAppAsksForAgainAtTheNextStartAnswersTheMainScreen() {
        OnBoardActivity onboarding = onboardingAfter(ViewIds.sign_in_btn);
        // The primary server is chosen, and the sign-in form is filled in by hand so the EULA step
        // can be cancelled.
        tap(shown(onboarding, AccountTypeFragment.class), ViewIds.primary_server_button);
        View signIn = shown(onboarding, SignInFragment.class);
        type(signIn, ViewIds.email_address_et, ANN);
        type(signIn, ViewIds.password_et, ANN_PASSWORD);
        tap(signIn, ViewIds.sign_in_btn);
        // Cancelling the EULA finishes onboarding but keeps the sign-in.
        tap(shown(onboarding, EulaFragment.class), ViewIds.welcome_btn_cancel);
        assertTrue(onboarding.isFinishing());

        // Signed in but not agreed: the next start asks again on the main screen
        TelematicsActivity main = next(launch(), TelematicsActivity.class);
        // On the next start, the main screen opens WelcomeActivity to ask for the EULA again.
        WelcomeActivity welcome = next(main, WelcomeActivity.class);
        tap(shown(welcome, EulaFragment.class), ViewIds.welcome_btn_agree);
        waitFor(welcome::isFinishing);
        // The welcome's result is handed back to the main activity, which must then record the
        // acceptance and stay open.
        AppDriver.handBackResult(welcome);
        assertTrue(new EulaStatus().isAccepted(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void eulaThePortalAsksForIsAcceptedThere() {
        // This fixture's account has eulaAccepted set to false at the portal, so after sign-in the
        // main screen opens EulaActivity.
        TelematicsActivity main = AppDriver.signIn(SigninFixtures.EULA_PENDING, "Drive2024!");
        EulaActivity eula = next(main, EulaActivity.class);
        // This EULA screen is the fragment tagged "eula", not one in the content frame.
        tap(eula.getSupportFragmentManager().findFragmentByTag("eula").getView(), ViewIds.welcome_btn_agree);
        waitFor(eula::isFinishing);
        // Agreeing finishes the EULA activity with RESULT_OK. That result is then handed back, and
        // the main screen must stay open.
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        AppDriver.handBackResult(eula);
        assertFalse(main.isFinishing());
    }
}
