package net.cysadex.g240.htxtermfiscalandroid;

import android.content.Context;

import org.a.a.b.b;
import org.a.a.b.c;
import org.a.a.b.d;
import org.a.a.b.f;
import org.a.a.b.g;

public final class RemoteConfigPreferences extends f {

	public RemoteConfigPreferences(final Context context) {
		// This opens the private file "RemoteConfig", kept apart from "LocalPrefs". Renaming it
		// stops reading values saved under the old name.
		super(context.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE));
	}

	public d getServerControlDate() {
		return b("fechaControlServidor");
	}

	public c getEditWindowSeconds() {
		return a("tiempoVentanaEdicion", 30);
	}

	public c getSyncIntervalSeconds() {
		return a("tiempoEntreSincronizaciones", 180);
	}

	public g getVatRate() {
		return a("iva", "");
	}

	public g getTollVatRate() {
		return a("ivaPeaje", "");
	}

	public g getSeriesPattern() {
		return a("patronSeries", "");
	}

	public c getLastInvoiceId() {
		return a("ultimoIdFactura", 0);
	}

	public c getLastRectifyingInvoiceId() {
		return a("ultimoIdFacturaRectificativa", 0);
	}

	public c getLastServiceNumber() {
		return a("ultimoNumServicio", 0);
	}

	public c getLastRectifyingServiceNumber() {
		return a("ultimoNumServicioRectificativo", 0);
	}

	public b isResetByServerDate() {
		return a("resetPorFechaServer");
	}

}
