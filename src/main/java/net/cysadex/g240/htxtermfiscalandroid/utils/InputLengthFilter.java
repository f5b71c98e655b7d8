package net.cysadex.g240.htxtermfiscalandroid.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an amount field to at most 7 characters with one dot or comma and at most 2 decimals, the
 * form LocaleFormatter.parseAmount reads.
 */
public final class InputLengthFilter implements InputFilter {

	private static final int MAX_LENGTH = 7;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String resultado = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();

		if (resultado.length() <= MAX_LENGTH && resultado.matches("\\d*([.,]\\d{0,2})?")) {
			return null;
		}
		return "";
	}
}
