/*
 * Serializable carrier for one record: identifiers, serie and numero, customer strings, seven
 * BigDecimal amounts, three Dates, free-text strings and a list of CambioFacturaDto entries. It
 * holds state only, and no method computes or checks one amount against another, so any relation
 * among impbas, importe, imptot, iva and the rest is up to the code that fills it. Reference
 * fields, including the Dates and the list, are stored and returned as given, so callers share
 * them.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class FacturaDto implements Serializable {

	/**
	 * An explicit UID keeps serialized forms readable after compatible changes such as added
	 * fields; changing it makes earlier serialized objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -1660985031188374405L;

	/**
	 * Every numeric field is a wrapper type and may be null; unboxing a null one into int, long or
	 * short throws NullPointerException.
	 */
	private Integer idApp;

	private Long numitax;

	private Integer ano;

	/**
	 * A plain String, not SerieFactura; to compare it with an enum constant use that constant's
	 * code, for example SerieFactura.RECTIFICATIVA.getSerie() gives "3".
	 */
	private String serie;

	private Integer numero;

	private Integer recta;

	private Integer rectpor;

	private Short duplic;

	private Short servicio;

	private Integer facorig;

	private Integer idpago;
	
	private Integer idtarif;

	private String patron;

	private String nifcli;

	private String nomcli;

	private String dircli;

	private String caldsd;

	private String calhst;

	/**
	 * BigDecimal keeps amounts exact in decimal; compare them with compareTo, since equals also
	 * compares scale and treats 1.0 and 1.00 as different.
	 */
	private BigDecimal impbas;

	private BigDecimal importe;
	
	private BigDecimal imptot;

	private BigDecimal imppea;

	private BigDecimal imppropina;

	private BigDecimal iva;

	private BigDecimal ivapea;

	/**
	 * java.util.Date is mutable and kept by reference, so changing a Date after setting it also
	 * changes this object.
	 */
	private Date fecemi;

	private Date fecimp;

	private Date fecsin;
	
	private String idrts;

	private String observa;

	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace it
	 * without the accessors. Java serialization of the whole object succeeds only if the list's
	 * runtime class is itself Serializable, as ArrayList is.
	 */
	List<CambioFacturaDto> listaCambiosFactura;

	public FacturaDto() {
		
	}
	
	/**
	 * Parameters follow field declaration order. Runs of same-typed parameters, such as recta and
	 * rectpor, the seven BigDecimal amounts and the three Dates, let a swapped pair compile, so
	 * check the order when adding fields.
	 */
	public FacturaDto(Integer idApp, Long numitax, Integer ano,
			String serie, Integer numero, Integer recta, Integer rectpor,
			Short duplic, Short servicio, Integer facorig, Integer idpago, Integer idtarif, String patron,
			String nifcli, String nomcli, String dircli, String caldsd,
			String calhst, BigDecimal impbas, BigDecimal importe, BigDecimal imptot, BigDecimal imppea, BigDecimal imppropina,
			BigDecimal iva, BigDecimal ivapea, Date fecemi, Date fecimp,
			Date fecsin, String idrts, String observa, List<CambioFacturaDto> listaCambiosFactura) {
		
		this.idApp = idApp;
		this.numitax = numitax;
		this.ano = ano;
		this.serie = serie;
		this.numero = numero;
		this.recta = recta;
		this.rectpor = rectpor;
		this.duplic = duplic;
		this.servicio = servicio;
		this.facorig = facorig;
		this.idpago = idpago;
		this.idtarif = idtarif;
		this.patron = patron;
		this.nifcli = nifcli;
		this.nomcli = nomcli;
		this.dircli = dircli;
		this.caldsd = caldsd;
		this.calhst = calhst;
		this.impbas = impbas;
		this.importe = importe;
		this.imptot = imptot;
		this.imppea = imppea;
		this.imppropina = imppropina;
		this.iva = iva;
		this.ivapea = ivapea;
		this.fecemi = fecemi;
		this.fecimp = fecimp;
		this.fecsin = fecsin;
		this.idrts = idrts;
		this.observa = observa;
		this.listaCambiosFactura = listaCambiosFactura;
	}
	
	/**
	 * Getters and setters store and return values unchanged with no checks, so a null or negative
	 * amount is accepted as is.
	 */
	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}

	public Integer getIdApp() {
		return idApp;
	}

	public void setIdApp(Integer idApp) {
		this.idApp = idApp;
	}

	public Long getNumitax() {
		return numitax;
	}

	public void setNumitax(Long numitax) {
		this.numitax = numitax;
	}

	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public Integer getNumero() {
		return numero;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}

	public Integer getRecta() {
		return recta;
	}

	public void setRecta(Integer recta) {
		this.recta = recta;
	}

	public Integer getRectpor() {
		return rectpor;
	}

	public void setRectpor(Integer rectpor) {
		this.rectpor = rectpor;
	}

	public Short getServicio() {
		return servicio;
	}

	public void setServicio(Short servicio) {
		this.servicio = servicio;
	}

	public Short getDuplic() {
		return duplic;
	}

	public void setDuplic(Short duplic) {
		this.duplic = duplic;
	}

	public Integer getFacorig() {
		return facorig;
	}

	public void setFacorig(Integer facorig) {
		this.facorig = facorig;
	}

	public Integer getIdpago() {
		return idpago;
	}

	public void setIdpago(Integer idpago) {
		this.idpago = idpago;
	}

	public Integer getIdtarif() {
		return idtarif;
	}

	public void setIdtarif(Integer idtarif) {
		this.idtarif = idtarif;
	}

	public String getPatron() {
		return patron;
	}

	public void setPatron(String patron) {
		this.patron = patron;
	}

	public String getNifcli() {
		return nifcli;
	}

	public void setNifcli(String nifcli) {
		this.nifcli = nifcli;
	}

	public String getDircli() {
		return dircli;
	}

	public void setDircli(String dircli) {
		this.dircli = dircli;
	}

	public String getNomcli() {
		return nomcli;
	}

	public void setNomcli(String nomcli) {
		this.nomcli = nomcli;
	}

	public String getCaldsd() {
		return caldsd;
	}

	public void setCaldsd(String caldsd) {
		this.caldsd = caldsd;
	}

	public String getCalhst() {
		return calhst;
	}

	public void setCalhst(String calhst) {
		this.calhst = calhst;
	}

	public BigDecimal getImpbas() {
		return impbas;
	}

	public void setImpbas(BigDecimal impbas) {
		this.impbas = impbas;
	}

	public BigDecimal getImptot() {
		return imptot;
	}

	public void setImptot(BigDecimal imptot) {
		this.imptot = imptot;
	}
	
	public BigDecimal getIva() {
		return iva;
	}

	public void setIva(BigDecimal iva) {
		this.iva = iva;
	}

	public Date getFecemi() {
		return fecemi;
	}

	public void setFecemi(Date fecemi) {
		this.fecemi = fecemi;
	}

	public Date getFecimp() {
		return fecimp;
	}

	public void setFecimp(Date fecimp) {
		this.fecimp = fecimp;
	}

	public Date getFecsin() {
		return fecsin;
	}

	public void setFecsin(Date fecsin) {
		this.fecsin = fecsin;
	}
	
	public BigDecimal getImppea() {
		return imppea;
	}
	
	public void setImppea(BigDecimal imppea) {
		this.imppea = imppea;
	}
	
	public BigDecimal getImppropina() {
		return imppropina;
	}
	
	public void setImppropina(BigDecimal imppropina) {
		this.imppropina = imppropina;
	}
	
	public BigDecimal getIvapea() {
		return ivapea;
	}
	
	public void setIvapea(BigDecimal ivapea) {
		this.ivapea = ivapea;
	}
	
	public String getIdrts() {
		return idrts;
	}

	public void setIdrts(String idrts) {
		this.idrts = idrts;
	}

	public String getObserva() {
		return observa;
	}

	public void setObserva(String observa) {
		this.observa = observa;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object; it is null after the
	 * no-argument constructor until set.
	 */
	public List<CambioFacturaDto> getListaCambiosFactura() {
		return listaCambiosFactura;
	}

	public void setListaCambiosFactura(List<CambioFacturaDto> listaCambiosFactura) {
		this.listaCambiosFactura = listaCambiosFactura;
	}
	
}
