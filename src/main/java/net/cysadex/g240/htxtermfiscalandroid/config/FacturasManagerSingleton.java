/*
 * Creates the single FacturasManager for the process on the first getInstance call: it opens the
 * database helper, builds the FacturaLocal DAO, then injects the numbering, formatting and
 * taxi-driver configuration services that crearRectificativa and compareFacturas read. Later calls
 * return the same instance and ignore their argument.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import net.cysadex.g240.htxtermfiscalandroid.dao.DatabaseHelper;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Servicio para la gestión de facturas. Las facturas se crean, completan y persisten en
 * esta capa de la aplicación.
 * 
 *
 */
public final class FacturasManagerSingleton extends FacturasManager {

	/* Application context. */
	private Context appContext;
	private static FacturasManagerSingleton instance;
	private DatabaseHelper databaseHelper;
	
	private FacturasManagerSingleton(Context appContext) {
		this.appContext = appContext;

	}

      public static FacturasManagerSingleton getInstance(Context appContext) {
	     if (instance == null) {
	                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
	                // Use the application context
	                instance = new FacturasManagerSingleton(appContext.getApplicationContext());
	               
					instance.databaseHelper = OpenHelperManager.getHelper(instance.appContext, DatabaseHelper.class);
               				
					try {
						// If DAO creation throws, the error is only logged; the remaining services
						// are still injected and the instance is returned.
						instance.facturasDao = RuntimeExceptionDao.createDao(instance.databaseHelper.getConnectionSource(), FacturaLocal.class);
					} catch (SQLException e) {
						Log.e("FacturasManager_", "Could not create DAO facturasDao", e);
					}
					
					// These services come from their own shared instances, so this manager uses
					// the same SharedRemoteConfigManager and SharedLocaleFormatter that
					// TransactionProcessor fetches.
					instance.numeracion = SharedRemoteConfigManager.getInstance(instance.appContext);
					instance.formateador = SharedLocaleFormatter.getInstance(instance.appContext);
					instance.configuracion = TaxistaDatabaseManager.getInstance(instance.appContext);
					OnViewChangedNotifier.replaceNotifier(previousNotifier);
	     }
	     return instance;
	}  

}
