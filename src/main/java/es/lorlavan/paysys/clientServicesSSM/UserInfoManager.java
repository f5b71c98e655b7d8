/*
 * Saves and loads a user's initialization record in a private SharedPreferences file named after
 * the SHA-1 hex of the user name. saveUserInfo writes the ids and the activation code from an
 * InitializationResponse, together with a control digit. loadUserInfo rebuilds a UserInfo only
 * when all of these values are present.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;

import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DebugLog;

final public class UserInfoManager {
	
	/**
	 * Carga la información del usuario desde las SharedPreferences.
	 */
	public static UserInfo loadUserInfo(final Context _context, final String _user) {
		// Null when hashing fails; in that case nothing is read and null is returned.
		String userName = getPreferencesName(_user);
		UserInfo usr = null;
		
		if (userName != null) {
			SharedPreferences usrPrefs = _context.getSharedPreferences(userName, Context.MODE_PRIVATE);
			usr = new UserInfo();
			
			String userId = usrPrefs.getString("userId", null);
			String terId = usrPrefs.getString("terId", null);
			String appId = usrPrefs.getString("appId", null);
			String codAct = usrPrefs.getString("codAct", null);
			// A missing digit reads as -1, which the check below rejects.
			int dc = usrPrefs.getInt("dc", -1);
			
			// dc must be strictly positive, so a saved digit of 0 makes the record count as absent
			// and null is returned.
			if (userName != null && userId != null && terId != null && appId != null && codAct != null && dc > 0) {
				usr.setUserHash(userName);
				usr.setUserId(userId);
				usr.setTerId(terId);
				usr.setAppId(appId);
				usr.setCodAct(codAct);
				usr.setDc(dc);
			} else {
				usr = null;
			}
		}
		
		return usr;
	}
	
	/**
	 * Guarda la información del usuario en las SharedPreferences.
	 */
	protected static boolean saveUserInfo(final Context _context, final String _user, final InitializationResponse _iData, final int _dc) {
		String userName = getPreferencesName(_user);
		boolean response = false;
		
		if (userName != null) {
			// Guarda datos del usuario
			SharedPreferences usrPrefs = _context.getSharedPreferences(userName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = usrPrefs.edit();
			editor.putString("userId", _iData.getUserId());
			editor.putString("terId", _iData.getTerminalId());
			editor.putString("appId", _iData.getApplicationId());
			editor.putString("codAct", _iData.getActivationCode());
			editor.putInt("dc", _dc);
			// commit writes synchronously before returning, but its result is ignored. So true
			// only means that the preferences name could be computed.
			editor.commit();
			response = true;
		}
		
		return response;
	}
	
	/**
	 * Obtiene el nombre de las preferencias a partir del hash del usuario.
	 */
	private static String getPreferencesName(final String _user) {
		String userHash = null;
		
		try {
			userHash = CipherUtil.sha1Hex(_user);
		} catch (CifradoException ex) {
			DebugLog.logLong("RedCLSUserInfoManager",
					"Error: Imposible to get preferences name by user.");
		}
		
		return userHash;
	}
}
