/*
 * Holds the Android context, terminal name, user and password for a terminal connection; values
 * are set only by the constructor and read through getters afterwards.
 */
package es.lorlavan.paysys.Operative.data;

import android.content.Context;

/**
 *
 * Clase auxiliar para encapsular los datos de conexión al terminal
 *
 */
public final class ConnectionData {

	private Context context = null;
	private String name = null;
	private String user = null;
	private String password = null;
	
	public ConnectionData(){
		
	}
	
	public ConnectionData(Context context, String name, String user, String password){
		
		this.context = context;
		// The name is upper-cased with the default locale, so it must not be null; user and
		// password are stored as given.
		this.name = name.toUpperCase();
		this.user = user;
		this.password = (password);

	}

	/* Getters*/
	public final Context getContext(){
		return this.context;
	}
	public final String getName(){
		return this.name;
	}
	public final String getUser(){
		return this.user;
	}
	public final String getPassword(){
		return this.password;
	}
}
