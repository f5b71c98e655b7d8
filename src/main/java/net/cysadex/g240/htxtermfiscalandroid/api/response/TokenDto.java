package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;

/**
 * Answer of the login call: the token sent afterwards as X-Auth-Token.
 */
public class TokenDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	public TokenDto() {

	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
