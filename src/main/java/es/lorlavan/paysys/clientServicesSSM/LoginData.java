/*
 * Builds the XML body of the login request from the user data saved at initialization. The
 * constructor loads the stored UserInfo for the given user; if none is found, every field keeps
 * its default, isComplete is false and toXml returns null. Otherwise it hashes the password with
 * the stored user id, copies the terminal id, app id and activation code, and advances the
 * persisted control digit. toXml emits the fields plus a SHA-1 control hash. That hash also covers
 * the device id, the package name and the activation code, which is hashed but not sent.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DebugLog;

/**
 * Contiene la informaci&oacute;n necesaria para el login.
 */
final class LoginData extends RequestData {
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
	 * Constructor principal. Se carga el usuario
	 * desde las SharedPreferences.
	 * 
	 * @param _pData datos de login (contexto, usuario y password)
	 */
	public LoginData(final es.lorlavan.paysys.Operative.data.LoginData _pData) {
		// Null here means no complete record was saved for this user, as decided by
		// UserInfoManager.loadUserInfo.
		UserInfo usr = UserInfoManager.loadUserInfo(_pData.getContext(), _pData.getUser());
		
		if (usr != null) {
			setContext(_pData.getContext());
			userId = usr.getUserId();
			
			String pwd = null;
			try {
				StringBuilder build = new StringBuilder();
				build.append(_pData.getPass());
				build.append(usr.getUserId());
				// The sent password is the SHA-1 hex of the password followed by the user id. If
				// hashing throws, pwd stays null and isComplete rejects the request.
				pwd = CipherUtil.sha1Hex(build.toString());
			} catch (CifradoException cex) {
				DebugLog.logLong(TAG, "Exception: Imposible setPwd");
			}
			this.pwd = pwd;
			terId = usr.getTerId();
			appId = usr.getAppId();
			verSdk = VersionInfo.getVersion();
			verApp = ClientServicesUtils.getAppVersion(getContext());
			operativeSystem = "Android";

			// Incrementa DC y se incrementa el valor en las SharedPreferences
			controlDigit = usr.incrementDc(getContext());
			
			activationCode = usr.getCodAct();
		}
	}
	
	/**
	 * Calcula el hash de control a partir de los campos del objeto.
	 */
	private String computeHash() {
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
		// The device id and the package name are read from the context when the hash is computed;
		// they are not kept in fields.
		builder.append(ClientServicesUtils.getAndroidId(getContext()));
		builder.append(getContext().getPackageName());
		builder.append(activationCode);
		// pwd is appended twice, once second and once last.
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
		String resultado = null;
		
		// Valida campos obligatorios
		if (isComplete()) {
			String hc = computeHash();
			
			StringBuffer buf = new StringBuffer();
			if (hc != null) {
				buf.append("<login>");
				buf.append("<userId>").append(userId).append("</userId>");
				buf.append("<pwd>").append(pwd).append("</pwd>");
				buf.append("<terId>").append(terId).append("</terId>");
				buf.append("<appId>").append(appId).append("</appId>");
				buf.append("<verSdk>").append(verSdk).append("</verSdk>");
				buf.append("<verApp>").append(verApp).append("</verApp>");
				buf.append("<so>").append(operativeSystem).append("</so>");
				buf.append("<dc>").append(controlDigit).append("</dc>");
				buf.append("<hc>").append(hc).append("</hc>");
				buf.append("</login>");
				resultado = buf.toString();
			}
		}
		
		return resultado;
	}
	
	protected final boolean isComplete() {
		boolean status = false;
		
		if (userId != null && pwd != null && terId != null && appId != null
				&& verSdk != null && verApp != null && operativeSystem != null
				&& controlDigit >= 0 && activationCode != null) {
			status = true;
		}
		
		return status;
	}
	
	protected final String getPwd() {
		return pwd;
	}

	@Override
	public final String toString() {
		return "RedCLSLoginSsmData ["
				+ "TAG=" + TAG
				+ ", userId=" + userId + ", pwd=" + pwd + ", terId=" + terId
				+ ", appId=" + appId + ", verSdk=" + verSdk + ", verApp="
				+ verApp + ", operativeSystem=" + operativeSystem
				+ ", controlDigit=" + controlDigit + ", activationCode="
				+ activationCode
				+ "]";
	}
}
