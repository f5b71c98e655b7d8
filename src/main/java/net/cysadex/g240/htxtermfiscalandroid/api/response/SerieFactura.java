package net.cysadex.g240.htxtermfiscalandroid.api.response;

/**
 * Each constant carries a string code returned by getSerie.
 */
public enum SerieFactura {
	/**
	 * Codes don't follow declaration order ("100" sits between "3" and "4"), so use getSerie
	 * rather than ordinal().
	 */
	TODAS ("0"), SIMPLIFICADA("1"), MANUAL("2"), RECTIFICATIVA("3"), DUPLICADA("100"), RECAPITULATIVA("4"), RECAPITULATIVA_RECTIF("5"), SERVICIO_SIMPLIFICADO("A"), SERVICIO_RECTIFICATIVO("C");
	
	private SerieFactura(String serie) {
		this.serie = serie;
	}
	
	private String serie;
	
	public final String getSerie() {
		return serie;
	}
}
