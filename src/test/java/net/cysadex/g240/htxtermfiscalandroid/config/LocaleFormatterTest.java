/*
 * Checks LocaleFormatter.parseAmount. It accepts digits with either a dot or a comma as the
 * decimal separator and at most two decimals, and returns null for any other input.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleFormatterTest {

    private final LocaleFormatter formatter = new LocaleFormatter();

    @Test
    public void amountsTakeADotOrACommaAndAtMostTwoDecimals() {
        // Comma input is compared with compareTo because BigDecimal.equals also compares scale;
        // 12,5 equals 12.5 in value whatever scale the result has.
        assertEquals(0, new BigDecimal("12.5").compareTo(formatter.parseAmount("12,5")));
        assertEquals(0, new BigDecimal("12.05").compareTo(formatter.parseAmount("12,05")));
        // Dot input is compared with equals, so the result must keep the typed scale: 12.50 has
        // scale 2.
        assertEquals(new BigDecimal("12.50"), formatter.parseAmount("12.50"));
        assertEquals(0, new BigDecimal("0.5").compareTo(formatter.parseAmount(",5")));
        assertEquals(new BigDecimal("0.75"), formatter.parseAmount(".75"));
        assertEquals(new BigDecimal("7"), formatter.parseAmount("7"));
        // Grouping separators, three decimals, a trailing separator, a sign, a leading space,
        // empty text and null all give null rather than an exception.
        assertNull(formatter.parseAmount("1.234,50"));
        assertNull(formatter.parseAmount("12,345"));
        assertNull(formatter.parseAmount("12."));
        assertNull(formatter.parseAmount("-3"));
        assertNull(formatter.parseAmount(" 3"));
        assertNull(formatter.parseAmount(""));
        assertNull(formatter.parseAmount(null));
    }
}
