package net.cysadex.g240.htxtermfiscalandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.cysadex.g240.htxtermfiscalandroid.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.FiscalBackend;

/**
 * Test support: the real login through the login screen against stubs.FiscalBackend, a bounded
 * wait on the main looper, and a fresh "process" (the app's singletons) between tests.
 */
public final class LoginSupport {

    private static final String[] SINGLETONS = { "config.AccountSyncManager", "config.AppLocalPrefsManager",
            "config.TaxistaDatabaseManager", "config.FacturasManagerSingleton", "config.ClientesManager_",
            "config.CambiosFacturaDatabaseManager", "config.AvisosDatabaseManager", "config.SharedRemoteConfigManager",
            "config.SharedLocaleFormatter", "config.DireccionesManagerSingleton", "config.SharedNotifier",
            "config.MainThreadActualizacionesNotifier", "lorlavan.LorlavanApi" };

    private LoginSupport() {
    }

    /**
     * Logs in as a driver does (types user and password on LoginActivity, taps the button) and
     * returns the intent of the screen the login opened. Starts the backend if needed.
     */
    public static Intent login(String user, String password) {
        FiscalBackend.start();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.loginNombre)).setText(user);
        ((EditText) activity.findViewById(R.id.loginPass)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        return next;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in 20 s", condition.getAsBoolean());
    }

    /** Drops the app's process-wide singletons and the ORMLite helper, as a new process would. */
    public static void resetProcess() {
        try {
            Field helper = OpenHelperManager.class.getDeclaredField("helper");
            Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
            helper.setAccessible(true);
            count.setAccessible(true);
            if (helper.get(null) != null) {
                count.setInt(null, 1);
                OpenHelperManager.releaseHelper();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName("net.cysadex.g240.htxtermfiscalandroid." + name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
