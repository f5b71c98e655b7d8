/*
 * Builds the XML body of the registration request from the values passed to the constructor. The
 * password is stored as the SHA-1 hex of the password plus the user id, and the control digit is
 * set to 1. toXml requires every sent field to be non-null. It then adds a SHA-1 control hash over
 * the fields, the log tag, the Android id, the package name and the activation code. It returns
 * null if a field is missing or hashing fails.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DebugLog;

/**
 * Contiene la informaci&oacute;n necesaria para el registro.
 */
final class RegistrationData extends RequestData {
	private String			TAG						= getClass().getName();
	private String			userId					= null;
	private String			pwd						= null;
	private String			terId					= null;
	private String			appId					= null;
	private String			verSdk					= null;
	private String			verApp					= null;
	private String			operativeSystem			= null;
	private int				controlDigit			= -1;
	private String			activationCode			= null;
	
	/**
	 * Constructor principal.
	 * 
	 * @param _context
	 * @param _userId
	 * @param _pwd
	 * @param _terId
	 * @param _appId
	 * @param _codAct
	 */
	public RegistrationData(final Context _context, final String _userId,
			final String _pwd, final String _terId, final String _appId,
			final String _codAct) {
		setContext(_context);
		userId = _userId;
		
		// Calcula el hash del password
		String _pwd2 = null;
		try {
			StringBuilder build = new StringBuilder();
			build.append(_pwd);
			build.append(_userId);
			// This is the same password derivation as in LoginData, so the same password and user
			// id give the same sent hash. If hashing throws, pwd stays null and toXml returns
			// null.
			_pwd2 = CipherUtil.sha1Hex(build.toString());
		} catch (CifradoException cex) {
			DebugLog.logLong(TAG, "Exception: Imposible setPwd");
		}
		
		pwd = _pwd2;
		terId = _terId;
		appId = _appId;
		verSdk = VersionInfo.getVersion();
		verApp = ClientServicesUtils.getAppVersion(_context);
		operativeSystem = "Android";
		// Registration always sends 1 as the digit; getControlDigit exposes this value.
		controlDigit = 1;
		activationCode = _codAct;
	}
	
	/**
	 * Calcula el hash de control a partir de los campos del objeto.
	 */
	private String computeHash() {
		
		/** Construir referencia para calcular el hash */
		StringBuilder builder = new StringBuilder();
		builder.append(userId);
		builder.append(pwd);
		builder.append(terId);
		builder.append(appId);
		builder.append(verSdk);
		builder.append(verApp);
		builder.append(operativeSystem);
		builder.append(controlDigit);
		builder.append(VersionInfo.getLogTag());
		builder.append(ClientServicesUtils.getAndroidId(getContext()));
		builder.append(getContext().getPackageName());
		builder.append(activationCode);
		// pwd enters the hash twice, once second and once last. The activation code is hashed
		// although it is not sent in the XML.
		builder.append(pwd);
		
		String hashValue = builder.toString();
		String hash = null;
		
		try {
			hash = CipherUtil.sha1Hex(hashValue);
		} catch (CifradoException cex) {
			// Si falla, el hash queda a null
		}
		
		return hash;
	}
	
	/**
	 * Genera un XML con los datos pasados al constructor.
	 */
	@Override
	public final String toXml() {
		boolean status = false;
		String resultado = null;
		
		// Valida campos obligatorios
		if (userId != null && pwd != null && terId != null && appId != null
				&& verSdk != null && verApp != null && operativeSystem != null
				&& controlDigit >= 0) {
			status = true;
		}
		
		if (status) {
			String hc = computeHash();
			
			StringBuffer buf = new StringBuffer();
			if (hc != null) {
				buf.append("<registro>");
				buf.append("<userId>").append(userId).append("</userId>");
				buf.append("<pwd>").append(pwd).append("</pwd>");
				buf.append("<terId>").append(terId).append("</terId>");
				buf.append("<appId>").append(appId).append("</appId>");
				buf.append("<verSdk>").append(verSdk).append("</verSdk>");
				buf.append("<verApp>").append(verApp).append("</verApp>");
				buf.append("<so>").append(operativeSystem).append("</so>");
				buf.append("<dc>").append(controlDigit).append("</dc>");
				buf.append("<hc>").append(hc).append("</hc>");
				buf.append("</registro>");
				resultado = buf.toString();
			}
		}
		
		return resultado;
	}
	
	protected final int getControlDigit() {
		return controlDigit;
	}
}
