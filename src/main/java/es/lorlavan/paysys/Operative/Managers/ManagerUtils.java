/*
 * Holds helpers shared by the operation managers. Web-service URLs are chosen from the VersionInfo
 * log level. Before any operation is sent, the terminal is checked against a required type and a
 * permission code. checkPermission writes any failure into the caller's response object, so a
 * manager only needs the boolean to decide whether to send.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.exception.ProcessingException;

import java.net.MalformedURLException;
import java.net.URL;

final class ManagerUtils
{
    /**
	 * Gets service "tpvpc" URL, operative method invocation POST to this URL.
	 * @return Service "tpvpc" URL.
	 */
	protected static URL getTpvpcUrl()
	{
		URL loc_URLTpvpc = null;
		
		try
		{
			// The system property "paysys.tpvpc.url" overrides the default in every branch.
			// Without it, log levels 0, 1 and 3 each get their own default, and any other level
			// (2, for example) falls through to the last URL. Only an unparsable override can
			// reach the catch, and then the method returns null.
			if( VersionInfo.getLogLevel() == 0 )       
				loc_URLTpvpc = new URL( System.getProperty("paysys.tpvpc.url", "http://dev.paygateway.example:80/TPV_PC/services/SerClsWSiTPVPC") );

			else if( VersionInfo.getLogLevel() == 1 )
				loc_URLTpvpc = new URL( System.getProperty("paysys.tpvpc.url", "https://int.paygateway.example:27443/TPV_PC/services/SerClsWSiTPVPC") );
			
			else if( VersionInfo.getLogLevel() == 3 )
				loc_URLTpvpc = new URL( System.getProperty("paysys.tpvpc.url", "https://pre.paygateway.example:29443/TPV_PC/services/SerClsWSiTPVPC") );
			
			else
				loc_URLTpvpc = new URL( System.getProperty("paysys.tpvpc.url", "https://paygateway.example/TPV_PC/services/SerClsWSiTPVPC") );
		}
		catch( MalformedURLException excepcion )
		{ 
			DebugLog.logLong( "RedCLSManagerUtils", "MarformedURLException in \"dameURLiTPVPC\"" );
		}
		
		return loc_URLTpvpc;
	}
	
	
	/**
	 * Gets service "namespace" URL.
	 * @return Service "namespace" URL.
	 */
	protected static URL getNamespaceUrl()
	{
		URL loc_URLNamespace = null;
		
		try
		{
			if( VersionInfo.getLogLevel() == 0 )       
				loc_URLNamespace = new URL( "http://webservices.paygateway.example/" );

			else if( VersionInfo.getLogLevel() == 1 )
				loc_URLNamespace = new URL( "http://webservices.paygateway.example/" );
			
			else if( VersionInfo.getLogLevel() == 3 )
				loc_URLNamespace = new URL( "http://webservices.paygateway.example/" );
			
			else
				loc_URLNamespace = new URL( "http://webservices.paygateway.example/" );
		}
		catch( MalformedURLException excepcion )
		{ 
			DebugLog.logLong( "RedCLSManagerUtils", "MarformedURLException in \"dameURLNameSpace\"" );
		}
		
		return loc_URLNamespace;
	}
	
	
	/**
	 * Checks permission to invoke a method.
	 * @param paramTerminal Executing terminal.
	 * @param paramTerminalType Requested terminal type.
	 * @param paramMethod Permission to check.
	 * @param paramResponse Response to set error if needed.
	 * @return true if permission.
	 */
	protected static boolean checkPermission( RedCLSTerminalData paramTerminal, int paramTerminalType, String paramMethod, RedCLSGenericOperativeResponse paramResponse )
	{
		boolean loc_Result = false;
		
		// Type is checked before permissions, so a terminal of the wrong type reports 1022 even if
		// it also lacks the permission. For example, a type-1 terminal checked against type 2 gets
		// "Terminal isn't a type 2, it's type is: 1". A null terminal matches neither branch, so
		// the method returns true.
		if( paramTerminal != null && paramTerminal.getType() != paramTerminalType )
		{
			paramResponse.setFromException( new ProcessingException( "Terminal isn't a type " + paramTerminalType + ", it's type is: " + 
					paramTerminal.getType(), 1022 ) );
		}
		else if( paramTerminal != null && !TerminalDataValidator.containsValue( paramTerminal, paramMethod ) )
		{
			paramResponse.setFromException( new ProcessingException( "Terminal doesn't have the needed permission (" + paramMethod + ")",
					1023 ) );
		}
		else
		{
			loc_Result = true;
		}
		
		return loc_Result;
	}
	
}
