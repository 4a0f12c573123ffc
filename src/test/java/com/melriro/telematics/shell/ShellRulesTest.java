/*
 * Runs under Robolectric, with a portal server started before each test and stopped after it, so
 * any screen that reaches the network gets an answer. Some tests only call static helpers: the
 * permission mapping and the binding mapper's names. Others start TelematicsActivity after a
 * sign-in from the shared fixtures and then drive the side menu, the rating card's stored snooze
 * time or a dialog built on that activity. Each test sets up its own sign-in and stored values, so
 * the tests can run in any order.
 */
package com.melriro.telematics.shell;

import static com.melriro.telematics.shell.ShellFixtures.app;
import static com.melriro.telematics.shell.ShellFixtures.idle;
import static com.melriro.telematics.shell.ShellFixtures.signIn;
import static com.melriro.telematics.shell.ShellFixtures.signInReturning;
import static com.melriro.telematics.shell.ShellFixtures.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.LayoutBinderMapper;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.screens.PermissionType;
import com.melriro.telematics.setup.m.RatingCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules the shell's jobs rest on: the permission types, the trial's locks in the side menu,
 * the rating card's "later" and "never", the three-answer prompt and the binding mapper's names.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    /**
     * Held from setUp to tearDown, so the server stopped after a test is the one started for it.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = ShellFixtures.startPortal();
    }

    @After
    public void tearDown() {
        ShellFixtures.stopPortal(portal);
    }

    @Test
    public void permissionTypesMapToAndroidPermissions() {
        // assertArrayEquals compares element by element, so the names must come back in the order
        // of the input list: fine location first, then activity recognition.
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION },
                PermissionType.toPermissionNames(Arrays.asList(PermissionType.LOCATION, PermissionType.ACTIVITY)));
        assertEquals(PermissionType.BACKGROUND_LOCATION, PermissionType.fromPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        // A permission no type stands for is left out.
        assertEquals(Collections.singletonList(PermissionType.LOCATION),
                PermissionType.fromPermissionNames(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)));
        // The test expects null to map to null rather than throw.
        assertNull(PermissionType.fromPermission(null));
    }

    @Test
    public void trialLocksFindMyCarInTheSideMenu() {
        signInReturning();
        // The expiry is thirty days ahead in milliseconds. The long literal keeps 30*24*60*60*1000
        // = 2,592,000,000 out of int arithmetic, where it would overflow past 2,147,483,647.
        AccountHelper.enableTrialServer(app(), System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
        TelematicsActivity main = start(TelematicsActivity.class);
        // The sign-up row is offered, and the locked row only explains the lock.
        AppDriver.tapMenuRow(main, app().getString(R.string.sign_up_for, app().getString(R.string.app_name)));
        // The locked row is tapped after the sign-up row, and any dialog showing afterwards is
        // taken as the explanation of the lock.
        AppDriver.tapMenuRow(main, app().getString(R.string.find_my_car));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // Neither tap links an account, so the trial setup stays unlinked.
        assertFalse(AccountHelper.isAccountLinked(app()));
    }

    @Test
    public void ratingCardStaysAwayAfterNeverAndUntilLater() {
        signIn();
        RatingCard.RatingCardEntry card = new RatingCard.RatingCardEntry(app());
        assertTrue(card.shouldShow(app()));

        // A snooze time of -1 keeps the card hidden whatever the clock says.
        RatingCard.RatingCardEntry.setRatingSnoozeTime(app(), -1L);
        assertFalse(new RatingCard.RatingCardEntry(app()).shouldShow(app()));

        // A snooze time one minute ahead hides the card, and one minute behind shows it again, so
        // the check compares the stored time with the current time. Each check uses a new entry
        // built after the value is written.
        RatingCard.RatingCardEntry.setRatingSnoozeTime(app(), System.currentTimeMillis() + 60_000);
        assertFalse(new RatingCard.RatingCardEntry(app()).shouldShow(app()));
        RatingCard.RatingCardEntry.setRatingSnoozeTime(app(), System.currentTimeMillis() - 60_000);
        assertTrue(new RatingCard.RatingCardEntry(app()).shouldShow(app()));
    }

    @Test
    public void promptOffersFeedbackLaterAndNever() {
        TelematicsActivity activity = start(TelematicsActivity.class);
        // A one-element array lets the listeners, which may only capture effectively final locals,
        // write back a value.
        int[] chosen = { 0 };
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity);
        builder.setFeedbackButton(R.string.ra_feedback, (d, w) -> chosen[0] = w);
        builder.setLaterButton(R.string.ra_later, (d, w) -> chosen[0] = w);
        builder.setNeverButton(R.string.ra_never, (d, w) -> chosen[0] = w);
        AlertDialog dialog = builder.show();
        // Running the main looper lets the dialog finish showing before its buttons are read.
        idle();
        // The later answer sits on the neutral button.
        assertEquals(app().getString(R.string.ra_later), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Each listener stores the int it is given. Clicking the negative button must hand over
        // BUTTON_NEGATIVE.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, chosen[0]);
    }

    @Test
    public void bindingMapperKnowsItsLayoutsAndVariables() {
        LayoutBinderMapper mapper = new LayoutBinderMapper();
        // Layout keys carry a "layout/" prefix and a "_0" suffix. A key the mapper does not know
        // gives 0, not an exception.
        assertEquals(R.layout.activity_permissions_new_ui, mapper.getLayoutId("layout/activity_permissions_new_ui_0"));
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertEquals("viewModel", mapper.convertBrIdToString(com.melriro.telematics.BindingVariables.viewModel));
        // The test expects 99 to have no variable name, so the lookup gives null.
        assertNull(mapper.convertBrIdToString(99));
    }
}
