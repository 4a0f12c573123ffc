package com.melriro.telematics;

import androidx.core.content.FileProvider;

import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.settings.account.TelematicsAccount;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric runs every test in one process, where a device starts each run afresh: this forgets
 * what an earlier test left in static state that the app never clears itself.
 */
public final class ProcessState {
    private ProcessState() {
    }

    /**
     * Drops the requests an earlier test queued (they would go to its stopped portal first, one a
     * second), the vehicle list its sign-in cached, the FileProvider roots it read (each test
     * has its own cache directory) and its session: the account store (bound to this test's
     * application before an earlier test's work can bind it to its own preferences), the profile
     * and the portal's session cookie.
     */
    public static void reset() {
        ((Collection<?>) read(TelematicsRequestManager.class, TelematicsRequestManager.INSTANCE, "requestQueue")).clear();
        ((Map<?, ?>) read(FileProvider.class, null, "sCache")).clear();
        TelematicsRequestManager.INSTANCE.onAuthCallDone();
        VehicleRequest.clearCache();
        TelematicsAccount account = new TelematicsAccount();
        account.getImei(RuntimeEnvironment.getApplication());
        write(AccountHelper.Session.class, "manager", account);
        write(SessionManager.class, "instance", null);
        TicketClient.sessionCookie = null;
        TicketClient.setLastError(null);
        // A background task of an earlier test (a request or worker still running as it ended)
        // may have built the settings again for that test's application, and this test's
        // Application then registered its screens in them: they are built anew for this test's
        // application (its resources and qualifiers), with the screens it registered.
        AppConfig config = (AppConfig) read(AppConfig.class, null, "instance");
        if (config != null && read(AppConfig.class, config, "context") != RuntimeEnvironment.getApplication()) {
            write(AppConfig.class, "instance", null);
            AppConfig.getInstance(RuntimeEnvironment.getApplication()).setScreenRouter(config.getScreenRouter());
        }
    }

    /**
     * Also reads the settings anew for this test's application (they keep some values once seen
     * and the resources of the application that first asked), for a test that starts no screen
     * needing the screens the Application registered in them; at a test's end, so that the next
     * test's Application makes its own, as a new process does.
     */
    public static void resetWithSettings() {
        reset();
        write(AppConfig.class, "instance", null);
    }

    private static void write(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object read(Class<?> owner, Object instance, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
