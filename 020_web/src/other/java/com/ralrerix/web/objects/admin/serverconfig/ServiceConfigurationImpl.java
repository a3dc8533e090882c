package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The implementation of the service configuration object interface.
 */
class ServiceConfigurationImpl implements ServiceConfiguration
{

	/**
	 * Creates a new configuration object for the specified server instance.
	 * 
	 * @param ownerInstance The server whose configuration is being represented
	 *                      by the newly created object.
	 */
	public ServiceConfigurationImpl(ServerInstanceImpl ownerInstance)
	{
		this.ownerInstance = ownerInstance;
		// The change flags decide which sections updateConfiguration sends; all start false, so
		// nothing is sent until a setter runs.
		loginChanged = false;
		modeChanged = false;
		restarterChanged = false;
		// These defaults are kept unless populate() reads a configuration that overrides them.
		loginModifiable = true;
		defaultLogin = "";
		passwordRequired = true;
		manualSupported = true;
		disabledSupported = true;
	}

	/**
	 * Enables subclasses to query the user name set on the service being
	 * configured by this object.
	 * 
	 * @return The service login.
	 * 	
	 * @see com.ralrerix.web.objects.admin.serverconfig.ServiceConfiguration#getLogin()
	 */
	public String getLogin() 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getLogin", "Property value", login);
		}
		return login;
	}

	/**
	 * Enables subclasses to query the mode set on the service being
	 * configured by this object.
	 * 
	 * @return The service mode.
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.ServiceConfiguration#getMode()
	 */
	public int getMode()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getMode", "Property value", String.valueOf(mode));
		}
		return mode;
	}

	/**
	 * Enables subclasses to set the service's account configuration.
	 * 
	 * @param login The user name of the account under which the service should 
	 *              run on the server machine.
	 * @param password The password for the user name in the login parameter.
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.ServiceConfiguration#setConfiguration(java.lang.String, java.lang.String)
	 */
	public void setConfiguration(String login, String password)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			// The password is logged as null so it never reaches the log.
			Log.logger.logp(Level.FINE, CLASSNAME, "setConfiguration", "ENTRY", new Object[] {login, null});
		}

		loginChanged = true;
		this.login = login;
		this.password = password;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASSNAME, "setConfiguration");
		}
	}
	
	/**
	 * Enables subclasses to set the service's account configuration and
	 * service mode.
	 * 
	 * @param login The user name of the account under which the service should 
	 *              run on the server machine.
	 * @param password password for the user name in the login parameter.
	 * @param mode The mode with which the service should be started on the
	 *             server machine.
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.ServiceConfiguration#setConfiguration(java.lang.String, java.lang.String, int)
	 */
	public void setConfiguration(String login, String password, int mode)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "setConfiguration", "ENTRY", new Object[] {login, null, String.valueOf(mode)});
		}

		loginChanged = true;
		modeChanged = true;
		this.login = login;
		this.password = password;
		this.mode = mode;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASSNAME, "setConfiguration");
		}
	}

	/**
	 * This method enables subclasses to set the mode of a service.
	 * 
	 * @param mode The mode in which to set the service.
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.ServiceConfiguration#setConfiguration(int)
	 */
	public void setConfiguration(int mode) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "setConfiguration", "ENTRY", new Object[] {String.valueOf(mode)});
		}

		modeChanged = true;
		this.mode = mode;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASSNAME, "setConfiguration");
		}
	}

	/**
	 * This method enables subclasses to query whether or not the server will
	 * automatically restart itself should it end unexpectedly.
	 * 
	 * @return A flag indicating whether the server will restart itself 
	 *         automatically.
	 *         
	 * @see com.ralrerix.web.objects.admin.serverconfig.ServiceConfiguration#isRestarterEnabled()
	 */
	public boolean isRestarterEnabled()
	{
		return restarterEnabled;
	}
	
	/**
	 * This method enables subclasses to control whether or not the server will
	 * automatically restart itself if it ends unexpectedly.
	 * 
	 * @param enable a flag indicating whether the server will restart
	 *						 itself automatically.
	 * @see com.ralrerix.web.objects.admin.serverconfig.ServiceConfiguration#setRestarterEnabled(boolean)
	 */
	public void setRestarterEnabled(boolean enable)
	{
		restarterChanged = true;
		this.restarterEnabled = enable;
	}
	
	/**
	 * Indicates whether a new configuration has been supplied but not applied.
	 * 
	 * @return true if modifications have been submitted.
	 */
	boolean isModified()
	{
		// A non-short-circuit OR, which gives the same result as || for these booleans.
		return loginChanged | modeChanged | restarterChanged;
	}

	/**
	 * Sends only the sections whose flag is set, for example just startup_mode after
	 * setConfiguration(int). The flags are not reset afterwards, so isModified stays true.
	 */
	void updateConfiguration() throws ServerConfigException
	{
		StringBuffer xmlConfig = new StringBuffer(256);
		xmlConfig.append("<service_configuration>"); //$NON-NLS-1$
		if (loginChanged)
		{
			// A null password or login is written as the text "null", because escapeXml returns
			// null for it.
			xmlConfig.append("<login pwd=\"" + ServerMachineImpl.escapeXml(password) + "\">");//$NON-NLS-1$ //$NON-NLS-2$
			xmlConfig.append(ServerMachineImpl.escapeXml(login));
			xmlConfig.append("</login>"); //$NON-NLS-1$
		}
		if (modeChanged)
		{
			xmlConfig.append("<startup_mode>");//$NON-NLS-1$
			// A mode outside 1 to 3 is sent as an empty startup_mode element.
			xmlConfig.append(convertEnumToMode(mode));
			xmlConfig.append("</startup_mode>"); //$NON-NLS-1$
		}
		if (restarterChanged)
		{
			xmlConfig.append("<restarter restart_if_process_unexpectedly_quit=\""); //$NON-NLS-1$
			xmlConfig.append((restarterEnabled ? "1" : "0") + "\" />"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		xmlConfig.append("</service_configuration>"); //$NON-NLS-1$
		
		ServerMachineImpl machine = ownerInstance.getOwnerMachine();
		machine.getBridge().SetServiceConfiguration(machine.getMachineName(),
			ServerMachineImpl.convertIntToServerName(ownerInstance.getServerType()), 
			ownerInstance.getName(), xmlConfig.toString());
	}
	
	/**
	 * Populates the configuration elements of this object with data from a server 
	 * configuration response.
	 * 
	 * @param xmlConfig The XML structure containing the server configuration.
	 * @throws ServerControlException
	 */
	void populate(String xmlConfig) throws ServerConfigException
	{
		try
		{
			SAXSupport.getInstance().parse(xmlConfig, new ConfigHandler());
		}
		catch (SAXException se)
		{
			// SAX failures are wrapped so callers see only ServerConfigException types.
			throw new ServerControlException(se);
		}
	}

	/**
	 * Converts the mode string used in the service configuration information into
	 * the mode value enumeration value used by this object.
	 * 
	 * @param str The mode string from the configuration data.
	 * @return The mode value enumeration value.
	 */
	static int convertModeToEnum(String str)
	{
		if ("automatic".equals(str)) { //$NON-NLS-1$
			return 1;
		}
		if ("manual".equals(str)) { //$NON-NLS-1$
			return 2;
		}
		if ("disabled".equals(str)) { //$NON-NLS-1$
			return 3;
		}
		// Null or unrecognised strings map to 0, which convertEnumToMode turns back into "".
		return 0;
	}

	/**
	 * Converts the mode value from the enumeration used by this object into
	 * the mode string used in the service configuration information.
	 * 
	 * @param mode The mode value enumeration value.
	 * @return The mode string for the configuration data.
	 */
	static String convertEnumToMode(int mode)
	{
		switch (mode)
		{
		case 1:
			return "automatic"; //$NON-NLS-1$
		case 2:
			return "manual"; //$NON-NLS-1$
		case 3:
			return "disabled"; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * @return Returns the loginModifiable.
	 */
	public boolean isLoginModifiable()
	{
		return loginModifiable;
	}

	/**
	 * @return Returns the defaultLogin.
	 */
	public String getDefaultLogin()
	{
		return defaultLogin;
	}

	/**
	 * @return Returns the passwordRequired.
	 */
	public boolean isPasswordRequired()
	{
		return passwordRequired;
	}

	/**
	 * @param mode
	 * @return true if that mode is supported.
	 */
	public boolean supportsMode(int mode)
	{
		switch (mode)
		{
		// Automatic mode is always supported. Unknown modes, including 0, are not.
		case 1:
			return true;
		case 2:
			return manualSupported;
		case 3:
			return disabledSupported;
		}
		return false;
	}

	private class ConfigHandler extends AbstractHandler
	{
		ConfigHandler()
		{
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
		 */
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attributes) throws SAXException
		{
			if (localName.equals("restarter"))
			{
				// Unlike the attributes below, this read gives no default value.
				restarterEnabled = attributes.getBoolValue("restart_if_process_unexpectedly_quit");
			}
			else if (localName.equals("login"))
			{
				loginModifiable = attributes.getBoolValue("is_modifiable", true);
				// A missing attribute keeps the current default login, which starts as "".
				defaultLogin = attributes.getStrValue("default_service_login", defaultLogin);
				passwordRequired = attributes.getBoolValue("is_password_required", true);
			}
			else if (localName.equals("startup_mode"))
			{
				disabledSupported = attributes.getBoolValue("can_be_disabled", true);
				manualSupported = attributes.getBoolValue("can_be_manual", true);
			}
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException
		{
			// Only login and startup_mode elements directly under the root are read, so nested
			// elements with the same names are ignored.
			if (depth != 2) return;

			if (localName.equals("login"))
			{
				login = getText();
			}
			else if (localName.equals("startup_mode"))
			{
				mode = convertModeToEnum(getText()); 
			}
		}
		
	}

	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.serverconfig.ServiceConfigurationImpl"; //$NON-NLS-1$

	String login;
    String password;
	int mode;
	boolean restarterEnabled;
	boolean loginModifiable;
	String defaultLogin;
	boolean passwordRequired;
	boolean manualSupported;
	boolean disabledSupported;
	boolean loginChanged;
	boolean modeChanged;
	boolean restarterChanged;

	ServerInstanceImpl ownerInstance;
}
