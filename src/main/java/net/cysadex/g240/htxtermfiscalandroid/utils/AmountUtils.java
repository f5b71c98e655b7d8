package net.cysadex.g240.htxtermfiscalandroid.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount helpers. Rates are fractions, so 0.10 is 10 % VAT.
 */
public final class AmountUtils {

	/**
	 * Turns a fraction into hundredths, so 0.10 is shown as 10.
	 */
	public static final BigDecimal CENTS_FACTOR = new BigDecimal(100);

	private AmountUtils() {
	}

	/**
	 * Splits an amount that includes VAT into taxable base and VAT quota. The base is rounded to
	 * cents and the quota is the rest, so both always add up to the gross amount. For example,
	 * 25.00 at 0.10 gives 22.73 and 2.27.
	 */
	public static BigDecimal[] splitAmount(BigDecimal gross, BigDecimal rate) {
		BigDecimal base = gross.divide(BigDecimal.ONE.add(rate), 2, RoundingMode.HALF_UP);
		return new BigDecimal[] { base, gross.subtract(base) };
	}

	/**
	 * A null or empty value gives null.
	 */
	public static BigDecimal toBigDecimal(String value) {
		return TextUtils.isEmpty(value) ? null : new BigDecimal(value.trim());
	}
}
