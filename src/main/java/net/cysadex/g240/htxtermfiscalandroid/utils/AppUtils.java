/*
 * Static helpers that check whether a network connection is up, switch the locale used for
 * resources, and show or hide the soft keyboard. isNetworkAvailable, applyLanguage and
 * changeLanguage only delegate to isOnline and setLocale.
 */
package net.cysadex.g240.htxtermfiscalandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

/**
 * Connectivity check, UI language (the Language name, "es" or "eu") and soft keyboard.
 */
public final class AppUtils {

	private AppUtils() {
	}

	public static boolean isOnline(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isNetworkAvailable(final Context context) {
		return isOnline(context);
	}

	/**
	 * Sets the locale of the activity's and the application's resources.
	 */
	public static void setLocale(final String lang, final Activity activity) {
		Locale locale = new Locale(lang);
		// Also changes the JVM default locale, so later formatting in this process follows the
		// chosen language.
		Locale.setDefault(locale);
		updateLocale(activity.getResources(), locale);
		// The application's Resources are a separate object from the activity's, so both are
		// updated; otherwise, text loaded through the application context would keep the old
		// language.
		updateLocale(activity.getApplicationContext().getResources(), locale);
	}

	public static void applyLanguage(final String lang, final Activity activity) {
		setLocale(lang, activity);
	}

	public static void changeLanguage(final String lang, final Activity activity) {
		setLocale(lang, activity);
	}

	private static void updateLocale(final Resources resources, final Locale locale) {
		// Changes a copy of the configuration, then pushes it back with updateConfiguration so the
		// resources reload with the new locale.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static void hideKeyboard(final Activity activity, final View view) {
		// A null view, such as when no view has focus, does nothing.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(final Activity activity, final EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a request, and the input method can decline it.
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
