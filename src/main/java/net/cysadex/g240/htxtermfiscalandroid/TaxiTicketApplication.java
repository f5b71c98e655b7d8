/*
 * At process start, initialises ACRA crash reporting and replaces its form URI with the
 * acra.form.uri system property when set, otherwise the annotated default.
 */
package net.cysadex.g240.htxtermfiscalandroid;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;

@org.acra.annotation.ReportsCrashes(formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY", formKey = "")
public class TaxiTicketApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		ACRA.init(this);
		ACRA.getConfig().setFormUri(System.getProperty("acra.form.uri", "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY"));

		Log.i("TaxiTicketApplication", "ACRA ready!");
	}

}
