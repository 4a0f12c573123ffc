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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.ConversionFromTrialFragment;
import com.melriro.telematics.ForgotPasswordActivity;
import com.melriro.telematics.ResetPasswordActivity;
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
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator.ActivationAction;
import com.melriro.telematics.authentication.onboarding.RequestActivationCodeFragment;
import com.melriro.telematics.authentication.onboarding.TrialDiscountFragment;
import com.melriro.telematics.authentication.onboarding.WelcomeFragment;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeActivity;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.debug.DebugTripViewerFilterActivity;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.eula.EulaFragment;
import com.melriro.telematics.eula.WelcomeActivity;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.utility.android.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job of the sign-in area, each reached as the app reaches it: the sign-in gateway,
 * the onboarding screens it opens, the activation and password screens, the EULA screens, the
 * promotion code screen and sign-out. The portal stand-in holds the accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigninJobsTest {
    private PortalServer portal;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        portal = SigninFixtures.startPortal();
    }

    @After
    public void stopPortal() {
        SigninFixtures.stopPortal(portal);
    }

    private static Intent onboardingAt(ActivationAction action) {
        return new Intent(RuntimeEnvironment.getApplication(), OnBoardActivity.class)
                .putExtra(OnBoardActivity.PARAM_REAUTHENTICATE, action.ordinal());
    }

    /** The next activity started (from any context), checked to be the given one. */
    private static Intent started(Activity from, Class<?> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the given activity is started, passing over others started meanwhile. */
    private static Intent startedEventually(String activityClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && found[0] == null;
                 next = found[0] == null ? shadowOf(app).getNextStartedActivity() : null) {
                if (next.getComponent() != null && activityClass.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void gatewaySignsInThroughOnboardingThenStartsTheApp() {
        LogonActivity logon = start(LogonActivity.class, new Intent(context, LogonActivity.class));
        Intent onboardingIntent = started(logon, OnBoardActivity.class);

        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingIntent);
        shadowOf(onboarding).setCallingActivity(new ComponentName(context, LogonActivity.class));
        tap(screen(onboarding, WelcomeFragment.class).getView(), ViewIds.sign_in_btn);
        tap(screen(onboarding, AccountTypeFragment.class).getView(), ViewIds.primary_server_button);
        View signIn = screen(onboarding, SignInFragment.class).getView();
        type(signIn, ViewIds.email_address_et, ANN);
        type(signIn, ViewIds.password_et, ANN_PASSWORD);
        tap(signIn, ViewIds.sign_in_btn);

        // A first sign-in on this phone asks for the EULA
        View eula = screen(onboarding, EulaFragment.class).getView();
        tap(eula, ViewIds.welcome_btn_agree);
        waitFor(onboarding::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        assertTrue(new EulaStatus().isAccepted(context));
        assertTrue(AccountHelper.getAccount(context).ticket.startsWith(portal.getBaseUrl()));
        assertEquals("Ann", SessionManager.getInstance().loadUserProfile(context).getFirstName());
        assertEquals(ANN, AccountHelper.getSessionToken(context));

        // Back at the gateway the app starts
        shadowOf(logon).receiveResult(onboardingIntent, Activity.RESULT_OK, null);
        startedEventually("com.melriro.telematics.TelematicsActivity");
    }

    @Test
    public void gatewayReauthenticatesAStoredUserAndCanSignOut() throws Exception {
        AccountHelper.saveImei(context, ANN);
        new EulaStatus().setAccepted(context, true);
        LogonActivity logon = start(LogonActivity.class, new Intent(context, LogonActivity.class));
        Intent intent = started(logon, OnBoardActivity.class);
        assertEquals(ActivationAction.REAUTHENTICATE.ordinal(), intent.getIntExtra(OnBoardActivity.PARAM_REAUTHENTICATE, -1));

        OnBoardActivity onboarding = start(OnBoardActivity.class, intent);
        shadowOf(onboarding).setCallingActivity(new ComponentName(context, LogonActivity.class));
        View form = screen(onboarding, ReAuthenticationFragment.class).getView();
        EditText login = form.findViewById(ViewIds.reauthentication_tv_login);
        assertEquals(ANN, login.getText().toString());
        assertFalse(login.isEnabled());
        type(form, ViewIds.reauthentication_tv_password, ANN_PASSWORD);
        tap(form, ViewIds.reauthentication_btn_authenticate);
        waitFor(onboarding::isFinishing);
        String ticket = AccountHelper.getAccount(context).ticket;
        assertTrue(ticket.startsWith(portal.getBaseUrl()));
        waitFor(() -> heartbeat() == WorkInfo.State.ENQUEUED);

        // Sign out from the same screen: the ticket ends on the portal and here, and the app restarts
        OnBoardActivity again = start(OnBoardActivity.class, intent);
        tap(screen(again, ReAuthenticationFragment.class).getView(), ViewIds.reauthentication_tv_sign_out);
        startedEventually("com.melriro.telematics.SplashScreenActivity");
        waitFor(() -> AccountHelper.getAccount(context).ticket.isEmpty());
        assertNull(AccountHelper.getSessionToken(context));
        assertFalse(new EulaStatus().isAccepted(context));
        assertEquals(WorkInfo.State.CANCELLED, heartbeat());
        waitFor(() -> {
            try {
                TicketClient.getServiceTicket(new com.melriro.telematics.data.TicketGrantingTicket(ticket, ""), context);
                return false;
            } catch (NetworkException e) {
                return e.getErrorType() == NetworkException.ErrorType.LOGIN_AUTH_FAIL;
            }
        });
    }

    private WorkInfo.State heartbeat() {
        try {
            java.util.List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("heartbeat").get();
            return work.isEmpty() ? null : work.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void storedTicketSignsInSilentlyUntilThePortalEndsIt() throws Exception {
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, ANN_PASSWORD));
        String ticket = AccountHelper.getAccount(context).ticket;
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(null, null));

        java.net.HttpURLConnection end = (java.net.HttpURLConnection) new java.net.URL(ticket).openConnection();
        end.setRequestMethod("DELETE");
        assertEquals(200, end.getResponseCode());
        assertEquals(NetworkException.ErrorType.LOGIN_AUTH_FAIL, SigninFixtures.login(null, null));
        assertTrue(AccountHelper.getAccount(context).ticket.isEmpty());
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void legacyActivationCreatesTheAccountAndStartsTheApp() {
        LogonActivity logon = start(LogonActivity.class, new Intent(context, LogonActivity.class));
        View code = screen(logon, ActivateAccountFragment.class).getView();
        type(code, ViewIds.activate_account_login, SigninFixtures.NEW_OWNER);
        type(code, ViewIds.activate_account_password, SigninFixtures.NEW_OWNER_CODE);
        tap(code, ViewIds.activate_account_next);

        View eula = screen(logon, EulaFragment.class).getView();
        assertEquals(View.VISIBLE, eula.findViewById(ViewIds.welcome_tv_2_of_3).getVisibility());
        tap(eula, ViewIds.welcome_btn_agree);

        View user = screen(logon, CreateUserFragment.class).getView();
        type(user, ViewIds.create_user_et_username, "nora");
        type(user, ViewIds.create_user_et_password, "Nora2024x!");
        type(user, ViewIds.create_user_et_confirm_password, "Nora2024x!");
        // The form is checked as each field loses focus
        user.findViewById(ViewIds.create_user_et_confirm_password).requestFocus();
        user.findViewById(ViewIds.create_user_et_username).requestFocus();
        assertTrue(user.findViewById(ViewIds.create_user_btn_activate).isEnabled());
        tap(user, ViewIds.create_user_btn_activate);
        startedEventually("com.melriro.telematics.TelematicsActivity");
        assertEquals("nora", AccountHelper.getSessionToken(context));
        assertEquals("Nora", SessionManager.getInstance().loadUserProfile(context).getFirstName());
    }

    @Test
    public void welcomeLeadsToTheOwnerOrGuestActivation() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, new Intent(context, OnBoardActivity.class));
        tap(screen(onboarding, WelcomeFragment.class).getView(), ViewIds.activate_account_btn);
        tap(screen(onboarding, ActivationChoiceFragment.class).getView(), ViewIds.guest_driver_btn);
        View guest = screen(onboarding, TrialDiscountFragment.class).getView();
        assertEquals("Phone number", ((EditText) guest.findViewById(ViewIds.policy_number)).getHint().toString());

        onboarding.onBackPressed();
        tap(screen(onboarding, ActivationChoiceFragment.class).getView(), ViewIds.policy_owner_btn);
        View owner = screen(onboarding, ActivationFragment.class).getView();
        assertEquals("Email address", ((EditText) owner.findViewById(ViewIds.policy_number)).getHint().toString());
    }

    @Test
    public void ownerActivatesWithACodeThenChoosesTheSignIn() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.POLICY_OWNER));
        View code = screen(onboarding, ActivationFragment.class).getView();
        type(code, ViewIds.policy_number, SigninFixtures.NEW_OWNER);
        type(code, ViewIds.activation_code, SigninFixtures.NEW_OWNER_CODE);
        tap(code, ViewIds.activate_account_btn);

        // Step 2 of 3: the EULA
        View eula = screen(onboarding, EulaFragment.class).getView();
        assertEquals(View.VISIBLE, eula.findViewById(ViewIds.welcome_tv_2_of_3).getVisibility());
        tap(eula, ViewIds.welcome_btn_agree);

        // Step 3 of 3: the credentials, under the portal's password rule
        View credentials = screen(onboarding, CredentialsFragment.class).getView();
        type(credentials, ViewIds.email_address_et, SigninFixtures.NEW_OWNER);
        type(credentials, ViewIds.create_password_et, "Nora2024x");
        type(credentials, ViewIds.confirm_password_et, "Nora2024x");
        waitFor(() -> credentials.findViewById(ViewIds.complete_activate_btn).isEnabled());
        tap(credentials, ViewIds.complete_activate_btn);
        waitFor(onboarding::isFinishing);

        assertEquals("Nora", SessionManager.getInstance().loadUserProfile(context).getFirstName());
        assertEquals(SigninFixtures.NEW_OWNER, AccountHelper.getSessionToken(context));
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(SigninFixtures.NEW_OWNER, "Nora2024x"));
    }

    @Test
    public void expiredCodeOffersANewOneThatActivates() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.REQUEST_ACTIVATION_CODE));
        tap(screen(onboarding, RequestActivationCodeFragment.class).getView(), ViewIds.have_activ_code_btn);
        View code = screen(onboarding, TrialDiscountFragment.class).getView();
        type(code, ViewIds.policy_number, "+49 151 12345678");
        type(code, ViewIds.activation_code, "135790");
        tap(code, ViewIds.activate_account_btn);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activation code expired", shadowOf(expired).getTitle().toString());
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Your activation code is on its way.".equals(ShadowToast.getTextOfLatestToast()));

        String newCode = portal.lastMessageTo(SigninFixtures.LATE_GUEST_EMAIL);
        type(code, ViewIds.activation_code, newCode);
        tap(code, ViewIds.activate_account_btn);
        screen(onboarding, EulaFragment.class);
    }

    @Test
    public void trialSignUpSendsACodeToTheEmail() {
        OnBoardActivity onboarding = start(OnBoardActivity.class, onboardingAt(ActivationAction.REQUEST_ACTIVATION_CODE));
        View request = screen(onboarding, RequestActivationCodeFragment.class).getView();
        type(request, ViewIds.phone_number_et, "+49 170 5550101");
        type(request, ViewIds.email_address_et, "tina.trial@example.com");
        assertTrue(request.findViewById(ViewIds.request_activ_code_btn).isEnabled());
        tap(request, ViewIds.request_activ_code_btn);

        View code = screen(onboarding, TrialDiscountFragment.class).getView();
        assertEquals("Your activation code is on its way.", ShadowToast.getTextOfLatestToast());
        String sent = portal.lastMessageTo("tina.trial@example.com");
        assertNotNull(sent);
        type(code, ViewIds.policy_number, "+49 170 5550101");
        type(code, ViewIds.activation_code, sent);
        tap(code, ViewIds.activate_account_btn);
        screen(onboarding, EulaFragment.class);
    }

    @Test
    public void promotionCodeOpensTheAccountCompletion() {
        PromotionCodeActivity promotion = start(PromotionCodeActivity.class, new Intent(context, PromotionCodeActivity.class));
        View form = promotion.getSupportFragmentManager().findFragmentByTag("PromotionCodeFragment").getView();
        type(form, ViewIds.onboarding_et_activation_code, SigninFixtures.PROMOTION_CODE);
        tap(form, ViewIds.sign_in_btn);
        waitFor(() -> shadowOf(promotion).peekNextStartedActivity() != null);
        Intent next = started(promotion, OnBoardActivity.class);
        assertEquals(ActivationAction.COMPLETE_ACCOUNT_ACTIVATION.ordinal(), next.getIntExtra(OnBoardActivity.PARAM_REAUTHENTICATE, -1));

        OnBoardActivity onboarding = start(OnBoardActivity.class, next);
        View credentials = screen(onboarding, CredentialsFragment.class).getView();
        type(credentials, ViewIds.email_address_et, "pia.promo@example.com");
        type(credentials, ViewIds.create_password_et, "Promo2024x");
        type(credentials, ViewIds.confirm_password_et, "Promo2024x");
        waitFor(() -> credentials.findViewById(ViewIds.complete_activate_btn).isEnabled());
        tap(credentials, ViewIds.complete_activate_btn);
        waitFor(onboarding::isFinishing);
        assertEquals("pia.promo@example.com", AccountHelper.getSessionToken(context));
        // Opened without a sign-in screen behind it, onboarding starts the app itself
        startedEventually("com.melriro.telematics.TelematicsActivity");
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSent() {
        Intent signInIntent = new Intent(context, LogonActivity.class).putExtra("extra_fragment_to_show", 0);
        LogonActivity logon = start(LogonActivity.class, signInIntent);
        tap(screen(logon, SignInFragment.class).getView(), ViewIds.forgotpassword);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, started(logon, ForgotPasswordActivity.class));
        type(forgot.getWindow().getDecorView(), ViewIds.forgot_password_username, ANN);
        tap(forgot.getWindow().getDecorView(), ViewIds.forgot_password_submit);
        waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        Intent resetIntent = started(forgot, ResetPasswordActivity.class);
        assertEquals(ANN, resetIntent.getStringExtra("username"));

        ResetPasswordActivity reset = start(ResetPasswordActivity.class, resetIntent);
        View root = reset.getWindow().getDecorView();
        assertEquals(ANN, ((EditText) root.findViewById(ViewIds.reset_password_username)).getText().toString());
        type(root, ViewIds.reset_password_code, portal.lastMessageTo(ANN));
        type(root, ViewIds.reset_password_new, "Fresh2025x");
        type(root, ViewIds.reset_password_confirm, "Fresh2025x");
        tap(root, ViewIds.reset_password_submit);
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(0, started(reset, LogonActivity.class).getIntExtra("extra_fragment_to_show", -1));
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, "Fresh2025x"));
    }

    @Test
    public void eulaRequestedByThePortalIsAcceptedThere() {
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, ANN_PASSWORD));
        Intent intent = new Intent(context, EulaActivity.class).putExtra("barebone", true)
                .putExtra("extra:c.i.t.show_text_only", false);
        EulaActivity eula = start(EulaActivity.class, intent);
        View view = eula.getSupportFragmentManager().findFragmentByTag("eula").getView();
        tap(view, ViewIds.welcome_btn_agree);
        waitFor(eula::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        assertTrue(new EulaStatus().isAccepted(context));
    }

    @Test
    public void welcomeEulaAnswersTheMainScreen() {
        WelcomeActivity accept = start(WelcomeActivity.class, new Intent(context, WelcomeActivity.class));
        tap(screen(accept, EulaFragment.class).getView(), ViewIds.welcome_btn_agree);
        waitFor(accept::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        assertTrue(new EulaStatus().isAccepted(context));

        WelcomeActivity reject = start(WelcomeActivity.class, new Intent(context, WelcomeActivity.class));
        tap(screen(reject, EulaFragment.class).getView(), ViewIds.welcome_btn_cancel);
        assertTrue(reject.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reject).getResultCode());
        assertFalse(new EulaStatus().isAccepted(context));
    }

    @Test
    public void tripFileFilterReturnsThePickedFilters() {
        DebugTripViewerFilterActivity filters = start(DebugTripViewerFilterActivity.class,
                new Intent(context, DebugTripViewerFilterActivity.class));
        ListView list = filters.findViewById(ViewIds.debug_trip_filter_lv);
        assertEquals(10, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);
        filters.onBackPressed();
        assertEquals(java.util.Collections.singletonList("TRIP_END_ID"),
                shadowOf(filters).getResultIntent().getStringArrayListExtra("list"));
    }

    @Test
    public void expiredTrialSignsOutAndStartsAnActivation() {
        assertEquals(NetworkException.ErrorType.NA, SigninFixtures.login(ANN, ANN_PASSWORD));
        AccountHelper.enableTrialServer(context, System.currentTimeMillis() - 1000);
        assertTrue(AccountHelper.isAccountLinked(context));

        OnBoardActivity host = start(OnBoardActivity.class, onboardingAt(ActivationAction.SIGN_IN));
        host.getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.content, new ConversionFromTrialFragment()).commitNow();
        View conversion = screen(host, ConversionFromTrialFragment.class).getView();
        assertEquals(View.VISIBLE, conversion.findViewById(ViewIds.trial_ended_tv).getVisibility());
        tap(conversion, ViewIds.activate_account_btn);
        waitFor(() -> AccountHelper.getAccount(context).ticket.isEmpty());

        // After the restart, the welcome screen goes straight on to the activation
        OnBoardActivity onboarding = start(OnBoardActivity.class, new Intent(context, OnBoardActivity.class));
        screen(onboarding, ActivationChoiceFragment.class);
        assertEquals(0, PreferenceHelper.getLong(context, "ExpiringDate"));
    }
}
