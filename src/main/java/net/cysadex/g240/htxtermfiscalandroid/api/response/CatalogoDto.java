/*
 * Serializable bundle of a ParametroConfigurable list, two BeanDto lists and a map from
 * SerieFactura to Integer. The lists and the map are stored and returned by reference, so callers
 * share them.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CatalogoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ParametroConfigurable> params;
	
	private List<BeanDto> tiposTarifa;
	
	/**
	 * get for a series missing from the map returns null, and unboxing that result to int throws
	 * NullPointerException.
	 */
	private Map<SerieFactura, Integer> maxNumeroPorSerie;
	
	private List<BeanDto> tiposPago;
	
	public CatalogoDto() {
		
	}

	/**
	 * Parameter order, with tiposPago before the map, differs from field order; the types differ,
	 * so a mix-up fails to compile.
	 */
	public CatalogoDto(List<ParametroConfigurable> params, List<BeanDto> tiposTarifa, 
			List<BeanDto> tiposPago, Map<SerieFactura, Integer> maxNumeroPorSerie) {
		this.params = params;
		this.tiposTarifa = tiposTarifa;
		this.tiposPago = tiposPago;
		this.maxNumeroPorSerie = maxNumeroPorSerie;
	}
	
	public List<ParametroConfigurable> getParams() {
		return params;
	}

	public void setParams(List<ParametroConfigurable> params) {
		this.params = params;
	}

	public List<BeanDto> getTiposTarifa() {
		return tiposTarifa;
	}

	public void setTiposTarifa(List<BeanDto> tiposTarifa) {
		this.tiposTarifa = tiposTarifa;
	}

	public Map<SerieFactura, Integer> getMaxNumeroPorSerie() {
		return maxNumeroPorSerie;
	}

	public void setMaxNumeroPorSerie(Map<SerieFactura, Integer> maxNumeroPorSerie) {
		this.maxNumeroPorSerie = maxNumeroPorSerie;
	}

	public List<BeanDto> getTiposPago() {
		return tiposPago;
	}

	public void setTiposPago(List<BeanDto> tiposPago) {
		this.tiposPago = tiposPago;
	}
}
