/*
 * Lazily creates the single AvisosManager instance, backed by the shared ORMLite DatabaseHelper,
 * and gives it a DAO for AvisoLocal rows.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import net.cysadex.g240.htxtermfiscalandroid.dao.DatabaseHelper;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;

public final class AvisosDatabaseManager extends AvisosManager {

	private static AvisosDatabaseManager instance;

	private DatabaseHelper databaseHelper;

	private Context context;

	private AvisosDatabaseManager(final Context context) {
		this.context = context;
	}

	public static AvisosDatabaseManager getInstance(final Context context) {

		if (AvisosDatabaseManager.instance == null) {
			// The current view notifier is set to null while the instance is wired and restored
			// afterwards, so nothing created here registers with a screen's notifier.
			final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);

			// Holds the application context so that the static singleton does not keep a caller's
			// Activity alive.
			final AvisosDatabaseManager gestor = new AvisosDatabaseManager(context.getApplicationContext());
			// Stored before the DAO is built. If createDao throws, the error is only logged, and
			// later calls get this same instance with a null avisosDao.
			AvisosDatabaseManager.instance = gestor;

			gestor.databaseHelper = OpenHelperManager.getHelper(gestor.context, DatabaseHelper.class);
			try {
				gestor.avisosDao = RuntimeExceptionDao.createDao(gestor.databaseHelper.getConnectionSource(), AvisoLocal.class);
			} catch (SQLException e) {
				Log.e("AvisosManager_", "Could not create DAO avisosDao", e);
			}

			org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}

		return AvisosDatabaseManager.instance;
	}

}
