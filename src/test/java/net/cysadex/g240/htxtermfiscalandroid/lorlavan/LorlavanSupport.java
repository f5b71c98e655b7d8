/*
 * Helper for payment-terminal screen tests. start resets PaymentService and gives the device a
 * fixed ANDROID_ID. login drives MainActivity's form, terminal opens a terminal's operations
 * screen, and pairPinPad connects a PinPadDevice over a shadowed Bluetooth socket. Every activity
 * built through open is recorded in controllers. stop destroys them newest first, stops the pad if
 * one was paired, and resets process state. started waits for an activity to launch another and
 * then builds that one, which is how tests follow one screen to the next.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import stubs.PaymentService;
import stubs.PinPadDevice;

/**
 * Payment-terminal screens against stubs.PaymentService and stubs.PinPadDevice: log in on
 * MainActivity, open a terminal, follow the screens each job starts.
 */
final class LorlavanSupport {

    /**
     * Controllers in creation order; stop walks the list backwards.
     */
    final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    PaymentService service;
    PinPadDevice pad;

    LorlavanSupport start() {
        service = PaymentService.start();
        service.reset();
        // A fixed ANDROID_ID, so code that reads it sees the same value in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        return this;
    }

    void stop() {
        // Newest first, so screens opened later are torn down before the ones that started them.
        // Activities the app has already destroyed are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Only pairPinPad sets pad, so tests without a pad skip this.
        if (pad != null) {
            pad.stop();
        }
        LoginSupport.resetProcess();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** MainActivity with the typed user and password, once its login has listed the terminals. */
    MainActivity login(String user, String password) {
        // Built without an intent, as the entry screen.
        final MainActivity main = open(MainActivity.class, null);
        ((EditText) main.findViewById(R.id.user)).setText(user);
        ((EditText) main.findViewById(R.id.pass)).setText(password);
        // Clearing toasts first means the LOGIN KO check below can match only a toast from this
        // login.
        ShadowToast.reset();
        main.findViewById(R.id.login).performClick();
        // Waits for either outcome, a non-empty terminal list or the failure toast, so the method
        // also returns after a failed login. Callers tell the two apart by the list or the toast.
        LoginSupport.idleUntil(() -> ((ListView) main.findViewById(R.id.terminalList)).getCount() > 0
                || "LOGIN KO".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    /** Logs in and taps the terminal of that number: its operations screen. */
    TerminalOperationsActivity terminal(String number) {
        MainActivity main = login(PaymentService.USER, PaymentService.PASSWORD);
        ListView list = (ListView) main.findViewById(R.id.terminalList);
        // populateItems creates the row views so that the item click below can be performed.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Compares getTerminalId of each item and clicks the first one that matches.
            if (number.equals(((RedCLSTerminalData) list.getItemAtPosition(i)).getTerminalId())) {
                shadowOf(list).performItemClick(i);
                return started(main, TerminalOperationsActivity.class);
            }
        }
        // Reached when no listed terminal has that number.
        throw new AssertionError("no terminal " + number);
    }

    /** The paired PIN pad: a bonded Bluetooth device whose socket the stand-in serves. */
    PinPadDevice pairPinPad() throws IOException {
        // The device is given the PIN pad's name and made the only bonded device of an enabled
        // adapter. The pad is then attached to the RFCOMM socket the device creates for
        // PinPadDevice.SPP.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(PinPadDevice.NAME);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        pad = PinPadDevice.attachBluetooth(device.createRfcommSocketToServiceRecord(PinPadDevice.SPP));
        return pad;
    }

    /** Waits until the activity started the given screen and opens it with that intent. */
    <T extends Activity> T started(final Activity from, Class<T> type) {
        LoginSupport.idleUntil(() -> {
            // peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
            // getNextStartedActivity below then takes it.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** The waiting toast, once it has that text. */
    static void toast(final String text) {
        // Waits until the latest toast has the text. The assertion repeats the check, so a wait
        // that ends any other way fails and shows both texts.
        LoginSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
