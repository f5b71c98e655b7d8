package es.lorlavan.paysys.codec;

/**
 * Holds an attempt counter and its limit
 *
 */
public final class ConnectionState {

	public ConnectionState () {
		this.attempts = 0;  	
		this.maxAttempts = 3;
		
	}

	int attempts = 0;
	int maxAttempts = 0;
}
