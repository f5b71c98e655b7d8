package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.support.ResponseParser;

/**
 * Contiene la informaci&oacute;n recibida tras el login del terminal.
 * Se incluye tambi&eacute;n el resultado de la operaci&oacute;n.
 */
final class TerminalLoginResponse extends GenericLibraryResponse {
	private String							terminalId				= null;
	
	protected TerminalLoginResponse() {
		super();
	}
	
	protected final String describe() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("\nTerminalIdDb:" + GenericLibraryResponse.maskTerminalId(terminalId));
		sb.append("\nCode: " + this.getCode());
		sb.append("\nDesc: " + this.getDescription());
		sb.append("\nOperation: " + this.getOperation());
		
		return sb.toString();
	}
	
	@Override
	protected final void parseJson(final org.json.JSONObject json) {
		//Llama al parseJson de la superclase
		super.parseJson(json);
		
		// Obtiene el terminalId
		terminalId = ResponseParser.getString(json, "terminalId");
	}
	
}
