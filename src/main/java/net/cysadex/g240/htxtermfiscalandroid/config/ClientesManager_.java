/*
 * Lazily builds one process-wide ClientesManager bound to the application context, opening the
 * ORMLite database helper and creating the ClienteLocal DAO on the first getInstance call; later
 * calls return that same object and ignore their argument.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import net.cysadex.g240.htxtermfiscalandroid.dao.DatabaseHelper;
import net.cysadex.g240.htxtermfiscalandroid.model.ClienteLocal;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Servicio para la gestion de clientes.
 *
 */
public final class ClientesManager_ extends ClientesManager {

	private Context appContext;
	private static ClientesManager_ instance;
	private DatabaseHelper databaseHelper;
	
	private ClientesManager_(Context appContext) {
		this.appContext = appContext;
	}

    public static ClientesManager_ getInstance(Context appContext) {
	     if (instance == null) {
	                // The current view notifier is cleared while the instance is wired and put
	                // back at the end, so the caller's notifier is left as it was.
	                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
	                instance = new ClientesManager_(appContext.getApplicationContext());
					instance.databaseHelper = OpenHelperManager.getHelper(instance.appContext, DatabaseHelper.class);
					
					try {
						instance.clientesDao = RuntimeExceptionDao.createDao(instance.databaseHelper.getConnectionSource(), ClienteLocal.class);
					} catch (SQLException e) {
						// On failure only a log entry is written; the instance is still stored and
						// returned with the DAO field unassigned.
						Log.e("ClientesManager_", "Could not create DAO clientesDao", e);
					}
					
					OnViewChangedNotifier.replaceNotifier(previousNotifier);
	     }
	     return instance;
	}    
		
    
}
