/*
 * Serializable record held in a FacturaDto's listaCambiosFactura: three strings campo, origin and
 * nuevo, a Date feccam and a string usucam. It stores values only, and nothing here checks that
 * origin and nuevo differ.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;
import java.util.Date;

public class CambioFacturaDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String campo;
	
	private String origin;
	
	private String nuevo;
	
	/**
	 * Stored by reference, so the caller's Date and this object share state.
	 */
	private Date feccam;
	
	private String usucam;

	public CambioFacturaDto() {
		
	}
	
	public CambioFacturaDto(String campo, String origin, String nuevo, Date feccam, String usucam) {
		this.campo = campo;
		this.origin = origin;
		this.nuevo = nuevo;
		this.feccam = feccam;
		this.usucam = usucam;
	}
	
	public String getCampo() {
		return campo;
	}
	
	public void setCampo(String campo) {
		this.campo = campo;
	}
	
	public String getOrigin() {
		return origin;
	}
	
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	
	public String getNuevo() {
		return nuevo;
	}
	
	public void setNuevo(String nuevo) {
		this.nuevo = nuevo;
	}
	
	public Date getFeccam() {
		return feccam;
	}
	
	public void setFeccam(Date feccam) {
		this.feccam = feccam;
	}
	
	public String getUsucam() {
		return usucam;
	}
	
	public void setUsucam(String usucam) {
		this.usucam = usucam;
	}
}
