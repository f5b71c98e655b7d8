/*
 * Holds one merchant from the login reply: its id, its services and its terminals. Only the
 * terminal list has a getter, which LoginSsmResponse uses to set session cookies.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.List;

public final class Merchant {
	private String id = null;
	private List<String> services = null;
	private List<RedCLSTerminalData> terminals = null;
	
	public Merchant(String id, List<String> services, List<RedCLSTerminalData> terminals) {
		this.id = id;
		this.services = services;
		this.terminals = terminals;
	}
	
	public final List<RedCLSTerminalData> getTerminals() {
		return terminals;
	}
}
