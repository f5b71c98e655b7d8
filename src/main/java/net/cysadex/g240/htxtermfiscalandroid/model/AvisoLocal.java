/*
 * ORMLite entity that stores one notice (aviso) received from the server, kept on the device with
 * its titles and texts in two languages, a read marker and a send date. Rows are persisted through
 * the `@DatabaseField` mappings, and `toAvisoDto` turns a stored row back into the API's
 * `AvisoDto`. The local generated id stays inside the database and is never passed to the DTO.
 */
package net.cysadex.g240.htxtermfiscalandroid.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import net.cysadex.g240.htxtermfiscalandroid.api.response.AvisoDto;

public class AvisoLocal implements Serializable {

	private static final long serialVersionUID = 6929727814659303619L;

	// Nombres de las columnas de la BBDD...
	public static final String ID ="_id";
	/**
	 * Each of these constants equals the name of its field, which ORMLite uses as the column name
	 * when no columnName is set, so they can be used to build queries.
	 */
	public static final String SERVER_ID = "serverId";
	public static final String LEIDO = "leido";
	public static final String TIT_ES = "tites";
	public static final String TIT_EU = "titeu";
	public static final String TEXT_ES =  "textes";
	public static final String TEXT_EU =  "texteu";
	public static final String FECHA_ENVIO =  "fecenvio";

	/**
	 * Local primary key generated by SQLite on insert; it is independent of serverId and has no
	 * getter or setter.
	 */
	@DatabaseField(columnName = AvisoLocal.ID, generatedId = true, index = true)
	private int id;

	@DatabaseField
	private int serverId;

	/**
	 * Boxed Short, so a row may store NULL when the read state was never set.
	 */
	@DatabaseField
	private Short leido;

	@DatabaseField
	private String tites;

	@DatabaseField
	private String titeu;

	@DatabaseField
	private String textes;

	@DatabaseField
	private String texteu;

	/**
	 * ORMLite stores this Date in its default format for Date fields.
	 */
	@DatabaseField
	private Date fecenvio;

	/**
	 * No-argument constructor used by ORMLite to instantiate rows it reads.
	 */
	public AvisoLocal() {}

	/**
	 * Leaves id unset so that ORMLite generates it on insert.
	 */
	public AvisoLocal(int serverId, Short leido, String tites, String titeu,
			String textes, String texteu, Date fecenvio) {
		super();
		this.serverId = serverId;
		this.leido = leido;
		this.tites = tites;
		this.titeu = titeu;
		this.textes = textes;
		this.texteu = texteu;
		this.fecenvio = fecenvio;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public Short getLeido() {
		return leido;
	}

	public void setLeido(Short leido) {
		this.leido = leido;
	}

	public String getTites() {
		return tites;
	}

	public void setTites(String tites) {
		this.tites = tites;
	}

	public String getTiteu() {
		return titeu;
	}

	public void setTiteu(String titeu) {
		this.titeu = titeu;
	}

	public String getTextes() {
		return textes;
	}

	public void setTextes(String textes) {
		this.textes = textes;
	}

	public String getTexteu() {
		return texteu;
	}

	public void setTexteu(String texteu) {
		this.texteu = texteu;
	}

	public Date getFecenvio() {
		return fecenvio;
	}

	public void setFecenvio(Date fecenvio) {
		this.fecenvio = fecenvio;
	}

	/**
	 * Copies every field except the local id; serverId is boxed, and leido may pass through as
	 * null.
	 */
	public AvisoDto toAvisoDto() {
		return new AvisoDto(
				Integer.valueOf(this.serverId),
				this.leido,
				this.tites,
				this.titeu,
				this.textes,
				this.texteu,
				this.fecenvio);
	}

}
