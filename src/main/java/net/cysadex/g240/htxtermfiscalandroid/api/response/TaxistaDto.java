/*
 * Serializable data holder for one taxista record as received from the API, with an empty
 * constructor, a full constructor, getters and setters for its nine fields, and a conversion into
 * the local model TaxistaLocal that copies every field across unchanged.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

public class TaxistaDto implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized with the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 4939395240179430369L;

	private Long numitax;
	
	private String niftax;

	private String licenc;
	
	private String munic;

	private String asocia;

	private String tfntax;

	private Integer tiptar;
	
	private String idioma;

	private String nombreCompleto;

	/**
	 * All fields start as null here until the setters fill them.
	 */
	public TaxistaDto() {

	}

	public TaxistaDto(final Long numitax, final String niftax, final String licenc, 
			final String munic, final String asocia, final String tfntax, 
			final Integer tiptar, final String idioma, final String nombreCompleto) {
		this.numitax = numitax;
		this.niftax = niftax;
		this.licenc = licenc;
		this.munic = munic;
		this.asocia = asocia;
		this.tfntax = tfntax;
		this.tiptar = tiptar;
		this.idioma = idioma;
		this.nombreCompleto = nombreCompleto;
	}

	public Long getNumitax() {
		return numitax;
	}

	public void setNumitax(final Long numitax) {
		this.numitax = numitax;
	}

	public String getNiftax() {
		return niftax;
	}

	public void setNiftax(final String niftax) {
		this.niftax = niftax;
	}

	public String getLicenc() {
		return licenc;
	}

	public void setLicenc(final String licenc) {
		this.licenc = licenc;
	}

	public String getTfntax() {
		return tfntax;
	}

	public void setTfntax(final String tfntax) {
		this.tfntax = tfntax;
	}

	public String getMunic() {
		return munic;
	}

	public void setMunic(final String munic) {
		this.munic = munic;
	}

	public Integer getTiptar() {
		return tiptar;
	}

	public void setTiptar(final Integer tiptar) {
		this.tiptar = tiptar;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(final String idioma) {
		this.idioma = idioma;
	}

	public String getAsocia() {
		return asocia;
	}

	public void setAsocia(final String asocia) {
		this.asocia = asocia;
	}

	public String getNombreCompleto() {
		return nombreCompleto;
	}

	public void setNombreCompleto(final String nombreCompleto) {
		this.nombreCompleto = nombreCompleto;
	}

	/**
	 * The getter order must match the parameter order of the TaxistaLocal constructor; seven of
	 * the nine values are Strings, so a mismatched order still compiles and silently swaps those
	 * values.
	 */
	public TaxistaLocal toTaxistaLocal() {
		return new TaxistaLocal(getNumitax(), getNiftax(), getLicenc(), getMunic(), 
				getAsocia(), getTfntax(), getTiptar(), getIdioma(), getNombreCompleto());
	}
	
}
