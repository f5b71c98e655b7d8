/*
 * Robolectric tests of the session ticket list. After a real login through TicketsSupport, two
 * cash tickets of series 1 are stored: number 7 issued 31 days ago and number 8 issued one minute
 * ago. The phone test reads the rows, newest first, and the option list that a tap on each row
 * opens. The tablet test taps rows and reads the detail panel. ShadowSystemAccountManager is
 * installed for every test in the class.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.sync.ShadowSystemAccountManager;
import net.cysadex.g240.htxtermfiscalandroid.utils.FechaFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSystemAccountManager.class)
public class TicketsSesionFragmentTest {

    private final TicketsSupport app = new TicketsSupport();

    @Before
    public void setUp() {
        app.start();
        // 31 × 24 × 60 = 44,640 minutes ago, so ticket 7 is a month old and shows as not editable.
        // Ticket 8, one minute old, shows as editable.
        app.store("1", 7, "12.00", 31 * 24 * 60);
        app.store("1", 8, "15.00", 1);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void listShowsTheSessionTicketsNewestFirstWithTheirOptions() {
        // Waits until the list has both rows, and has their views created.
        ListView list = app.ticketList(2);

        // The row text pads the number to six digits, so 8 becomes 000008.
        assertEquals("Factura 1/000008", row(list, 0, R.id.ticketId));
        assertEquals("Editable", row(list, 0, R.id.facturaEditable));
        assertEquals("Factura 1/000007", row(list, 1, R.id.ticketId));
        assertEquals("No editable", row(list, 1, R.id.facturaEditable));
        // The session time shown is the account sync marker, formatted by FechaFormatter.
        assertEquals(FechaFormatter.format(AccountSyncManager.getInstance(app.main).getSyncMarker()),
                app.text(R.id.ticketsSesionHora));
        // The editable ticket offers four options and the old one three. Clicking option 3 returns
        // to the list before the second row is tapped.
        assertEquals(4, app.options(list, 0).getCount());
        shadowOf((ListView) app.view(R.id.optionsDialogListView)).performItemClick(3);
        app.top(TicketsSesionFragment.class);
        assertEquals(3, app.options(list, 1).getCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheTappedTicketInTheDetailPanel() {
        ListView list = app.ticketList(2);
        assertEquals(View.VISIBLE, app.view(R.id.facturasSesionRectificar).getVisibility());

        shadowOf(list).performItemClick(0);
        assertEquals("15.00", app.text(R.id.facturasSesionImporte));
        // Tariff 1, set by TicketsSupport.store, is shown as URBANA.
        assertEquals("URBANA", app.text(R.id.facturasSesionTarifa));
        assertTrue(app.view(R.id.facturasSesionRectificar).isEnabled());
        shadowOf(list).performItemClick(1);
        assertEquals("12.00", app.text(R.id.facturasSesionImporte));
        // The rectify button is still there but disabled for the month-old ticket.
        assertFalse(app.view(R.id.facturasSesionRectificar).isEnabled());
    }

    /**
     * getChildAt reads only row views that already exist; populateItems in ticketList creates
     * them.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
