/*
 * Parses the login reply into expiry days, user type, a CSB list and a list of merchants, each
 * with its terminals. parseJson lets the superclass read the common fields, then builds the
 * merchants. For every terminal it decrypts the 3DES claveCom, using a key built from the log tag,
 * the Android id, the package name, the stored activation code and the password hash given to the
 * constructor. RequestSender calls setSessionCookie after parsing a login reply, which copies the
 * cookie into every terminal's RedCLSUser.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public final class LoginSsmResponse extends GenericLibraryResponse {
	// Atributos referentes al login en sí
	private String	user			= null;
	/**
	 * Password hash sent at login. It is part of the key that decrypts each terminal's claveCom,
	 * and it is also passed into every RedCLSTerminalData.
	 */
	private String	pwd				= null;
	/**
	 * Needed while parsing terminals, to read the device id, the package name and the stored user
	 * info.
	 */
	private Context	context			= null;

	// Atributos generales de inicializacion
	private String	terminalIdDb	= null;
	private Integer	daysExpire		= null;
	private Integer	userType		= null;
	private List<String>	csbList			= null;

	private List<Merchant> merchantList = null;
	
	protected LoginSsmResponse(String _pwd, Context _context, String _user) {
		super();
		pwd = _pwd;
		context = _context;
		user = _user;
	}
	
	@Override
	protected final void parseJson(final org.json.JSONObject json) {
		//Llama al parseJson de la superclase
		super.parseJson(json);
		
		terminalIdDb = ResponseParser.getString(json, "terminalId");
		daysExpire = ResponseParser.getInt(json, "diasCad");
		userType = ResponseParser.getInt(json, "tipoUsuario");
		csbList = ResponseParser.parseStringList(json, "listaCsb");
		// If listaComercios is absent or malformed, parseMerchants returns null and merchantList
		// stays null.
		merchantList = parseMerchants(json, "listaComercios");

	}
	
	protected final void setSessionCookie(final String jsessionCookie) {
		// The guard covers a null merchant list. Terminal lists built here are never null, because
		// parseTerminals always returns a list.
		if (merchantList != null) {
			for (Merchant merchant : merchantList) {
				List<RedCLSTerminalData> termList = merchant.getTerminals();
				
				for (RedCLSTerminalData data : termList) {
					data.getUser().setJsession(jsessionCookie);
				}
			}
		}
	}
	
	private List<Merchant> parseMerchants(final org.json.JSONObject json, final String constant) {
		List<Merchant> listaCommerce = new ArrayList<Merchant>();
		try {
			// A JSONException in this array or in any merchant entry discards the whole merchant
			// list and returns null, not a partial list. Terminal errors are caught inside
			// parseTerminals and do not reach here.
			org.json.JSONArray comercios = json.getJSONArray(constant);
			for (int i = 0; i < comercios.length(); i++) {
				String id = ResponseParser.getString(comercios.getJSONObject(i), "id");
				ArrayList<String> servicios = ResponseParser.parseStringList(comercios.getJSONObject(i), "servicios");
				List<RedCLSTerminalData> terminalList = parseTerminals(comercios.getJSONObject(i), "listaTerm");
				listaCommerce.add(new Merchant(id, servicios, terminalList));
			}
			return listaCommerce;
		} catch (org.json.JSONException ex) {
			DebugLog.error("RedCLSLoginSsmResponse", "Exception parsing the JSON - MerchantList", ex);
		}
		return null;
	}
	
	private List<RedCLSTerminalData> parseTerminals(final org.json.JSONObject json, final String constant) {
		// Unlike parseMerchants, a JSON error here keeps the terminals already added and returns
		// that partial list. The list is empty if the array itself is missing.
		List<RedCLSTerminalData> listaTerm = new ArrayList<RedCLSTerminalData>();
		try {
			org.json.JSONArray listaTerminales = json
					.getJSONArray(constant);
			
			for (int i = 0; i < listaTerminales.length(); i++) {
				String fuc = ResponseParser.getString(listaTerminales.getJSONObject(i), "fuc");
				String modelo = ResponseParser.getString(listaTerminales.getJSONObject(i), "model");
				String ciudad = ResponseParser.getString(listaTerminales.getJSONObject(i), "ciudad");
				String claveLog = ResponseParser.getString(listaTerminales.getJSONObject(i), "claveLog");
				Integer codMoneda = ResponseParser.getInt(listaTerminales.getJSONObject(i), "cod_moneda");
				String tpvType = ResponseParser.getString(listaTerminales.getJSONObject(i), "tipoTpv");
				String tpinPadType = ResponseParser.getString(listaTerminales.getJSONObject(i), "tipoPinPad");
				String serNum = ResponseParser.getString(listaTerminales.getJSONObject(i), "serNum");
				ArrayList<String> servicios = ResponseParser.parseStringList(listaTerminales.getJSONObject(i), "servicios");
				String nSerie = ResponseParser.getString(listaTerminales.getJSONObject(i), "n_serie");
				String terminal = ResponseParser.getString(listaTerminales.getJSONObject(i), "terminal");
				String fabricante = ResponseParser.getString(listaTerminales.getJSONObject(i), "fabr");
				String nomComercio = ResponseParser.getString(listaTerminales.getJSONObject(i), "nomCom");
				Integer tipo = ResponseParser.getInt(listaTerminales.getJSONObject(i), "tipo");
				String csb = ResponseParser.getString(listaTerminales.getJSONObject(i), "csb");
				String claveComStateEnc = ResponseParser.getString(listaTerminales.getJSONObject(i), "claveCom");
				
				/** Construir referencia para desencriptar la clave 3DES */
                StringBuilder builder = new StringBuilder();
        		builder.append(VersionInfo.getLogTag());
        		builder.append(ClientServicesUtils.getAndroidId(context));
        		builder.append(context.getPackageName());
        		// The activation code comes from the user's saved preferences and is reloaded once
        		// per terminal.
        		builder.append(UserInfoManager.loadUserInfo(context, user).getCodAct());
        		builder.append(pwd);
        		// Desencriptar clave 3DES
                String claveComState = CipherUtil.decrypt3des(claveComStateEnc, builder.toString());
				String codMoneda2 = ResponseParser.getString(listaTerminales.getJSONObject(i), "cod_moneda");
				String idBluetooth = ResponseParser.getString(listaTerminales.getJSONObject(i), "idBluetooth");
				listaTerm.add(new RedCLSTerminalData(fuc, modelo, ciudad, claveLog, codMoneda,
						tpvType, tpinPadType, serNum, servicios,
						nSerie, terminal, fabricante, nomComercio,
						tipo, csb, claveComState, codMoneda2, idBluetooth, pwd,
						new RedCLSUser(user)));
			} // for
		} catch (org.json.JSONException ex) {
			DebugLog.error("RedCLSLoginSsmResponse", "Exception parsing the JSON - TerminalList", ex);
		}
		return listaTerm;
	}
	
	public final List<Merchant> getMerchants() {
		return merchantList;
	}
	
	/**
	 * Summary for logs with the expiry, user type and common result fields; it leaves out the
	 * merchants and the password.
	 */
	public final String describe() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Expire: " + daysExpire);
		sb.append("\nUser Type: " + userType);
		sb.append("\nCode: " + getCode());
		sb.append("\nDesc: " + getDescription());
		sb.append("\nOperation: " + getOperation());
		
		return sb.toString();
	}
	
	@Override
	public final String toString() {
		return "RedCLSLoginSsmResponse [" + "user=" + user + ", pwd=" + pwd
				+ ", context=" + context + ", terminalIdDb=" + terminalIdDb
				+ ", daysExpire=" + daysExpire + ", userType=" + userType
				+ ", csbList=" + csbList + ", merchantList=" + merchantList + "]";
	}
}
