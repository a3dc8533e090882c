/*
 * Connects servers to, and disconnects them from, the shared cluster admin object from the
 * factory. The list variants loop over IPAServer entries: connect marks each entry ALIVE or DOWN
 * depending on whether the single-server connect threw a WebException, while disconnect only logs
 * failures. The single-server connect reads the port and the initial and maximum pool sizes from
 * the system default preferences and upper-cases the server name. It reports bad values or a
 * failed connection as WebAppException. The two list methods and disConnectServer(String) are
 * synchronized on the class; the single-server connect is not.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.List;
import java.util.Locale;

/**
 * Helper class in charge of connecting to and disconnecting from servers.
 */

@SuppressWarnings("deprecation")
public class IPAAdminServersHelper
{
	/**
	 * Source class name passed to every entering, exiting and logp call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.ipa.IPAAdminServersMgr";

	/**
	 * Connects to each given server and records whether it is alive or down.
	 */
	
	public static synchronized void connectServer(List<IPAServer> selections) {
		if ( Log.logger.isLoggable(Level.FINEST)){
			Log.logger.entering(CLASS_NAME, "connectServer", new Object[]{selections});
		}
		
		// Each server is tried on its own, so one failure does not stop the rest. Only
		// WebException is caught, so any other exception ends the loop and leaves later entries
		// unchanged.
		for (IPAServer server : selections) {
			try {
				IPAAdminServersHelper.connectServer(server.getName(), server.getPortNum());
				server.setStatus(IPAServer.SERVER_STATUS.ALIVE.toString());
				
				if (Log.logger.isLoggable(Level.INFO)){
					Log.logger.logp(Level.INFO, CLASS_NAME, 
							"connectServer(" + server.getName() + "): ", 
							server.getStatus());
				}
			} catch (WebException ex) {
				server.setStatus(IPAServer.SERVER_STATUS.DOWN.toString());
				
				if (Log.logger.isLoggable(Level.INFO)){
					Log.logger.logp(Level.INFO, CLASS_NAME, 
							"connectServer(" + server.getName() +"): ", 
							server.getStatus());
				}
			}
		}
		
		if ( Log.logger.isLoggable(Level.FINEST)){
			Log.logger.exiting(CLASS_NAME, "connectServer");
		}
		
	} // connectServer

	/**
	 * Entry statuses are left unchanged; each failure is only logged at INFO.
	 */
	public static synchronized void disConnectServer(List<IPAServer> selections) {
		if (Log.logger.isLoggable(Level.FINEST)){
			Log.logger.entering(CLASS_NAME, "disConnectServer", new Object[]{selections});
		}
		
		for (IPAServer server : selections) {
			try {
				IPAAdminServersHelper.disConnectServer(server.getName());

			} catch (WebException e1) {
				Log.logger.logp(Level.INFO, CLASS_NAME, 
						"disConnectServer", "disconnect " + server.getName() + " faild");
			}
		}
		
		if (Log.logger.isLoggable(Level.FINEST)){
			Log.logger.exiting(CLASS_NAME, "disConnectServer");
		}
	}

	/**
	 * Uses LCID 1033 for the server-not-running message.
	 */
	public static void connectServer(String key, String portNum)throws WebException {
		connectServer(key, portNum,1033);
	} // connectServer()

	/**
	 * An empty port falls back to the "port" preference; portNum "" with preference "8080" gives
	 * port 8080. The pool sizes come from the ini_pool and max_pool preferences. Any of these
	 * three that fails to parse throws WebAppException naming the bad text.
	 */
	public static void connectServer(String key, String portNum,int localeID) throws WebException {
		String methodName = "internalConnectServer";
		if ( Log.logger.isLoggable(Level.FINEST)){
			Log.logger.entering(CLASS_NAME,methodName,new Object[] { key });
		}
		try {
			String iniPoolStr = null;
			String maxPoolStr = null;

			int port = 0;
			int iniPool = 0;
			int maxPool = 0;

			Preferences p;
			try {
				p = PreferencesMgr.getInstance().getSysDefaultPreferences();
			} catch (PreferencesException pe) {
				WebAppException wae = new WebAppException("Exception caught when retrieving preferences: " + pe.getLocalizedMessage(), pe);
				Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "(" + wae.getErrorCode() + ") " + wae.getMessage(), pe);
				throw wae;
			}

			// The name is checked as given, before upper-casing.
			AdminServersHelper.checkIServerName(key);

			// Locale.ENGLISH keeps the upper-cased key independent of the default locale.
			key = key.toUpperCase(Locale.ENGLISH);
			try{
				// If no port is specified, then check if we have a default you can pick one up from
				if ( StringUtils.isEmpty(portNum) )
					portNum = p.getValue("port");

				port = Integer.parseInt(portNum);
			}catch(NumberFormatException nfe){
				WebAppException wae = new WebAppException("Invalid port number: " + portNum, nfe);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "(" + wae.getErrorCode() + ") " + wae.getMessage(), nfe);
				throw wae;
				}
			try
			{
				iniPoolStr = p.getValue("ini_pool");
				iniPool = Integer.parseInt(iniPoolStr);
			}catch(NumberFormatException nfe){
				WebAppException wae = new WebAppException("Invalid initial pool size: " + iniPoolStr, nfe);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "(" + wae.getErrorCode() + ") " + wae.getMessage(), nfe);
				throw wae;
			}

			try
			{
				maxPoolStr = p.getValue("max_pool");
				maxPool = Integer.parseInt(maxPoolStr);
			}catch(NumberFormatException nfe){
				WebAppException wae = new WebAppException("Invalid max. pool size: " + maxPoolStr, nfe);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "(" + wae.getErrorCode() + ") " + wae.getMessage(), nfe);
				throw wae;
			}

			WebClusterAdmin clusterAdmin = WebObjectsFactory.getInstance().getClusterAdmin();
			try
			{
				// Any WebObjectsException is replaced by a server-not-running message in the
				// localeID locale, prefixed with the upper-cased name, and the original exception
				// is not attached.
				clusterAdmin.connect(key.toUpperCase(Locale.ENGLISH), port, iniPool, maxPool);
			}catch(WebObjectsException woe){
				String serverNotRunningErrorMsg = null;
				serverNotRunningErrorMsg = ErrorMsgLib.getAndFormatString(ErrorMsgLib.convertLCIDToJavaLocale(localeID), -2147207419);
				throw new WebAppException(key + ": " + serverNotRunningErrorMsg);
			}//catch
			
		} finally {
			if ( Log.logger.isLoggable(Level.FINEST)){
				Log.logger.exiting(CLASS_NAME,"connectServerWithoutUpdateProperties");
			}//if
		}//finally
	}

	/**
	 * Disconnects the given server
	 * 
	 * @param key
	 * @throws WebException
	 *           throws WebException if there is any exception happened during
	 *           disconnect server
	 */
	public static synchronized void disConnectServer(String key) throws WebException {
		final String methodName = "disConnectServer";
		if ( Log.logger.isLoggable(Level.FINEST)){
			Log.logger.entering(CLASS_NAME, methodName, new Object[]{key});
		}
		
		try {
			WebClusterAdmin clusterAdmin = WebObjectsFactory.getInstance().getClusterAdmin();
			
			// Upper-cases the name the same way connect does, so both use the same key; nothing is
			// caught here, and the finally block only logs the exit.
			clusterAdmin.disconnect(key.toUpperCase(Locale.ENGLISH));

		} finally {
			if ( Log.logger.isLoggable(Level.FINEST)){
				Log.logger.exiting(CLASS_NAME, methodName);
			}
		}
	}

}
