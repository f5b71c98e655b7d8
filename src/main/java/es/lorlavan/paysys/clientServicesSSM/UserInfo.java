/*
 * In-memory copy of one user's saved initialization record. UserInfoManager fills it from
 * SharedPreferences. incrementDc writes the advanced control digit back to the same preferences
 * file, whose name is userHash.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;

import es.lorlavan.paysys.support.DebugLog;

/**
 * Almacena los datos del usuario completos.
 */
final class UserInfo {
	private final String tag = getClass().getName();
	
	private String userHash = null;
	private String userId = null;
	private String terId = null;
	private String appId = null;
	private String codAct = null;
	/**
	 * -2 means no digit has been set; loadUserInfo only sets values above 0.
	 */
	private int dc = -2;
	
	public UserInfo() {
		
	}
	
	/**
	 * Returns the new digit, -1 when userHash is unset, or -2 when dc is negative. For example, a
	 * dc of 5 becomes 6, is committed under the key dc, and 6 is returned. LoginData treats any
	 * negative result as incomplete data.
	 */
	protected final int incrementDc(final Context _context) {
		int response = -1;
		
		if (dc >= 0) {
			if (userHash != null) {
				SharedPreferences usrPrefs = _context.getSharedPreferences(userHash, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = usrPrefs.edit();
				dc++;
				editor.putInt("dc", dc);
				editor.commit();
				response = dc;
			} else {
				DebugLog.logLong(tag, "The user is not initializated.");
				response = -1;
			}
		} else {
			DebugLog.logLong(tag, "The dc is not initializated or less than 0.");
			response = -2;
		}

		return response;
	}
	
	protected final String getUserId() {
		return userId;
	}
	
	protected final void setDc(final int _dc) {
		dc = _dc;
	}
	
	protected final void setUserId(final String _userId) {
		userId = _userId;
	}	
	
	protected final String getTerId() {
		return terId;
	}
	
	protected final void setTerId(final String _terId) {
		terId = _terId;
	}
	
	protected final String getAppId() {
		return appId;
	}
	
	protected final void setAppId(final String _appId) {
		appId = _appId;
	}
	
	protected final String getCodAct() {
		return codAct;
	}
	
	protected final void setCodAct(final String _codAct) {
		codAct = _codAct;
	}	

	protected final void setUserHash(final String _userHash) {
		userHash = _userHash;
	}

	@Override
	public final String toString() {
		return "RedCLSUserInfo [TAG=" + tag
				+ ", userHash=" + userHash + ", userId=" + userId
				+ ", terId=" + terId + ", appId=" + appId + ", codAct="
				+ codAct + ", dc=" + dc + "]";
	}
}
