package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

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

	    /**
	     * Built once per process around the application context. The first caller's context wins.
	     */
	    public static DireccionesManagerSingleton getInstance(Context appContext) {
		     if (instance == null) {
		                org.a.a.c.c previousNotifier = org.a.a.c.c.a((org.a.a.c.c) null);
		                instance = new DireccionesManagerSingleton(appContext.getApplicationContext());
						// The inherited context must be set here, because getDirecciones and
						// saveDireccion read only that field.
						instance.context = instance.appContext;
						org.a.a.c.c.a(previousNotifier);
		     }
		     return instance;
		}    
			
}
