package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.Operative.data.ConnectionData;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DateFormats;
import es.lorlavan.paysys.support.DebugLog;

/**
 * <p>Class that contains all necessary data for make a change pass request for
 * a user to the SSM.</p>
 * <p>This class is an implementation of RequestData</p>
 */
public final class RedCLSChangePassSsmData extends RequestData {

    /*******/
    /* TAG */
    /*******/
    private String TAG = this.getClass().getName();
    
    /*******************/
    /* REQUIRED FIELDS */
    /*******************/

    /** The userId of the user. */
    private String userId= null;
    /** The password of the user. */
    private String password= null;
    /** The new password of the user. */
    private String newPassword= null;
    /** The session key, taken from the terminal id stored for the user. */
    private String sessionKey= null;
    /** The app id stored for the user. */
    private String appId= null;
    /** The version information sent as device info. */
    private String deviceInfo= null;
    /** The appVersion which will describe the number version of application. */
    private String appVersion= null;
    /** The operativeSystem of the device. */
    private String operativeSystem= null;
    /** The digit of control of transactions in the device. */
    private int controlDigit= -1;
    /** The activation code stored for the user. */
    private String activationCode= null;

    /**
     * Constructor of class.
     */
    public RedCLSChangePassSsmData(ConnectionData conCLSData)
    {
        super();
        UserInfo userinfo= UserInfoManager.loadUserInfo(conCLSData.getContext(), conCLSData.getName());

        if (userinfo!= null)
        {
	        this.setContext(conCLSData.getContext());
	        this.userId= userinfo.getUserId();

	        String cad= conCLSData.getUser() + userinfo.getUserId();
	        String pwd= null;

	        try {
				pwd= CipherUtil.sha1Hex(cad);
			}
			catch (CifradoException e) {
				DebugLog.logLong(TAG, "Exception: Imposible setPwd");
			}
	        this.password= pwd;


	        cad= conCLSData.getUser() + userinfo.getUserId();
	        pwd= null;
	        try {
	        	pwd= CipherUtil.sha1Hex(cad);
			}
			catch (CifradoException e) {
				DebugLog.logLong(TAG, "Exception: Imposible setNewPwd");
			}

	        String claveSimetrica= conCLSData.getName() + pwd + DateFormats.currentMonthDayHour();
	        String passwordCifradaDES= CipherUtil.encrypt3des(conCLSData.getPassword(), claveSimetrica);
	        if (passwordCifradaDES != null)
	        	this.newPassword= passwordCifradaDES;
	        else
	        {
	        	this.newPassword= null;
	        	DebugLog.logLong(TAG, "Exception: Imposible setNewPwd because failed pre-processing");
	        }

	        this.sessionKey= userinfo.getTerId();
	        this.appId= userinfo.getAppId();
	        this.deviceInfo= VersionInfo.getVersion();
	        this.appVersion= ClientServicesUtils.getAppVersion(this.getContext());
	        this.operativeSystem= "Android";
	        this.controlDigit= userinfo.incrementDc(this.getContext());

	        this.activationCode= userinfo.getCodAct();
        }
    }
    
    /**
     * Private method for get the signature of data. It is using the specific format required by the SSM for
     * generate correctly the signature.
     * @return signature of data. 
     */
    private String computeSignature(){
    	String signature = null;
		StringBuilder messageToSing = new StringBuilder();
		messageToSing.append(userId).append(password).append(newPassword).append(sessionKey).append(appId)
		.append(deviceInfo).append(appVersion).append(operativeSystem).append(controlDigit).append(VersionInfo.getLogTag())
		.append(ClientServicesUtils.getAndroidId(this.getContext())).append(this.getContext().getPackageName()).append(activationCode)
		.append(password);

		try {
			signature = CipherUtil.sha1Hex(messageToSing.toString());
		} catch (CifradoException e) {
			signature = null;
		}
		
		return signature; 
    }

    /**
     * Public method for get the XML string for the content of change pass data.
     * @return The XML string for the content of change pass data if the object was filled correctly, null otherwise.
     */
    @Override
    public final String toXml()
    {
    	String xml= null;
    	
    	if (this.isValid()){
    		
    		String signature = this.computeSignature();
    		    		
	    	StringBuffer buffer= new StringBuffer();

	    	if(signature != null){
	    		xml= buffer.append("<cambiopwd>")
		    		.append("<userId>").append(this.userId).append("</userId>")
		    		.append("").append(this.password).append("").append("")
		    		.append(this.newPassword).append("").append("").append(this.sessionKey).append("")
		    		.append("<appId>").append(this.appId).append("</appId>")
		    		.append("").append(this.deviceInfo).append("").append("").append(this.appVersion)
		    		.append("").append("").append(this.operativeSystem).append("").append("").append(this.controlDigit)
		    		.append("").append("").append(signature).append("")
		    		.append("</cambiopwd>").toString();
	    	}
    	}
    	
    	return xml;
    	
    }
    
    /**
     * Protected method for obtain if this object are valid, e.g., if it has all necessary data for make
     * a change pass correctly.
     * @return <code>true</code> if the content are valid, <code>false</code> otherwise.
     */
    protected final boolean isValid(){
    	return this.userId != null && this.password != null && this.newPassword != null && this.sessionKey != null && this.appId != null 
    			&& this.deviceInfo != null && this.appVersion != null && this.operativeSystem != null && this.controlDigit >= 0 && this.activationCode != null;
    }


    @Override
    public final String toString() {
        return "RedCLSChangePassSsmData [TAG=" + TAG + ", userId=" + userId
                + "" + (password == null ? null : "****") + ""
                + (newPassword == null ? null : "****") + "" + sessionKey
                + ", appId=" + appId + "" + deviceInfo + ""
                + appVersion + ", operativeSystem="
                + operativeSystem + ", controlDigit=" + controlDigit
                + ", activationCode=" + (activationCode == null ? null : "****") + "]";
    }

}
