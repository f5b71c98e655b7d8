/*
 * Fixed set of configuration parameter keys; each constant carries a string identical to its own
 * name, returned by getParamConfig.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.utils;

public enum ParamConfig {

	IVA("IVA"),
	IVA_PEAJE("IVA_PEAJE"),
	FREC_SINCRO("FREC_SINCRO"),
	VENT_EDICION("VENT_EDICION"),
	PATRON("PATRON"),
	APP_VERSION("APP_VERSION"),
	URL_APK("URL_APK"),
	
	MESES_INTRANET("MESES_INTRANET"),
	
	MESES_EXTRANET("MESES_EXTRANET"),
	
	MESES_APP("MESES_APP");
	
	/**
	 * paramConfig property
	 */
	private String paramConfig;
	
	/**
	 * Constructor de <code>ParamConfig</code>
	 * @param paramConfig
	 */
	ParamConfig(String paramConfig) {
		this.paramConfig = paramConfig;
	}
	
	/**
	 * @return the paramConfig
	 */
	public final String getParamConfig() {
		// For each constant this equals name(), for example MESES_APP gives "MESES_APP".
		return paramConfig;
	}
	
}
