/*
 * Holds a single DireccionesManager for the process, created on the first getInstance call with
 * the application context and returned unchanged afterwards.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Servicio para la gestión de rutas.
 *
 */
public final class DireccionesManagerSingleton extends DireccionesManager {

	private Context appContext;
	private static DireccionesManagerSingleton instance;
	
	private DireccionesManagerSingleton(Context appContext) {
		this.appContext = appContext;
	}

	    public static DireccionesManagerSingleton getInstance(Context appContext) {
		     if (instance == null) {
		                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
		                instance = new DireccionesManagerSingleton(appContext.getApplicationContext());
						// The inherited context field is what getDirecciones and saveDireccion use
						// to open preferences, so it must be set here before the instance is
						// handed out.
						instance.context = instance.appContext;
						OnViewChangedNotifier.replaceNotifier(previousNotifier);
		     }
		     return instance;
		}    
			
}
