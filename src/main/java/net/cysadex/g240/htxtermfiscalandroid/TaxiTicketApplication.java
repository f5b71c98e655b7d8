package net.cysadex.g240.htxtermfiscalandroid;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;

@org.acra.a.a(k = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY", j = "")
public class TaxiTicketApplication extends Application {

	@Override
	public void onCreate() {
		// This runs once per process before any activity, so ACRA.init here covers crashes from
		// all later code.
		super.onCreate();

		ACRA.init(this);

		Log.i("TaxiTicketApplication", "ACRA ready!");
	}

}
