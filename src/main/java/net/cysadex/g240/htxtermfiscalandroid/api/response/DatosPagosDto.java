/*
 * Serializable holder of a Long numitax, four strings (usuario, passwd, merchant, pinpadid) and a
 * Long fechaCambioPassword, plus string constants. Fields are only stored and returned.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

public class DatosPagosDto implements Serializable {

	private static final long serialVersionUID = 2447168912890799414L;
	
	/**
	 * Each constant's value equals its own name, for example PINPAD_ID is "PINPAD_ID";
	 * FECHA_CAMBIO_PASSWORD has the same value as the like-named constant in
	 * FechaCambioPasswordDto.
	 */
	public static final String NUMITAX="NUMITAX";
	public static final String MERCHANT_ID="MERCHANT_ID";
	public static final String PINPAD_ID="PINPAD_ID";
	public static final String USER="USER";
	public static final String PASS="PASS";
	public static final String FECHA_CAMBIO_PASSWORD="FECHA_CAMBIO_PASSWORD";
	
	private Long numitax;
	
	private String usuario;
	
	private String passwd;
	
	private String merchant;
	
	private String pinpadid;
	
	/**
	 * A Long rather than a Date, and null unless the six-argument constructor or the setter
	 * supplies it.
	 */
	private Long fechaCambioPassword;
	
	public DatosPagosDto() {
		
	}
	
	/**
	 * Leaves fechaCambioPassword null; four adjacent String parameters mean swapped arguments
	 * still compile.
	 */
	public DatosPagosDto(Long numitax, String usuario, String passwd, String merchant, String pinpadid) {
		this.numitax = numitax;
		this.usuario = usuario;
		this.passwd = passwd;
		this.merchant = merchant;
		this.pinpadid = pinpadid;
	}
	
	/**
	 * Same order as the five-argument form, with fechaCambioPassword appended.
	 */
	public DatosPagosDto(Long numitax, String usuario, String passwd, String merchant, String pinpadid, Long fechaCambioPassword) {
		this.numitax = numitax;
		this.usuario = usuario;
		this.passwd = passwd;
		this.merchant = merchant;
		this.pinpadid = pinpadid;
		this.fechaCambioPassword = fechaCambioPassword;
	}

	public Long getNumitax() {
		return numitax;
	}

	public void setNumitax(Long numitax) {
		this.numitax = numitax;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getPinpadid() {
		return pinpadid;
	}

	public void setPinpadid(String pinpadid) {
		this.pinpadid = pinpadid;
	}

	public Long getFechaCambioPassword() {
		return fechaCambioPassword;
	}

	public void setFechaCambioPassword(Long fechaCambioPassword) {
		this.fechaCambioPassword = fechaCambioPassword;
	}
}
