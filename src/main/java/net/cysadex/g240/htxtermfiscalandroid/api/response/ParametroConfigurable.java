package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

/**
 * One configuration parameter of the catalogue; key is a ParamConfig name.
 */
public class ParametroConfigurable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String value;

	public ParametroConfigurable() {

	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
