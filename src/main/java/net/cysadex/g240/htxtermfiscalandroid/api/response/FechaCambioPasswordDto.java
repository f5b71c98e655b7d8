/*
 * Serializable wrapper around a single Long fechaCambioPassword, null until set.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

public class FechaCambioPasswordDto implements Serializable {

	/**
	 * Same string as DatosPagosDto.FECHA_CAMBIO_PASSWORD; the value equals the constant's name.
	 */
	public static final String FECHA_CAMBIO_PASSWORD="FECHA_CAMBIO_PASSWORD";
	
	private static final long serialVersionUID = 5749008406664769309L;

	/**
	 * Long wrapper, so unboxing it while null throws NullPointerException.
	 */
	private Long fechaCambioPassword;
	
	public FechaCambioPasswordDto() {
		
	}
	
	public FechaCambioPasswordDto(Long fechaCambioPassword) {
		this.fechaCambioPassword = fechaCambioPassword;
	}

	public Long getFechaCambioPassword() {
		return fechaCambioPassword;
	}

	public void setFechaCambioPassword(Long fechaCambioPassword) {
		this.fechaCambioPassword = fechaCambioPassword;
	}
}
