/*
 * Stores one taxi driver as an ORMLite row, keyed by a generated id and identified uniquely by
 * niftax, and converts it into a TaxistaDto with toTaxistaDto.
 */
package net.cysadex.g240.htxtermfiscalandroid.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import net.cysadex.g240.htxtermfiscalandroid.api.response.TaxistaDto;

public class TaxistaLocal implements Serializable {

	private static final long serialVersionUID = -6107548284081064370L;
	
	/**
	 * Constants naming the key column and the niftax column, for use in ORMLite queries against
	 * this table.
	 */
	public static final String ID = "_id";
	public static final String NIF_TAXISTA = "niftax";

	/**
	 * Assigned by the database on insert, so it is 0 before the row is created; neither
	 * constructor sets it and toTaxistaDto does not pass it on.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;
	@DatabaseField
	private Long numitax;
	/**
	 * The column rejects null and duplicate values, so creating a second driver with the same
	 * niftax, or one with none, fails at the database rather than in this class.
	 */
	@DatabaseField(canBeNull = false, unique = true, index = true)
	private String niftax;
	@DatabaseField
	private String licenc;
	@DatabaseField
	private String munic;
	@DatabaseField
	private String asociacion;
	@DatabaseField
	private String tfntax;
	@DatabaseField
	private Integer tiptar;
	@DatabaseField
	private String idioma;
	@DatabaseField
	private String nombreCompleto;

	/**
	 * ORMLite uses this constructor to rebuild rows read back from the database.
	 */
	public TaxistaLocal(){
		
	}
	
	public TaxistaLocal(Long numitax, String niftax, String licenc,
			String munic, String asociacion, String tfntax, Integer tiptar,
			String idioma, String nombreCompleto) {

		this.numitax = numitax;
		this.niftax = niftax;
		this.licenc = licenc;
		this.munic = munic;
		this.asociacion = asociacion;
		this.tfntax = tfntax;
		this.tiptar = tiptar;
		this.idioma = idioma;
		this.nombreCompleto = nombreCompleto;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Long getNumitax() {
		return this.numitax;
	}

	public void setNumitax(Long numitax) {
		this.numitax = numitax;
	}

	public String getNiftax() {
		return this.niftax;
	}

	public void setNiftax(String niftax) {
		this.niftax = niftax;
	}

	public String getLicenc() {
		return this.licenc;
	}

	public void setLicenc(String licenc) {
		this.licenc = licenc;
	}

	public String getTfntax() {
		return this.tfntax;
	}

	public void setTfntax(String tlfntax) {
		this.tfntax = tlfntax;
	}

	public String getMunic() {
		return this.munic;
	}

	public void setMunic(String munic) {
		this.munic = munic;
	}

	public String getAsociacion() {
		return this.asociacion;
	}

	public void setAsociacion(String asociacion) {
		this.asociacion = asociacion;
	}

	public Integer getTiptar() {
		return this.tiptar;
	}

	public void setTiptar(Integer tiptar) {
		this.tiptar = tiptar;
	}

	public String getIdioma() {
		return this.idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getNombreCompleto() {
		return this.nombreCompleto;
	}

	public void setNombreCompleto(String nombreCompleto) {
		this.nombreCompleto = nombreCompleto;
	}
	
	public TaxistaDto toTaxistaDto()
	{
		// Passes the nine stored values through the getters in constructor order, leaving id out.
		return new TaxistaDto(getNumitax(), getNiftax(), getLicenc(), getMunic(), getAsociacion(), getTfntax(), getTiptar(), getIdioma(), getNombreCompleto());
	}
}
