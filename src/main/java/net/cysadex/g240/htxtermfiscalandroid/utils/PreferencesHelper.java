/*
 * Thin wrapper over the private SharedPreferences file "DatosPagos". It reads long and string
 * values with the caller's defaults and hands out editors.
 */
package net.cysadex.g240.htxtermfiscalandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preferences file that holds the payment data (keys in DatosPagosDto).
 */
public final class PreferencesHelper {

	private final SharedPreferences preferences;

	public PreferencesHelper(final Context context) {
		this.preferences = context.getSharedPreferences("DatosPagos", Context.MODE_PRIVATE);
	}

	/**
	 * Each call returns a new editor; changes are stored only after the caller applies or commits
	 * it.
	 */
	public final SharedPreferences.Editor edit() {
		return this.preferences.edit();
	}

	public final long getLong(final String key, final long defaultValue) {
		return this.preferences.getLong(key, defaultValue);
	}

	public final String getString(final String key, final String defaultValue) {
		return this.preferences.getString(key, defaultValue);
	}
}
