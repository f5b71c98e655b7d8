package net.cysadex.g240.htxtermfiscalandroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

public class AmountUtilsTest {

    @Test
    public void baseIsRoundedToCentsAndVatIsTheRest() {
        assertSplit("8.26", "1.74", "10.00", "0.21");
        assertSplit("22.73", "2.27", "25.00", "0.10");
        assertSplit("0.01", "0.00", "0.01", "0.10");
        assertSplit("7.00", "0.00", "7.00", "0");
    }

    @Test
    public void emptyRateIsNoRate() {
        assertNull(AmountUtils.toBigDecimal(null));
        assertNull(AmountUtils.toBigDecimal(""));
        assertEquals(new BigDecimal("0.21"), AmountUtils.toBigDecimal(" 0.21 "));
    }

    private static void assertSplit(String base, String vat, String gross, String rate) {
        BigDecimal[] split = AmountUtils.splitAmount(new BigDecimal(gross), new BigDecimal(rate));
        assertEquals(new BigDecimal(base), split[0]);
        assertEquals(new BigDecimal(vat), split[1]);
    }
}
