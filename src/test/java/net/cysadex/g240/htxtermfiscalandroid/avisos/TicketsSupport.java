package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.ui.OptionsDialogFragment;
import net.cysadex.g240.htxtermfiscalandroid.utils.AmountUtils;

import org.joda.time.DateTime;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.FiscalBackend;

/**
 * Ticket tests: the driver logged in on the home screen, the screen on top, the on-screen keypad.
 */
final class TicketsSupport {

    ActivityController<MainFragmentActivity_> controller;
    MainFragmentActivity_ main;

    /** Logs in through the login screen and opens the home screen it leads to. */
    TicketsSupport start() {
        FiscalBackend.start().reset();
        Intent next = LoginSupport.login(FiscalBackend.USER, FiscalBackend.PASSWORD);
        controller = Robolectric.buildActivity(MainFragmentActivity_.class, next).setup();
        main = controller.get();
        LoginSupport.idleUntil(() -> main.findViewById(R.id.homeEmitirTicket) != null);
        return this;
    }

    void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LoginSupport.resetProcess();
    }

    /** The fragment on top of content_frame, once it is of the given class and has its view. */
    <T extends Fragment> T top(final Class<T> type) {
        LoginSupport.idleUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Taps a view of the top screen. */
    void tap(int id) {
        click(view(id));
    }

    void click(View view) {
        view.performClick();
        LoginSupport.idleUntil(() -> true);
    }

    View view(int id) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void type(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    /** Types on the issue screen's keypad: digits and ',' . */
    void keys(String value) {
        int[] digits = { R.id.calc0, R.id.calc1, R.id.calc2, R.id.calc3, R.id.calc4, R.id.calc5, R.id.calc6,
                R.id.calc7, R.id.calc8, R.id.calc9 };
        for (char c : value.toCharArray()) {
            tap(c == ',' ? R.id.calcComma : digits[c - '0']);
        }
    }

    /** Stores a cash ticket as issuing does: 10% VAT, no toll, issued minutesAgo minutes ago. */
    FacturaLocal store(String serie, int numero, String total, int minutesAgo) {
        FacturasManagerSingleton facturas = FacturasManagerSingleton.getInstance(main);
        BigDecimal[] split = AmountUtils.splitAmount(new BigDecimal(total), new BigDecimal("0.10"));
        FacturaLocal ticket = new FacturaLocal();
        ticket.setNumitax(1234L);
        ticket.setAno(new DateTime().getYear());
        ticket.setSerie(serie);
        ticket.setNumero(numero);
        ticket.setServicio((short) 0);
        ticket.setDuplic((short) 0);
        ticket.setIdpago(1);
        ticket.setIdtarif(1);
        ticket.setImpbas(split[0]);
        ticket.setIva(split[1]);
        ticket.setImptot(new BigDecimal(total));
        ticket.setImppea(BigDecimal.ZERO);
        ticket.setImppropina(BigDecimal.ZERO);
        ticket.setIvapea(BigDecimal.ZERO);
        ticket.setFecemi(new DateTime().minusMinutes(minutesAgo).toDate());
        facturas.createFactura(ticket);
        ticket.setFacorig(ticket.getId());
        facturas.updateFactura(ticket);
        return ticket;
    }

    /** Home, "Gestionar tickets", and the list once it shows the given number of rows. */
    ListView ticketList(int rows) {
        tap(R.id.homeGestionarTickets);
        top(TicketsSesionFragment.class);
        LoginSupport.idleUntil(() -> ((ListView) view(R.id.listaFacturas)).getCount() == rows);
        ListView list = (ListView) view(R.id.listaFacturas);
        shadowOf(list).populateItems();
        return list;
    }

    /** Taps a row of the ticket list and returns the option list the phone shows for it. */
    ListView options(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        top(OptionsDialogFragment.class);
        ListView options = (ListView) view(R.id.optionsDialogListView);
        shadowOf(options).populateItems();
        return options;
    }

    /** Stored tickets, newest first. */
    List<FacturaLocal> tickets() {
        return FacturasManagerSingleton.getInstance(main).getAllFacturas();
    }
}
