/*
 * ORMLite entity for a customer stored on the device, holding name, tax id (NIF), postal address,
 * email and a recap marker. The column-name constants and the `@DatabaseField` mappings describe
 * its table, and `esRecapitulativo` reads the recap marker as a boolean.
 */
package net.cysadex.g240.htxtermfiscalandroid.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ClienteLocal implements Serializable {

	private static final long serialVersionUID = 2734442270371145450L;


	public static final String ID ="_id";
	public static final String NOMBRE = "nombre";
	public static final String NIF = "nif";
	public static final String DIR_POSTAL = "dir_postal";
	public static final String EMAIL = "email";
	public static final String RECAP = "recap";

	/**
	 * Generated local key; this class exposes no accessor for it.
	 */
	@DatabaseField(columnName = ClienteLocal.ID, generatedId = true, index = true)
	private int id;

	@DatabaseField
	private String nombre;

	@DatabaseField
	private String nif;

	@DatabaseField
	private String dirPostal;

	@DatabaseField
	private String email;

	/**
	 * Nullable flag; only the value 1 counts as set, as esRecapitulativo shows.
	 */
	@DatabaseField
	private Short recap;

	public ClienteLocal() {}

	/**
	 * The id is left out so that ORMLite assigns it on insert.
	 */
	public ClienteLocal(String nombre, String nif, String dirPostal,
			String email, Short recap) {
		super();
		this.nombre = nombre;
		this.nif = nif;
		this.dirPostal = dirPostal;
		this.email = email;
		this.recap = recap;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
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

	/**
	 * Returns true only for a non-null recap equal to 1; null, 0 or 2 all give false.
	 */
	public boolean esRecapitulativo() {
		return recap!=null && recap.shortValue() == 1 ? true
				: false;
	}

}
