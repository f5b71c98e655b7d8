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
	private String	pwd				= null;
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
	protected final void parseJson(final org.c.c json) {
		//Llama al parseJson de la superclase
		super.parseJson(json);
		
		terminalIdDb = ResponseParser.getString(json, "terminalId");
		daysExpire = ResponseParser.getInt(json, "diasCad");
		userType = ResponseParser.getInt(json, "tipoUsuario");
		csbList = ResponseParser.parseStringList(json, "listaCsb");
		merchantList = parseMerchants(json, "listaComercios");

	}
	
	protected final void setSessionCookie(final String jsessionCookie) {
		if (merchantList != null) {
			for (Merchant merchant : merchantList) {
				List<RedCLSTerminalData> termList = merchant.getTerminals();
				
				for (RedCLSTerminalData data : termList) {
					data.getUser().setJsession(jsessionCookie);
				}
			}
		}
	}
	
	private List<Merchant> parseMerchants(final org.c.c json, final String constant) {
		List<Merchant> listaCommerce = new ArrayList<Merchant>();
		try {
			org.c.a comercios = json.b(constant);
			for (int i = 0; i < comercios.a(); i++) {
				String id = ResponseParser.getString(comercios.b(i), "id");
				ArrayList<String> servicios = ResponseParser.parseStringList(comercios.b(i), "servicios");
				List<RedCLSTerminalData> terminalList = parseTerminals(comercios.b(i), "listaTerm");
				listaCommerce.add(new Merchant(id, servicios, terminalList));
			}
			return listaCommerce;
		} catch (org.c.b ex) {
			DebugLog.error("RedCLSLoginSsmResponse", "Exception parsing the JSON - MerchantList", ex);
		}
		return null;
	}
	
	private List<RedCLSTerminalData> parseTerminals(final org.c.c json, final String constant) {
		List<RedCLSTerminalData> listaTerm = new ArrayList<RedCLSTerminalData>();
		try {
			org.c.a listaTerminales = json
					.b(constant);
			
			for (int i = 0; i < listaTerminales.a(); i++) {
				String fuc = ResponseParser.getString(listaTerminales.b(i), "fuc");
				String modelo = ResponseParser.getString(listaTerminales.b(i), "model");
				String ciudad = ResponseParser.getString(listaTerminales.b(i), "ciudad");
				String claveLog = ResponseParser.getString(listaTerminales.b(i), "claveLog");
				Integer codMoneda = ResponseParser.getInt(listaTerminales.b(i), "cod_moneda");
				String tpvType = ResponseParser.getString(listaTerminales.b(i), "tipoTpv");
				String tpinPadType = ResponseParser.getString(listaTerminales.b(i), "tipoPinPad");
				String serNum = ResponseParser.getString(listaTerminales.b(i), "serNum");
				ArrayList<String> servicios = ResponseParser.parseStringList(listaTerminales.b(i), "servicios");
				String nSerie = ResponseParser.getString(listaTerminales.b(i), "n_serie");
				String terminal = ResponseParser.getString(listaTerminales.b(i), "terminal");
				String fabricante = ResponseParser.getString(listaTerminales.b(i), "fabr");
				String nomComercio = ResponseParser.getString(listaTerminales.b(i), "nomCom");
				Integer tipo = ResponseParser.getInt(listaTerminales.b(i), "tipo");
				String csb = ResponseParser.getString(listaTerminales.b(i), "csb");
				String claveComStateEnc = ResponseParser.getString(listaTerminales.b(i), "claveCom");
				
				/** Construir referencia para desencriptar la clave 3DES */
                StringBuilder builder = new StringBuilder();
        		builder.append(VersionInfo.getLogTag());
        		builder.append(ClientServicesUtils.getAndroidId(context));
        		builder.append(context.getPackageName());
        		builder.append(UserInfoManager.loadUserInfo(context, user).getCodAct());
        		builder.append(pwd);
        		// Desencriptar clave 3DES
                String claveComState = CipherUtil.decrypt3des(claveComStateEnc, builder.toString());
				String codMoneda2 = ResponseParser.getString(listaTerminales.b(i), "cod_moneda");
				String idBluetooth = ResponseParser.getString(listaTerminales.b(i), "idBluetooth");
				listaTerm.add(new RedCLSTerminalData(fuc, modelo, ciudad, claveLog, codMoneda,
						tpvType, tpinPadType, serNum, servicios,
						nSerie, terminal, fabricante, nomComercio,
						tipo, csb, claveComState, codMoneda2, idBluetooth, pwd,
						new RedCLSUser(user)));
			} // for
		} catch (org.c.b ex) {
			DebugLog.error("RedCLSLoginSsmResponse", "Exception parsing the JSON - TerminalList", ex);
		}
		return listaTerm;
	}
	
	public final List<Merchant> getMerchants() {
		return merchantList;
	}
	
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
