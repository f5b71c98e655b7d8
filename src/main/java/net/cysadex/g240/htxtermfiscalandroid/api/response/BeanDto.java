/*
 * Serializable record of an Integer id and two strings, desces and desceu, with plain accessors;
 * CatalogoDto holds lists of it.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

public class BeanDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer wrapper, null until set; unboxing it to int while null throws NullPointerException.
	 */
	private Integer id;
	
	private String desces;
	
	private String desceu;
	
	public BeanDto() {
		
	}
	
	public BeanDto(Integer id, String desces, String desceu) {
		this.id = id;
		this.desces = desces;
		this.desceu = desceu;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDesces() {
		return desces;
	}

	public void setDesces(String desces) {
		this.desces = desces;
	}

	public String getDesceu() {
		return desceu;
	}

	public void setDesceu(String desceu) {
		this.desceu = desceu;
	}
}
