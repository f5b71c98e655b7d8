/*
 * Serializable wrapper around one java.util.Date, fechaServidor.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;
import java.util.Date;

public class FechaServidorDto implements Serializable {

	private static final long serialVersionUID = 4982930390866583539L;
	
	/**
	 * Kept by reference, so changing the Date passed in or returned also changes this object.
	 */
	private Date fechaServidor;

	public FechaServidorDto() {
		
	}
	
	public FechaServidorDto(Date fechaServidor) {
		this.fechaServidor = fechaServidor;
	}

	public Date getFechaServidor() {
		return fechaServidor;
	}

	public void setFechaServidor(Date fechaServidor) {
		this.fechaServidor = fechaServidor;
	}
}
