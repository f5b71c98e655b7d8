/*
 * Builds the XML body of the initialization request from device and app data gathered in the
 * constructor. The constructor reads the Android id, the package name and both versions, and sets
 * the control digit to 0. It then encrypts the user name with 3DES, using a key made of the
 * Android id, the log tag and that digit. toXml checks that every field is set, computes a SHA-1
 * hex control hash over them and appends it as hc. If a field is missing or hashing throws, it
 * returns null instead of XML.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.support.CipherUtil;

/**
 * Contiene la informaci&oacute;n necesaria para la inicializaci&oacute;n.
 */
final class InitializationData extends RequestData {
	
	private String			user					= null;
	private String			idDisp					= null;
	private String			bundle					= null;
	private String			verSdk					= null;
	private String			verApp					= null;
	private String			operativeSystem			= null;
	/**
	 * -1 marks an unset digit; toXml accepts only values of 0 or more.
	 */
	private int				controlDigit			= -1;
	
	/**
	 * Constructor principal.
	 */
	public InitializationData(final Context _context,
			final String _user) {
		setContext(_context);
		idDisp = ClientServicesUtils.getAndroidId(_context);
		bundle = _context.getPackageName();
		verSdk = VersionInfo.getVersion();
		verApp = ClientServicesUtils.getAppVersion(_context);
		operativeSystem = "Android";
		// Initialization uses 0 here. The digit also goes into the encryption key below and into
		// the control hash, so changing it changes both.
		controlDigit = 0;
		
		/** Construir referencia para encriptar el Usuario */
		StringBuilder builder = new StringBuilder();
		builder.append(idDisp);
		builder.append(VersionInfo.getLogTag());
		builder.append(controlDigit);
		// Only the encrypted form of the user name is kept; the plain value passed in is not
		// stored in any field.
		user = CipherUtil.encrypt3des(_user, builder.toString());
	}
	
	/**
	 * Calcula el hash de control a partir de los campos del objeto.
	 */
	private String computeHash() {
		/** Construir referencia para calcular el hash */
		StringBuilder builder = new StringBuilder();
		builder.append(user);
		builder.append(idDisp);
		builder.append(bundle);
		builder.append(verSdk);
		builder.append(verApp);
		builder.append(operativeSystem);
		builder.append(controlDigit);
		// idDisp and bundle are appended twice: once among the fields, and again after the log
		// tag.
		builder.append(VersionInfo.getLogTag());
		builder.append(idDisp);
		builder.append(bundle);
		
		String hashValue = builder.toString();
		String hash = null;

		try {
			// A CifradoException leaves hash null, which makes toXml return null.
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
		
		// Any null field or a negative control digit leaves status false, so the method returns
		// null.
		if (user != null && idDisp != null && bundle != null && verSdk != null
				&& verApp != null && operativeSystem != null
				&& controlDigit >= 0) {
			status = true;
		}
		
		if (status) {
			String hc = computeHash();
			
			StringBuffer buf = new StringBuffer();
			if (hc != null) {
				buf.append("<init>");
				buf.append("<user>").append(user).append("</user>");
				buf.append("<idDisp>").append(idDisp).append("</idDisp>");
				buf.append("<bundle>").append(bundle).append("</bundle>");
				buf.append("<verSdk>").append(verSdk).append("</verSdk>");
				buf.append("<verApp>").append(verApp).append("</verApp>");
				buf.append("<so>").append(operativeSystem).append("</so>");
				buf.append("<dc>").append(controlDigit).append("</dc>");
				buf.append("<hc>").append(hc).append("</hc>");
				buf.append("</init>");
				resultado = buf.toString();
			}
		}
		
		return resultado;
	}

	@Override
	public final String toString() {
		return "RedCLSInitializationLibraryData [user=" + user + ", idDisp="
				+ idDisp + ", bundle=" + bundle + ", verSDK=" + verSdk
				+ ", verApp=" + verApp + ", operativeSystem=" + operativeSystem
				+ ", controlDigit=" + controlDigit + "]";
	}
}
