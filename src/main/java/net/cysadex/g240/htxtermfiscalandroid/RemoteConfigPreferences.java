/*
 * Typed accessors over the private RemoteConfig preferences file. Each accessor returns a handle
 * bound to one key with a fixed default, used whenever the key is absent. The defaults are a
 * server control date of 0, an edit window of 30, a sync interval of 180, and empty strings for
 * the VAT rate, toll VAT rate and series pattern. Last invoice, rectifying invoice and service
 * counters all default to 0, and the reset-by-server-date flag defaults to false.
 */
package net.cysadex.g240.htxtermfiscalandroid;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class RemoteConfigPreferences extends SharedPreferencesHelper {

	public RemoteConfigPreferences(final Context context) {
		super(context.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE));
	}

	public LongPrefField getServerControlDate() {
		return longField("fechaControlServidor", 0L);
	}

	public IntPrefField getEditWindowDays() {
		return intField("tiempoVentanaEdicion", 30);
	}

	public IntPrefField getSyncIntervalMinutes() {
		return intField("tiempoEntreSincronizaciones", 180);
	}

	public StringPrefField getVatRate() {
		return stringField("iva", "");
	}

	public StringPrefField getTollVatRate() {
		return stringField("ivaPeaje", "");
	}

	public StringPrefField getSeriesPattern() {
		return stringField("patronSeries", "");
	}

	public IntPrefField getLastInvoiceId() {
		return intField("ultimoIdFactura", 0);
	}

	public IntPrefField getLastRectifyingInvoiceId() {
		return intField("ultimoIdFacturaRectificativa", 0);
	}

	public IntPrefField getLastServiceNumber() {
		return intField("ultimoNumServicio", 0);
	}

	public IntPrefField getLastRectifyingServiceNumber() {
		return intField("ultimoNumServicioRectificativo", 0);
	}

	public BooleanPrefField isResetByServerDate() {
		return booleanField("resetPorFechaServer", false);
	}

}
