package net.cysadex.g240.htxtermfiscalandroid;

import android.content.Context;

import org.a.a.b.b;
import org.a.a.b.c;
import org.a.a.b.f;
import org.a.a.b.g;

public final class LocalPreferences extends f {

	public LocalPreferences(final Context context) {
		// This opens the private preferences file "LocalPrefs". Renaming it stops reading values
		// saved under the old name.
		super(context.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE));
	}

	public c getLastInvoiceYear() {
		return a("anioUltimaFactura", 0);
	}

	public g getDefaultLanguage() {
		return a("idiomaPorDefecto", "");
	}

	public b isHourOffset() {
		return a("esDesfaseHorario");
	}
		
}
