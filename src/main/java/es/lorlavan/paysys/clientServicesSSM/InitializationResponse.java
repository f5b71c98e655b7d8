/*
 * Holds the initialization reply. parseJson lets the superclass read the common result fields,
 * then reads the activation code and the application, terminal and user ids.
 * UserInfoManager.saveUserInfo reads these values through the getters and stores them in the
 * user's preferences.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.support.ResponseParser;

/**
 * Contiene la informaci&oacute;n recibida tras la inicializaci&oacute;n. Se
 * incluye tambi&eacute;n el resultado de la operaci&oacute;n.
 */
final class InitializationResponse extends GenericLibraryResponse {
	private String							activationCode				= null;
	private String							applicationId				= null;
	private String							terminalId					= null;
	private String							userId						= null;
		
	protected InitializationResponse() {
		super();
	}
	
	protected final String getActivationCode() {
		return activationCode;
	}
	
	@Override
	protected final void parseJson(final org.json.JSONObject json) {
		//Llama al parseJson de la superclase
		super.parseJson(json);
		
		// The JSON keys codAct, aplicacionId, terminalId and usuarioId fill the four fields that
		// the getters return.
		activationCode = ResponseParser.getString(json, "codAct");
		applicationId = ResponseParser.getString(json, "aplicacionId");
		terminalId = ResponseParser.getString(json, "terminalId");
		userId = ResponseParser.getString(json, "usuarioId");
	}
	
	protected final String getApplicationId() {
		return applicationId;
	}
	
	protected final String getTerminalId() {
		return terminalId;
	}
	
	protected final String getUserId() {
		return userId;
	}
	
	@Override
	public final String toString() {
		return "RedCLSInitializationLibraryResponse ["
				+ "activationCode=" + activationCode
				+ ", applicationIdDb=" + applicationId + ", terminalIdDb="
				+ terminalId + ", usuarioIdDb=" + userId + "]";
	}
}
