package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Servicio para la gestión de rutas.
 *
 */
public class DireccionesManager {

	Context context;
	
	/**
	 * Obtiene las direcciones/rutas almacenadas previamente en preferencias.
	 * @return lista de direcciones, vacia si no hay ninguna
	 */
	public final List<String> getDirecciones() {
	
		Log.i(DireccionesManager.class.getSimpleName(), "obtenerDirecciones()");
		List<String> res = new ArrayList<String>();
		
		// Routes live in the private "direccionesDB" preferences file under the "direcciones" key.
		// List order follows the stored set, not insertion order.
		SharedPreferences miPref = context.getSharedPreferences("direccionesDB", Context.MODE_PRIVATE);		
		Set<String> val = miPref.getStringSet("direcciones", new HashSet<String>());
		
		if (val != null & val.size() > 0) {
			// When the stored set is empty, the initial empty list is returned.
			res = new ArrayList<String>(val);
		}
		
		Log.i(DireccionesManager.class.getSimpleName(), "obtenerDirecciones() - resultados: "+res.size());
		return res;
	}
	
	/**
	 * Persiste una ruta nueva si no existia previamente.
	 * @param direccion ruta a guardar
	 */
	public final void saveDireccion(String direccion) {
		
		Log.i(DireccionesManager.class.getSimpleName(), "guardarDireccion()");
		
		// Null or empty routes are ignored without any message.
		if (!TextUtils.isEmpty(direccion)) {
						
			SharedPreferences miPref = context.getSharedPreferences("direccionesDB", Context.MODE_PRIVATE); 
			Set<String> val = miPref.getStringSet("direcciones", new HashSet<String>());

			// Duplicates are skipped by exact string match, so "Bilbao" and "bilbao" are both
			// kept.
			if (!val.contains(direccion)) {		
				Log.i(DireccionesManager.class.getSimpleName(), "guardarDireccion() - OK");		
				val.add(direccion);
				SharedPreferences.Editor mieditor = miPref.edit();
				// Clearing first means the commit rewrites the file with only the routes key.
				// commit() writes synchronously.
				mieditor.clear();
				mieditor.putStringSet("direcciones", val);
				mieditor.commit();		
			}			
		}
	}
}
