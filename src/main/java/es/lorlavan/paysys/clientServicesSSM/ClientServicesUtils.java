package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.support.DebugLog;

/**
 * Class for tasks which contains the utilities for the processes.
 *
 */
public final class ClientServicesUtils {

	/**
	 * Method which gives the URL of SSM to the process to get the servlet url base
	 * which will be used to send the petitions.
	 *
	 * @return The string with the servlet url base.
	 */
	public static String getServiceUrl(){
		
		switch (VersionInfo.getLogLevel()){
			case 0:
				return System.getProperty("paysys.ssm.url", "https://dev.gateway.example:45443/service/client");
			case 1:
			case 3:
				return System.getProperty("paysys.ssm.url", "https://int.gateway.example:45443/service/client");
			default:
				return System.getProperty("paysys.ssm.url", "https://gateway.example/service/client");
		}
						
	}

	/**
	 * Method which gives the android identificator of device.
	 *
	 * @param contextIn
	 *            Use to get the ANDROID_ID through the content resolver.
	 * @return The string contains the android id of device.
	 */
	protected static String getAndroidId(Context contextIn) {
		return Settings.Secure.getString(contextIn.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Method which gives the current version of application which will be
	 * called the library.
	 *
	 * @return The string which contains the version of application.
	 */
	public static String getAppVersion(Context contextIn){
		String appVersion= "";
		try{
			appVersion= new StringBuilder().append(contextIn.getPackageManager().getPackageInfo(contextIn.getPackageName(), 0).versionName).append("-").
					append(contextIn.getPackageManager().getPackageInfo(contextIn.getPackageName(), 0).versionCode).toString();
		}
		catch (PackageManager.NameNotFoundException e){
			DebugLog.warn("RedCLSClientServicesSSMUtils", "VersionName or VersionCode not found in manifest");
		}
		return appVersion;
	}

}
