/*
 * Carries the context, user and password for the authentication services; the constructor sets
 * every field and no setters exist.
 */
package es.lorlavan.paysys.Operative.data;

import android.content.Context;

import java.util.Locale;

/**
 *
 * Clase auxiliar para encapsular los datos de login para los servicios de
 * Autenticación
 *
 */

public final class LoginData {

	private Context context = null;
	private String user = null; 
	private String pass = null;
	
	public LoginData(Context context, String user, String pass){
		this.context = context;
		// user is upper-cased with the device's default locale and must not be null; pass is kept
		// exactly as passed.
		this.user = user.toUpperCase(Locale.getDefault());
		this.pass = pass;
	}
	
	/* Getters */
	public final Context getContext(){
		return context;}
	public final String getUser(){
		return user;}
	public final String getPass(){
		return pass;}

	
	@Override
	public final String toString() {
		return "RedCLSLoginData [user=" + user + ", pass=" + pass
				+ "]";
	}
}
