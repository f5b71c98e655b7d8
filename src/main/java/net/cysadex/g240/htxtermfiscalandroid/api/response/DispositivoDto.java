/*
 * Serializable record of a Long numitax and three strings, plataf, modelo and appversion, with
 * plain accessors.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

public class DispositivoDto implements Serializable {

	private static final long serialVersionUID = 1816143841438836773L;

	/**
	 * Long wrapper, null when built with the no-argument constructor and never set.
	 */
	private Long numitax;
	
	private String plataf;
	
	private String modelo;
	
	private String appversion;
	
	public DispositivoDto() {
		
	}
	
	/**
	 * The three String parameters are adjacent, so swapping them compiles; keep the plataf,
	 * modelo, appversion order.
	 */
	public DispositivoDto(Long numitax, String plataf, String modelo, String appversion) {
		this.numitax = numitax;
		this.plataf = plataf;
		this.modelo = modelo;
		this.appversion = appversion;
	}
	
	public String getPlataf() {
		return plataf;
	}
	
	public void setPlataf(String plataf) {
		this.plataf = plataf;
	}
	public String getModelo() {
		return modelo;
	}
	
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
	
	public String getAppversion() {
		return appversion;
	}
	
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public Long getNumitax() {
		return numitax;
	}

	public void setNumitax(Long numitax) {
		this.numitax = numitax;
	}
	
}
