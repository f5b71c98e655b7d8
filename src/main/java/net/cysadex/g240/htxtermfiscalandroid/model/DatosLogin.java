package net.cysadex.g240.htxtermfiscalandroid.model;

import java.io.Serializable;

/**
 * Body of the login call: the driver's user name and password.
 */
public class DatosLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;

	private String password;

	public DatosLogin(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
