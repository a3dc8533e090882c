/*
 * Builds a server session from a set of session settings and returns it only after it has
 * connected. getWebIServerSession copies the fields of SessionStateProperties onto a new session
 * from the factory and applies four locales. For auth modes 64, 2 and 128 it adds credentials from
 * the container: request headers and a token file for 64, a header token for 2, and a
 * session-attribute credential for 128. It then asks for the session and project IDs so that the
 * connection is made before returning. Connection failures become WebAppException with localized
 * messages.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.ietf.jgss.GSSCredential;

public class GetSessionState
{
	/**
	 * Request header whose value, when non-empty, becomes the session token in auth mode 2.
	 */
	private static final String NT_LOGIN_SUPPORT_HEADER_NAME = "MstrWebAuth";
	
	/**
	 * On success the returned session is already connected to the server and project. On failure a
	 * WebAppException carries either a localized message or the wrapped WebObjectsException.
	 */
	public static WebIServerSession getWebIServerSession( SessionStateProperties ssProps, ContainerServices cs) throws WebAppException
	{
		// Get a session object
		WebIServerSession wiSession = WebObjectsFactory.getInstance().getIServerSession();
              
		// Set the session properties
		wiSession.setServerName( ssProps.server);
		wiSession.setServerPort( ssProps.port);
		wiSession.setProjectName( ssProps.project);
		wiSession.setLogin( ssProps.login);
		wiSession.setPassword( ssProps.password);
		wiSession.setAuthMode( ssProps.authMode);
		
		// Set language and localization settings
		WebLocale localeDisplay = wiSession.getDisplayWebLocale();
		// Each of the four locales is looked up from its LCID in ssProps and set with resolution
		// 0; with default properties all four use LCID 1033.
		LocaleInfo displayLocaleInfo = LocaleInfo.getInstance( ssProps.displayLocaleID);
		localeDisplay.setLocale( displayLocaleInfo.getLocale());
		localeDisplay.setResolution( 0);
		
		WebLocale localeData = wiSession.getNumberWebLocale();
		LocaleInfo dataLocaleInfo = LocaleInfo.getInstance( ssProps.dataLocaleID);
		localeData.setLocale( dataLocaleInfo.getLocale());
		localeData.setResolution( 0);
		
		WebLocale localeMetadata = wiSession.getMetadataWebLocale();
		LocaleInfo metadataLocaleInfo = LocaleInfo.getInstance( ssProps.metadataLocaleID);
		localeMetadata.setLocale( metadataLocaleInfo.getLocale());
		localeMetadata.setResolution( 0);
		
		WebLocale localeWarehouse = wiSession.getWarehouseDataWebLocale();
		LocaleInfo warehouseLocaleInfo = LocaleInfo.getInstance( ssProps.warehouseDataLocaleID);
		localeWarehouse.setLocale( warehouseLocaleInfo.getLocale());
		localeWarehouse.setResolution( 0);
		
		wiSession.setRegularWorkingSetSize( ssProps.regularWorkingSetSize);
		wiSession.setApplicationType( ssProps.appType);

		// An empty flags string leaves the session flags untouched. A non-numeric one makes
		// parseInt throw NumberFormatException, which is not caught in this method.
		if ( StringUtils.isNotEmpty( ssProps.sessionFlagsStr))
		{
			int sessionFlags = Integer.parseInt( ssProps.sessionFlagsStr);
			wiSession.setSessionFlags( sessionFlags);
		}
		
		wiSession.setClientID( ssProps.clientID);
		
		// Only modes 64, 2 and 128 add credentials; any other mode relies on the login and
		// password set above. Mode 64 overwrites that login with one taken from request headers.
		if ( ssProps.authMode == 64)
		{
			// We will read the token and distinguishedName
			setupTrustInformation( wiSession, cs);
		}
		else if ( ssProps.authMode == 2)
		{
			// We'll have to set token to use NT authentication.
			setupNTToken( wiSession, cs);
		}
		else if( ssProps.authMode == 128)
		{
			// retrieve and set GSS credential
			wiSession.setGSSCredential((GSSCredential) cs.getSessionAttribute("Credential", null));
		}

		// This is to force the connection to be established now....
		try
		{
			wiSession.getSessionID();
                        // force the WebIServerSession to connect now.
                        // this could throw an exception.
			wiSession.getProjectID();
			return wiSession;
		}
		catch( IllegalArgumentException iae)
		{
			// IllegalArgumentException during the connect is reported in the requested display
			// locale, prefixed with the server name; for server "SRV1" the message starts "SRV1:
			// ".
			String serverDownMsg =
				ErrorMsgLib.getAndFormatString(
					ErrorMsgLib.convertLCIDToJavaLocale(ssProps.displayLocaleID),
						-2147207419);
			throw new WebAppException(ssProps.server + ": " + serverDownMsg);
		}
		catch ( WebObjectsException woe)
		{
			// For this one error code the message locale comes from a fresh factory session rather
			// than from ssProps, and stays null if the factory or that session is null. Any other
			// code is wrapped unchanged.
			if ( woe.getErrorCode() == -2147213792)
			{
				Locale locale = null;
				
				if ( WebObjectsFactory.getInstance() != null && 
					WebObjectsFactory.getInstance().getIServerSession() != null)
					locale = WebObjectsFactory.getInstance().getIServerSession().getLocale();
				
				throw new WebAppException( ErrorMsgLib.getAndFormatString( locale, -2147216959 ));
			}
			else
				throw new WebAppException( woe);
		}
	}

	/**
	 * An absent or empty header leaves the session without a token.
	 */
	private static void setupNTToken(WebIServerSession wiSession, ContainerServices cs) 
	{
		String tokenStr = cs.getHeaderValue( NT_LOGIN_SUPPORT_HEADER_NAME);

		if ( StringUtils.isNotEmpty( tokenStr) )
		{
			wiSession.setToken( tokenStr);
		}
	}

	/**
	 * Sets login, LDAP distinguished name and trust token from the security plugin bundle chosen
	 * by preferences. If the bundle has no EncodingMethod, the empty default means header values
	 * are used without URL decoding.
	 */
	private static void setupTrustInformation( WebIServerSession wiSession, ContainerServices cs)
	{
		ResourceBundle securityPluginProperties = getSecurityPluginProperties();
		
		String encodingMethod = "";
		
		try
		{
			encodingMethod =
				securityPluginProperties.getString( "EncodingMethod" );
		}
		catch(MissingResourceException e)
		{}
			
		String login = 
			getSimpleSecurityPluginLogin( securityPluginProperties, encodingMethod, cs);
		
		wiSession.setLogin( login);

		String ldapDN =
			getLDAPDistinguishedName( securityPluginProperties, encodingMethod, cs);

		wiSession.setLDAPDistinguishedName( ldapDN);

		// The token is null when the token file cannot be located or read, and that null is passed
		// straight to the session.
		String trustToken =
			getTrustToken( wiSession, cs);

		wiSession.setTrustToken( trustToken);
	}

	/**
	 * Maps the trustedAuthProvider preference to a bundle under "resources."; for example "3"
	 * gives resources.custom_security. If preferences fail to load, the value stays null and
	 * parseInt(null) throws NumberFormatException. That case and any non-numeric value both fall
	 * back to siteminder_security.
	 */
	private static ResourceBundle getSecurityPluginProperties() 
	{
		Preferences prefs = null;
		
		try
		{
			prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(); 
		}
		catch (PreferencesException e)
		{}

		String strAuthProvider = null;
		
		if ( prefs != null )
		{
			strAuthProvider = prefs.getValue( "trustedAuthProvider" );
		}
		
		String providerForTrusted = null;
		
		try
		{
			switch ( Integer.parseInt( strAuthProvider ) )
			{
				case 1:
					providerForTrusted = "tivoli_security";
					break;
					
				case 2:
					providerForTrusted = "siteminder_security";
					break;
					
				case 3:
					providerForTrusted = "custom_security";
					break;

				case 4:
					providerForTrusted = "oblix_security";
					break;

				default:
					break;
			}
		}
		catch ( NumberFormatException e)
		{
			providerForTrusted = "siteminder_security";
		}
		
		return ResourceBundleCache.getBundle( "resources." + providerForTrusted);
	}

	private static String getSimpleSecurityPluginLogin(
                                                          ResourceBundle securityPluginProperties, 
                                                          String encodingMethod, 
                                                          ContainerServices cs)
	{
		// LoginParam holds a comma-separated list of header names, tried in order.
		String loginClientParam = securityPluginProperties.getString( "LoginParam" );
		
		return getHeaderValue( loginClientParam, encodingMethod, cs);
	}

	/**
	 * Returns the first non-empty value among the comma-separated header names and looks no
	 * further. With "A,B", A absent and B set, the result is B's value. That value is URL-decoded
	 * with encodingMethod when one is given, and an unsupported encoding keeps the raw value.
	 * Returns an empty string when no named header has a value.
	 */
	private static String getHeaderValue(
                                                  String params, 
                                                  String encodingMethod, 
                                                  ContainerServices cs)
	{
		StringTokenizer tokens = new StringTokenizer( params, "," );
		
		String headerValue = "";

		while ( tokens.hasMoreTokens() )
		{
			String headerName = tokens.nextToken();
			
			headerValue = cs.getHeaderValue( headerName);
			
			if ( StringUtils.isNotEmpty( headerValue) )
			{
				if ( StringUtils.isNotEmpty( encodingMethod ) )
				{
					try
					{
						headerValue = WebURLDecoder.decode( headerValue, encodingMethod);
					}
					catch ( UnsupportedEncodingException e)
					{
						// Keep the undecoded value
					}
				}
				
				return headerValue;				
			}
		}

		return "";
	}

	private static String getLDAPDistinguishedName(
                                                                 ResourceBundle securityPluginProperties, 
                                                                 String encodingMethod, 
                                                                 ContainerServices cs)
	{
		String ldapDNClientParam = securityPluginProperties.getString( "DistinguishedName" );
		
		return getHeaderValue( ldapDNClientParam, encodingMethod, cs);
	}

	/**
	 * The token path is the serverConfigFilesDefaultLocation init parameter, then the session's
	 * server name, then ".token"; location "conf/" and server "SRV1" give "conf/SRV1.token".
	 * Returns null when the path does not resolve or any read fails.
	 */
	private static String getTrustToken( WebIServerSession wiSession, ContainerServices cs)
	{
		FileInputStream fis = null;

		try
		{
			// This is the trust token location 
			String trustToken = cs.getInitParameter( "serverConfigFilesDefaultLocation") + wiSession.getServerName() + ".token";

			// Get its real path
			trustToken = FileLoader.getRealPath( trustToken, cs );

			// Not existing
			if ( null == trustToken)
			{
				return null;
			}

			File f = new File( trustToken);

			// The buffer is sized from the file length, and the loop repeats because one read may
			// return fewer bytes than requested.
			int length = (int)f.length();

			fis = new FileInputStream( f);

			byte[] buf = new byte[ length];
			int off = 0;

			while( off < length )
			{
				int cnt = fis.read( buf, off, length - off );
				off += cnt;
			}
			
			// The bytes are decoded with the "UnicodeLittle" charset, so the file must be written
			// in that encoding.
			return new String( buf, "UnicodeLittle" );
		}
		catch ( IOException e)
		{
			// Token cannot be retrieved
			return null;
		}
		finally
		{
			// Closing in finally releases the stream on both the success and IOException paths,
			// and a close failure does not change the returned value.
			if ( fis != null)
			{
				try
				{
					fis.close();
				}
				catch( IOException eFinal)
				{
					// ignore
				}
			}
		}
	}

	/**
	 * Instance method, so a GetSessionState object is needed to call it, although the nested class
	 * can also be constructed directly.
	 */
	public SessionStateProperties getStatePropertiesInstance()
	{
		return new SessionStateProperties();
	}
	
	/**
	 * Field defaults apply when a setter is never called: no server or project, empty login and
	 * password, auth mode 1, LCID 1033 for every locale, working set size 1, app type 6, no
	 * session flags, and client ID "Not specified". The fields are package-private, so
	 * getWebIServerSession reads them directly.
	 */
	public static class SessionStateProperties
	{
		String server = null;
		int port = 0;
		String project = null;
		String login = "";
		String password = "";
		int authMode = 1;
		int displayLocaleID = 1033;
		int dataLocaleID = 1033;
		int metadataLocaleID = 1033;
		int warehouseDataLocaleID = 1033;
		int regularWorkingSetSize = 1;
		int appType = 6;
		String sessionFlagsStr = "";
		String clientID = "Not specified";

		public void setServer( String server)
		{
			this.server = server;
		}
		
		public void setPort( int port)
		{
			this.port = port;
		}
		
		public void setProject( String project)
		{
			this.project = project;
		}
		
		public void setLogin( String login)
		{
			this.login = login;
		}
		
		public void setPassword( String password)
		{
			this.password = password;
		}
		
		public void setAuthMode( int authMode)
		{
			this.authMode = authMode;
		}
		
		public void setDisplayLocaleID( int displayLocaleID)
		{
			this.displayLocaleID = displayLocaleID;
		}
		
		public void setDataLocaleID( int dataLocaleID)
		{
			this.dataLocaleID = dataLocaleID;
		}
		
		public void setMetadataLocaleID( int metadataLocaleID)
		{
			this.metadataLocaleID = metadataLocaleID;
		}
		
		public void setWarehouseDataLocaleID( int warehouseDataLocaleID)
		{
			this.warehouseDataLocaleID = warehouseDataLocaleID;
		}
		
		public void setRegularWorkingSetSize( int regularWorkingSetSize)
		{
			this.regularWorkingSetSize = regularWorkingSetSize;
		}
		
		public void setAppType( int appType)
		{
			this.appType = appType;
		}
		
		/**
		 * Kept as text; it is parsed to an int only when non-empty, while the session is being
		 * built.
		 */
		public void setSessionFlagsStr( String sessionFlagsStr)
		{
			this.sessionFlagsStr = sessionFlagsStr;
		}
		
		public void setClientID( String clientID)
		{
			this.clientID = clientID;
		}
	}
}
