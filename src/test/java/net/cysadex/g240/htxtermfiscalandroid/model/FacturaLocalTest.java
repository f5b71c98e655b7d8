/*
 * Checks that a ticket's edit window is counted in days: a ticket issued two hours ago is still
 * editable within 30 days, and one issued 30 days ago no longer is.
 */
package net.cysadex.g240.htxtermfiscalandroid.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;

public class FacturaLocalTest {

    @Test
    public void editWindowIsCountedInDays() {
        FacturaLocal factura = new FacturaLocal();
        factura.setFecemi(new DateTime().minusHours(2).toDate());
        assertTrue(factura.esEditable(30));
        factura.setFecemi(new DateTime().minusDays(30).toDate());
        assertFalse(factura.esEditable(30));
    }
}
