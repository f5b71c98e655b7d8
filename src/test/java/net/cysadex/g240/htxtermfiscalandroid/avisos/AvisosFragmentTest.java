/*
 * Logs a driver in, adds two notices on FiscalBackend and syncs them, then follows the posted
 * notification into MainFragmentActivity_. It checks that the notices screen lists them newest
 * first, marks every notice read and clears the notifications. TicketsSupport holds the activity
 * controller and activity the test builds, and is stopped in tearDown.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.config.AvisosDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.FiscalBackend;

@RunWith(RobolectricTestRunner.class)
public class AvisosFragmentTest {

    /**
     * tearDown calls stop on it even when an assertion has failed partway through.
     */
    private final TicketsSupport main = new TicketsSupport();

    @After
    public void tearDown() {
        main.stop();
    }

    @Test
    public void newNoticeNotificationOpensTheNoticesNewestFirstAndMarksThemRead() throws Exception {
        FiscalBackend backend = FiscalBackend.start();
        backend.reset();
        LoginSupport.login("gidaria2", "sekretua2");
        backend.addAviso("gidaria2", "Lehenengoa es", "Lehenengoa", "testu es", "lehen testua");
        // Keeps the two notices from being added in the same millisecond, since the screen is
        // expected to list them newest first.
        Thread.sleep(5);
        backend.addAviso("gidaria2", "Bigarrena es", "Bigarrena", "testu es", "bigarren testua");
        // Syncs directly instead of waiting for a scheduled sync; one notification is expected for
        // each new notice.
        AccountSyncManager.getInstance(RuntimeEnvironment.getApplication()).syncAvisos();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // The notification's pending intent can hold a stack of intents; the last one is what a
        // tap opens.
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        Intent tap = stack[stack.length - 1];
        assertEquals(true, tap.getBooleanExtra("ACTION_MOSTRAR_AVISOS", false));

        // Launched with the tap intent, the main activity is expected to have AvisosFragment on
        // top.
        main.controller = Robolectric.buildActivity(MainFragmentActivity_.class, tap).setup();
        main.main = main.controller.get();
        main.top(AvisosFragment.class);

        ListView list = (ListView) main.view(R.id.listaAvisos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bigarrena", title(list, 0));
        assertEquals("Lehenengoa", title(list, 1));
        // Opening the list must set leido to 1 on every stored notice and remove both
        // notifications.
        for (AvisoLocal aviso : AvisosDatabaseManager.getInstance(main.main).getAllAvisos()) {
            assertEquals(Short.valueOf((short) 1), aviso.getLeido());
        }
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.avisoTitulo)).getText()
                .toString();
    }
}
