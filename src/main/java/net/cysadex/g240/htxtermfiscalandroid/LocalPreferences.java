/*
 * Typed accessors over the private LocalPrefs preferences file. Each accessor returns a field
 * handle bound to one key and a default: last invoice year (0), default language (empty) and an
 * hour-offset flag (false). Values are read and written through the handles on demand.
 */
package net.cysadex.g240.htxtermfiscalandroid;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LocalPreferences extends SharedPreferencesHelper {

	public LocalPreferences(final Context context) {
		super(context.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE));
	}

	public IntPrefField getLastInvoiceYear() {
		return intField("anioUltimaFactura", 0);
	}

	public StringPrefField getDefaultLanguage() {
		return stringField("idiomaPorDefecto", "");
	}

	public BooleanPrefField isHourOffset() {
		return booleanField("esDesfaseHorario", false);
	}
		
}
