/*
 * Lazily builds the single CambiosFacturaManager instance and gives it an ORMLite DAO for
 * CambioFacturaLocal rows from the shared DatabaseHelper.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import net.cysadex.g240.htxtermfiscalandroid.dao.DatabaseHelper;
import net.cysadex.g240.htxtermfiscalandroid.model.CambioFacturaLocal;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CambiosFacturaDatabaseManager extends CambiosFacturaManager {

	private static CambiosFacturaDatabaseManager instance;

	private DatabaseHelper databaseHelper;

	private Context context;

	private CambiosFacturaDatabaseManager(final Context context) {
		this.context = context;
	}

	public static CambiosFacturaDatabaseManager getInstance(final Context context) {

		if (CambiosFacturaDatabaseManager.instance == null) {
			// Sets the current view notifier to null during setup and restores it at the end,
			// keeping anything created here off a screen's notifier.
			final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);

			// Uses the application context so that an Activity passed in is not retained by the
			// static instance.
			final CambiosFacturaDatabaseManager gestor = new CambiosFacturaDatabaseManager(context.getApplicationContext());
			// Assigned before the DAO exists. A SQLException is only logged, which leaves
			// cambiosDao null in the cached instance.
			CambiosFacturaDatabaseManager.instance = gestor;

			gestor.databaseHelper = OpenHelperManager.getHelper(gestor.context, DatabaseHelper.class);
			try {
				gestor.cambiosDao = RuntimeExceptionDao.createDao(gestor.databaseHelper.getConnectionSource(), CambioFacturaLocal.class);
			} catch (SQLException e) {
				Log.e("CambiosFacturaManager_", "Could not create DAO cambiosFacturaDao", e);
			}

			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return CambiosFacturaDatabaseManager.instance;
	}

}
