/*
 * Serializable holder of one client's nomCliente, nifCliente, dirPostal, email and recap, with a
 * getter and setter for each field.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

/**
 * A client of the driver as the server sends it; recap 1 marks a recapitulative client.
 */
public class ClienteDto implements Serializable {

	/**
	 * Fixed at 1, so Java serialization keeps accepting instances written earlier as long as the
	 * class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String nomCliente;

	private String nifCliente;

	private String dirPostal;

	private String email;

	/**
	 * A boxed Short, so it is null until set. Unboxing a null getRecap() into a short throws
	 * NullPointerException.
	 */
	private Short recap;

	public ClienteDto() {

	}

	public String getNomCliente() {
		return nomCliente;
	}

	public void setNomCliente(String nomCliente) {
		this.nomCliente = nomCliente;
	}

	public String getNifCliente() {
		return nifCliente;
	}

	public void setNifCliente(String nifCliente) {
		this.nifCliente = nifCliente;
	}

	public String getDirPostal() {
		return dirPostal;
	}

	public void setDirPostal(String dirPostal) {
		this.dirPostal = dirPostal;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Short getRecap() {
		return recap;
	}

	public void setRecap(Short recap) {
		this.recap = recap;
	}
}
