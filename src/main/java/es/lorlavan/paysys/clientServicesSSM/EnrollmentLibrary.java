/*
 * Runs the client flows against the service: change password, login, log upload, and a private
 * enrollment that initializes and then registers a user. Change password and login build their
 * request from stored user info. When that request is incomplete, they call enroll once and loop
 * to rebuild it and try again. If the second attempt is still incomplete, the flow stops with code
 * -100, unless the fresh response's code is 1004 or 1010. Every request goes through
 * RequestSender.sendRequest with its own integer from 0 to 4, and each public method returns the
 * response object that call filled.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import java.util.Date;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.data.ConnectionData;
import es.lorlavan.paysys.support.DebugLog;

/**
 * <p>Class with the static methods which execute the processes of
 * enrollment, change pass and login.</p>
 *
 */
public final class EnrollmentLibrary {

	
    /************************* PUBLIC METHODS **********************************/
    /***************************************************************************/
	
	public static TerminalIdResponse changePassword(ConnectionData connectionCLS){
		// Replaced at the top of every pass, so the value returned below is always the response
		// from the last pass.
		TerminalIdResponse chpResp = null;
		// Marks that enroll has already run and also keeps the do-while going, so the loop makes
		// at most two passes.
		boolean recesarIniciar = false;
		
		do{
	        DebugLog.info("RedCLSEnrollmentLibrary", "<-- START CHANGE PASS -->");

            DebugLog.logLong("CHANGE PASS DATA ", connectionCLS.toString());
            
            // A new response on each pass, so a retry does not carry over the previous code or
            // description.
            chpResp = new TerminalIdResponse();
			// Reads stored user info for the connection's name; when none is stored, its fields
			// stay null and isValid returns false.
			RedCLSChangePassSsmData chpData = new RedCLSChangePassSsmData(connectionCLS);
			
            DebugLog.logLong("CHANGE PASS SSM DATA ", chpData.toString());
            
	        // Valid data is sent once and the loop ends; an error code returned by the server does
	        // not trigger enrollment or a retry.
	        if (chpData.isValid()){
	            /* PROCESS OF CHANGE PASSWORD */
	    		RequestSender.sendRequest(chpData, chpResp, 3);
				DebugLog.logLong("RedCLSEnrollmentLibrary", chpResp.describe());
				break;
	        }
	        else{
	        	
	        	if(!recesarIniciar){
	        		// The user has no stored data: enroll it and try once more.
	        		EnrollmentLibrary.enroll(connectionCLS.getContext(), connectionCLS.getName(), connectionCLS.getUser());
	        		recesarIniciar = true;
	        	}
	        	else{
	        		
		        	// Reached only on the second pass, after enroll ran and the stored data is
		        	// still incomplete; this early return skips the END log line.
		        	if (chpResp.getCode() != null && (chpResp.getCode().intValue() == 1004 || chpResp.getCode().intValue() == 1010)){
		        		return chpResp;
		        	}
		        	else{
		        		// -100 is set locally to tell the caller that the enroll-and-retry path
		        		// failed.
		        		chpResp.setCode(-100);
		        		chpResp.setDescription(new String("ChangePass can't be done because user isn't enrollment "
		        				+ "before it and the new enrollment failed."));
			        	DebugLog.logLong("RedCLSEnrollmentLibrary", new String("ChangePass can't be done because user isn't enrollment "
		        				+ "before it and the new enrollment failed."));
		        		break;
		        	}
	        	}
	        	
	        }
		}while(recesarIniciar);

        DebugLog.info("RedCLSEnrollmentLibrary", "<-- END CHANGE PASS -->");
		
		return chpResp;
	}
	
	public static LoginSsmResponse login(es.lorlavan.paysys.Operative.data.LoginData loginInfo) {
		boolean restart = false;
		LoginSsmResponse loginResp = null;
		do{
			// Rebuilt on each pass so that user data saved by enroll during the first pass is
			// picked up.
			LoginData loginData = new LoginData(loginInfo);
			DebugLog.info("RedCLSEnrollmentLibrary", "<-- START LOGIN : -->");
			
			loginResp = new LoginSsmResponse(loginData.getPwd(), loginInfo.getContext(), loginInfo.getUser());
					
			if (loginData.isComplete()){
				/* PROCESS OF MAKE THE LOGIN */
				RequestSender.sendRequest(loginData, loginResp, 2);
				DebugLog.info("RedCLSEnrollmentLibrary", loginResp.describe());
				break;
			}else{
							
				if(!restart){
				    // The user has no stored data: enroll it and try once more.
					EnrollmentLibrary.enroll(loginInfo.getContext(), loginInfo.getUser(), loginInfo.getPass());
					restart = true;
				}else{
				
					if(loginResp.getCode() != null && 
							(loginResp.getCode().intValue() == 1004 || 
							loginResp.getCode().intValue() == 1010)){
						return loginResp;
					}
					else{
						loginResp.setCode(-100);
						loginResp.setDescription(new String("Login can't be done because user isn't enrollment "
		        				+ "before it and the enrollment failed."));
		            	DebugLog.logLong("RedCLSEnrollmentLibrary", new String("Login can't be done because user isn't enrollment "
		        				+ "before it and the enrollment failed."));
		            	break;
					}
				}		
			}
		}while (restart);
	
		DebugLog.info("RedCLSEnrollmentLibrary", 
				new StringBuilder().append("<-- END LOGIN: Code:").append(loginResp.getCode()).append("-->").toString());
		return loginResp;
	}

	public static GenericLibraryResponse sendLog(Context context, RedCLSTerminalData terminal, Date date) {
		DebugLog.info("RedCLSEnrollmentLibrary", "<-- START SEND LOG -->");
		// An empty anonymous subclass, because GenericLibraryResponse is abstract; this flow has
		// no validity check and no retry.
		GenericLibraryResponse logResp = new GenericLibraryResponse() {};
		RequestSender.sendRequest(new LogData(context, terminal, date), logResp, 4);
		DebugLog.info("RedCLSEnrollmentLibrary", "<-- END SEND LOG: Code:" + logResp.getCode() + "-->");
		return logResp;
	}

	/************************* PRIVATE METHODS *********************************/
	/***************************************************************************/
	
	private static void enroll(Context contextIn, String name, String password){
		
		/**
		 * Initializing the library.
		 */
		DebugLog.info("RedCLSEnrollmentLibrary", 
                "<-- START INITIALIZATION  --> ");
		InitializationData initData = new InitializationData(contextIn, name);
		InitializationResponse initResp = new InitializationResponse();
		RequestSender.sendRequest(initData, initResp, 0);
        DebugLog.info("RedCLSEnrollmentLibrary", "<-- END INITIALIZATION --> ");

        DebugLog.info("RedCLSEnrollmentLibrary", "<-- START REGISTER -->");
		
		// Only initialization code 0 leads to registration; any other code just logs, so nothing
		// is saved and the caller's retry stays incomplete.
		if (initResp.getCode().intValue() == 0){
			
			/**
			 * With the initialization data for the new user, it makes the
			 * registration and stores the user info when it succeeds.
			 */
			RegistrationData enrData = new RegistrationData(contextIn, initResp.getUserId(), password, 
					initResp.getTerminalId(), initResp.getApplicationId(), initResp.getActivationCode());
			TerminalLoginResponse enrResp = new TerminalLoginResponse();
			RequestSender.sendRequest(enrData, enrResp, 1);
			
			DebugLog.info("RedCLSEnrollmentLibrary", enrResp.describe());
			
			// User info is stored only when registration returns 0; a failed save is only logged,
			// so the next rebuild of request data still finds nothing.
			if(enrResp.getCode().intValue() == 0){
				boolean saved = UserInfoManager.saveUserInfo(contextIn, 
						name, initResp, enrData.getControlDigit());
				if (!saved)
					DebugLog.logLong("RedCLSEnrollmentLibrary", "Problem saving the user info data");
			}
		}
		else
			DebugLog.logLong("RedCLSEnrollmentLibrary",
					"The initialization of the library not be correct.");
		
        DebugLog.info("RedCLSEnrollmentLibrary", "<-- END REGISTER -->");
	}
}
