/*
 * Lazily builds the single TaxistaManager instance backed by the shared DatabaseHelper and gives
 * it an ORMLite DAO for TaxistaLocal rows. PerfilFragment obtains it here.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import net.cysadex.g240.htxtermfiscalandroid.dao.DatabaseHelper;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

public final class TaxistaDatabaseManager extends TaxistaManager {

	private static TaxistaDatabaseManager instance;

	private DatabaseHelper databaseHelper;

	private Context context;

	private TaxistaDatabaseManager(final Context context) {
		this.context = context;
	}

	public static TaxistaDatabaseManager getInstance(final Context context) {

		if (TaxistaDatabaseManager.instance == null) {
			// Sets the view notifier to null while the instance is wired and puts back the
			// previous one when done.
			final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);

			// The application context keeps a caller's Activity from being retained in the static
			// field.
			final TaxistaDatabaseManager gestor = new TaxistaDatabaseManager(context.getApplicationContext());
			// Cached before the DAO is made. A SQLException is only logged, so the cached instance
			// then has a null taxistaDao.
			TaxistaDatabaseManager.instance = gestor;

			gestor.databaseHelper = OpenHelperManager.getHelper(gestor.context, DatabaseHelper.class);
			try {
				gestor.taxistaDao = RuntimeExceptionDao.createDao(gestor.databaseHelper.getConnectionSource(), TaxistaLocal.class);
			} catch (SQLException e) {
				Log.e("TaxistasManager_", "Could not create DAO taxistaDao", e);
			}

			org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return TaxistaDatabaseManager.instance;
	}

}
