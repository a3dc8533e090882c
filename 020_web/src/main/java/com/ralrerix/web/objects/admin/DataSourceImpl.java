/*
 * Holds one named data source definition in memory, loads it from and saves it to a registry key
 * under "SOFTWARE\RalreRix\Data Sources", and can open or re-password a server session from it.
 * The constructor derives the stored Mode and Type codes from the connection type and fills in
 * defaults. populate then overwrites fields from whatever registry values exist, and setters
 * update fields and raise the isModified flag. save writes the fields back through
 * setPropertiesToKey, but only while that flag is set. Cache settings are kept as strings in slots
 * 1 to 32 and written as registry longs or strings according to their number, and free-form
 * key/value pairs are packed into one ';'-terminated string.
 */
package com.ralrerix.web.objects.admin;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.registry.RegistryException;
import com.ralrerix.utils.registry.RegistryKey;
import com.ralrerix.utils.registry.RegistrySource;
import com.ralrerix.utils.registry.RegistryValues;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Only code in this package can create instances, since the constructor and createClone are
 * package-private.
 */
class DataSourceImpl implements DataSource {

	private String name;
	/**
	 * Connection type code fixed at construction; it determines mode and type and the auth mode
	 * mask, and only value 3 lets createSession and changePassword proceed.
	 */
	private int connectionType;
	/**
	 * Registry Mode code derived from connectionType by setModeAndType; it decides whether
	 * DBType/ServerInstanceName or Timeout is saved and loaded.
	 */
	private int mode;
	/**
	 * Registry Type code derived from connectionType; 4 selects metadata version 4 in populate,
	 * and 4 or 3 enables the project name and internal project ID values.
	 */
	private int type;
	/**
	 * Dirty flag: setters set it, save does nothing while it is false, and the constructor starts
	 * it true only for copies.
	 */
	private boolean isModified;

	/**
	 * Metadata version; populate recomputes it from type, and at 6 a stored metadata login is
	 * appended to location as a UID entry.
	 */
	private int mdVersion;
	private String location;
	private int port;
	private String configurationName;
	private String configurationID;
	private String serverInstanceName;
	private String serverInstanceID;
	private String projectName;
	private String projectID;
	private int authMode;
	private String login;
	private String password;
	private String mdLogin;
	private String mdPassword;
	private String whLogin;
	private String whPassword;
	private int applicationType;
	private boolean hidden;
	private int flags;
	private int dbType;
	/**
	 * Indexed by cache setting number 1 to 32, with slot 0 never filled; numeric settings are also
	 * held as text and parsed with Long.parseLong on save.
	 */
	private String[] cacheSettingList;
	private int timeout;
	private int sessionFlags;
	private Locale locale;
	private int serverVersion;
	private int internalProjectID;
	/**
	 * Raw map of String keys to String values, persisted as a single KeyValues string of
	 * "key=value;" entries.
	 */
	private HashMap keyValueList;
	private String clientID;

	/**
	 * Key handed to the encryptor when the metadata password is saved and to the decryptor when it
	 * is loaded, so both directions must use this same constant.
	 */
	private static final String ekey = "ENCRYPTION_KEY_PLACEHOLDER";

	/**
	 * Source class name passed to every logp call in this class.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.DataSourceImpl";
	
	
	/**
	 * Order matters here: setModeAndType needs connectionType assigned, and the array and map must
	 * exist before init fills cache defaults and before populate or createClone write into them. A
	 * copy starts dirty so that its first save writes it even if no setter is called.
	 */
	DataSourceImpl(String name, int connectionType, boolean isCopied) {
		
		this.name = name;
		this.connectionType = connectionType;
		setModeAndType(this.connectionType);
		// 33 slots so that setting numbers 1 to 32 index the array directly.
		this.cacheSettingList = new String[33];
		this.keyValueList = new HashMap();
		if (isCopied)
			this.isModified = true;
		else
			this.isModified = false;
		init(isCopied);
	}

	/**
	 * Sets a default for every property, because populate only overwrites fields whose registry
	 * values exist. Numeric cache settings default to "-1" and the path settings 5, 12 and 19 to
	 * empty text.
	 */
	private void init(boolean isCopied) {
		
		this.mdVersion = 6;
		this.location = "";
		this.port = 0;
		this.configurationName = "CASTOR_SERVER_CONFIGURATION";
		this.configurationID = "";
		this.serverInstanceName = "";
		this.serverInstanceID = "";
		this.projectName = "";
		this.projectID = "";
		this.authMode = 1;
		this.login = "";
		this.password = "";
		this.mdLogin = "";
		this.mdPassword = "";
		this.whLogin = "";
		this.whPassword = "";
		this.applicationType = 0;
		this.hidden = false;
		this.flags = 0;

		this.dbType = 0;
		
		// -1 is the Timeout written for modes 3 and 4 unless setTimeout or populate changes it.
		this.timeout = -1;
		this.sessionFlags = 65536;
		this.locale = Locale.getDefault();
		this.serverVersion = 70001;
		
		// -1 keeps InternalProjectID out of the registry, since setPropertiesToKey writes it only
		// when it is 0 or more.
		this.internalProjectID = -1;
		

		for (int i=1;i<33;i++) {
			
			if (isCacheSettingLong(i)==true)
				this.cacheSettingList[i] = ("-1");
			else
				this.cacheSettingList[i] = ("");
		}
		// Setting 21 (Report Cache Life Time) is overridden to "0" after the loop; it is also the
		// one numeric setting populate leaves out of its 0/-1 swap.
		this.cacheSettingList[21] = ("0");
		this.clientID = "";
	}
	
	/**
	 * Maps a setting number to the registry value name that both setPropertiesToKey and populate
	 * use; any number outside 1 to 32 yields "unknown".
	 */
	private String getCacheSettingName(int ii) {
		
		switch(ii) {
			case 1:
				return("Object Max Cache Count");
			case 2:
				return("Object Max Memory Consumption");
			case 3:
				return("Object Cache Table Bucket Count");
			case 4:
				return("Object Cache Table Bucket Per Lock");
			case 5:
				return("Object File Cache Path");
			case 6:
				return("Object Swap Policy");
			case 7:
				return("Object Cache Life Time");
			case 8:
				return("Element Max Cache Count");
			case 9:
				return("Element Max Memory Consumption");
			case 10:
				return("Element Cache Table Bucket Count");
			case 11:
				return("Element Cache Table Bucket Per Lock");
			case 12:
				return("Element File Cache Path");
			case 13:
				return("Element Swap Policy");
			case 14:
				return("Element Cache Life Time");
			case 15:
				return("Report Max Cache Count");
			case 16:
				return("Report Max Memory Consumption");
			case 17:
				return("Report Cache Table Bucket Count");
			case 18:
				return("Report Cache Table Bucket Per Lock");
			case 19:
				return("Report File Cache Path");
			case 20:
				return("Report Swap Policy");
			case 21:
				return("Report Cache Life Time");
			case 22:
				return("Disable Report Cache");
			case 23:
				return("Report Cache DB Matching Flag");
			case 24:
				return("Link Max Memory Consumption");
			case 25:
				return("Link Cache Table Bucket Count");
			case 26:
				return("Link Cache Table Bucket Per Lock");
			case 27:
				return("Link Swap Policy");
			case 28:
				return("Option to Load Caches During Startup");
			case 29:
				return("Maximum Element Row Count");
			case 30:
				return("Option to Security Filter");
			case 31:
				return("Element Cache Use Connection Map");
			case 32:
				return("Element Cache Use Pass-Through Login");
			default:
				return("unknown");
		}
	}
	
	/**
	 * Decides whether a setting is stored as a registry long. Every number from 1 to 32 is numeric
	 * except 5, 12 and 19, the file cache paths, and any number outside that range counts as text.
	 */
	private boolean isCacheSettingLong(int ii) {
		
		switch(ii) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				return(true);
			default:
				return(false);
		}
	}

	/**
	 * Maps the connection type to registry codes: 3 gives type 2 and mode 3, 1 gives type 1 and
	 * mode 2, and 2 gives type 4 and mode 2. Any other value leaves both fields unchanged, which
	 * is 0 in a new instance because the constructor calls this before init.
	 */
	void setModeAndType(int connType) {
		
		switch (connType) {
			case 3:
				this.type = 2;
				this.mode = 3;
				break;
			case 1:
				this.type = 1;
				this.mode = 2;
				break;				

			case 2:
				this.type = 4;
				this.mode = 2;
				break;
			}
		}

	/*
	 * @see DataSource#getName()
	 */
	public String getName() {
		
		// Each accessor checks isLoggable before logging at FINE, so the String.valueOf and array
		// arguments are only built when FINE logging is on.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value", this.name);

		return this.name;
	}

	
	/*
	 * @see DataSource#getConnectionType()
	 */
	public int getConnectionType() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionType", "Property value", String.valueOf(this.connectionType));

		return this.connectionType;
	}

	
	/*
	 * @see DataSource#createSession()
	 */
	public WebIServerSession createSession() throws WebObjectsException {
		
		final String METHODNAME = "createSession";
		
		WebIServerSession session = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY");

		// Only connection type 3 can open a session; other types fail before the factory is asked
		// for a session object.
		if (this.connectionType != 3){
			throw new UnsupportedOperationException("Can only create a session using a 3T data source");
		}
		
		try {

			// Copies this data source's connection settings onto a fresh factory session.
			// Application type 0 is skipped so the session keeps its own value.
			session = WebObjectsFactory.getInstance().getIServerSession();
			if (this.applicationType != 0)
				session.setApplicationType(this.applicationType);
			session.setAuthMode(this.authMode);
			session.setClientID(this.clientID );
			session.setProjectName(this.projectName);
			session.setServerName(this.location);
			session.setServerPort(this.port);
			session.setSessionFlags(this.sessionFlags);
			session.setLogin(this.login);
			session.setPassword(this.password);
			session.setLocale(this.locale);

			session.getSessionID(); // to force a logon
			return session;
		} finally {

			// Runs on success and failure alike; if the factory call or the logon threw, it logs a
			// null or half-configured session and the exception still propagates.
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", session);
		}
	}

	/*
	 * @see DataSource#getMDVersion()
	 */
	public int getMDVersion() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDVersion", "Property value", String.valueOf(this.mdVersion));

		return this.mdVersion;
	}

	/**
	 * populate recomputes mdVersion from type, so a value set here lasts only until the next load.
	 */
	public void setMDVersion(int mdVersion) {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDVersion", "Property value", String.valueOf(mdVersion));

		this.mdVersion = mdVersion;
		this.isModified = true;
	}
	/*
	 * @see DataSource#getLocation()
	 */
	public String getLocation() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getLocation", "Property value", this.location);

		return this.location;
	}

	/**
	 * Set the value of the Location option.
	 */
	public void setLocation(String location) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setLocation", "Property value", location);

		this.location = location;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getPort()
	 */
	public int getPort() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getPort", "Property value", String.valueOf(this.port));
			
		return this.port;
	}

	public void setPort(int port) {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setPort", "Property value", String.valueOf(port));

		this.port = port;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getConfigurationName()
	 */
	public String getConfigurationName() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationName", "Property value", this.configurationName);

		return this.configurationName;
	}

	/*
	 * @see DataSource#setConfigurationName(String)
	 */
	public void setConfigurationName(String configurationName) {
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setConfigurationName", "Property value", configurationName);

		this.configurationName = configurationName;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getConfigurationID()
	 */
	public String getConfigurationID() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationID", "Property value", this.configurationID);

		return this.configurationID;
	}

	/*
	 * @see DataSource#setConfigurationID(String)
	 */
	public void setConfigurationID(String configurationID) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setConfigurationID", "Property value", configurationID);

		this.configurationID = configurationID;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getServerInstanceName()
	 */
	public String getServerInstanceName() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerInstanceName", "Property value", this.serverInstanceName);

		return this.serverInstanceName;
	}

	/**
	 * Set the server instance name.
	 */
	public void setServerInstanceName(String serverInstanceName) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setServerInstanceName", "Property value", serverInstanceName);

		this.serverInstanceName = serverInstanceName;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getServerInstanceID()
	 */
	public String getServerInstanceID() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerInstanceID", "Property value", this.serverInstanceID);

		return this.serverInstanceID;
	}

	/*
	 * @see DataSource#setServerInstanceID(String)
	 */
	public void setServerInstanceID(String serverInstanceID) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setServerInstanceID", "Property value", serverInstanceID);

		this.serverInstanceID = serverInstanceID;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getProjectName()
	 */
	public String getProjectName() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName", "Property value", this.projectName);

		return this.projectName;
	}

	/*
	 * @see DataSource#setProjectName(String)
	 */
	public void setProjectName(String projectName) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setProjectName", "Property value", projectName);

		this.projectName = projectName;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getProjectID()
	 */
	public String getProjectID() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectID", "Property value", this.projectID);

		return this.projectID;
	}

	/*
	 * @see DataSource#setProjectID(String)
	 */
	public void setProjectID(String projectID) {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setProjectID", "Property value", projectID);

		this.projectID = projectID;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getAuthMode()
	 */
	public int getAuthMode() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getAuthMode", "Property value", String.valueOf(this.authMode));

		return this.authMode;
	}

	/*
	 * @see DataSource#setAuthMode(int)
	 */
	public void setAuthMode(int authMode) {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setAuthMode", "Property value", String.valueOf(authMode));

		this.authMode = authMode;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getLogin()
	 */
	public String getLogin() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getLogin", "Property value", this.login);

		return this.login;
	}

	/*
	 * @see DataSource#setLogin(String)
	 */
	public void setLogin(String login) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setLogin", "Property value", login);

		this.login = login;
		this.isModified = true;
	}

	/**
	 * Set the value of the Password option.
	 */
	public void setPasswd(String passwd) {
		
		// The password is left out of the log call, unlike the other setters; setMDPasswd and
		// setWHPasswd do the same.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setPasswd", "Property value");

		// Only createSession and changePassword read this password; setPropertiesToKey does not
		// write it or the login to the registry.
		this.password = passwd;
		this.isModified = true;
	}

	public String getMDLogin() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDLogin", "Property value", this.mdLogin);

		return this.mdLogin;
	}

	public void setMDLogin(String MDLogin) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDLogin", "Property value", MDLogin);

		this.mdLogin = MDLogin;
		this.isModified = true;
	}

	public void setMDPasswd(String MDPasswd) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDPasswd", "Property value");

		// Saved encrypted as MetadataPassword; a null or empty value removes that registry entry
		// on the next save.
		this.mdPassword = MDPasswd;
		this.isModified = true;
	}

	public String getWHLogin() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getWHLogin", "Property value", this.whLogin);

		return this.whLogin;
	}

	public void setWHLogin(String WHLogin) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setWHLogin", "Property value", WHLogin);

		this.whLogin = WHLogin;
		this.isModified = true;
	}

	public void setWHPasswd(String WHPasswd) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setWHPasswd", "Property value");

		// Held in memory and copied by createClone, but setPropertiesToKey writes neither the
		// warehouse login nor this password.
		this.whPassword = WHPasswd;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getApplicationType()
	 */
	public int getApplicationType() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getApplicationType", "Property value", String.valueOf(this.applicationType));

		return this.applicationType;
	}

	/*
	 * @see DataSource#setApplicationType(int)
	 */
	public void setApplicationType(int applicationType) {
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setApplicationType", "Property value", String.valueOf(applicationType));

		this.applicationType = applicationType;
		this.isModified = true;
	}

	/*
	 * @see DataSource#isHidden()
	 */
	public boolean isHidden() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "isHidden", "Property value", String.valueOf(this.hidden));

		return this.hidden;
	}

	/**
	 * Set the value of the Hidden? option.
	 */
	public void setHidden(boolean isHidden) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setHidden", "Property value", String.valueOf(isHidden));

		// save stores a fixed nonzero number for true and 0 for false; populate treats any nonzero
		// stored value as hidden.
		this.hidden = isHidden;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getFlags()
	 */
	public int getFlags() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getFlags", "Property value", String.valueOf(this.flags));

		return this.flags;
	}

	public void setFlags(int flags) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setFlags", "Property value", String.valueOf(flags));

		this.flags = flags;
		this.isModified = true;
	}

	public int getInternalProjectID() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getInternalProjectID", "Property value", String.valueOf(this.internalProjectID));

		return this.internalProjectID;
	}

	/**
	 * Set the value of the InternalProjectID option.
	 */
	public void setInternalProjectID(int internalProjectID) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setInternalProjectID", "Property value", String.valueOf(internalProjectID));

		// A negative value keeps InternalProjectID out of the registry on save; a value of 0 or
		// more is written only for types 4 and 3.
		this.internalProjectID = internalProjectID;
		this.isModified = true;
	}

	public int getDBType() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getDBType", "Property value", String.valueOf(this.dbType));

		return this.dbType;
	}

	public void setDBType(int dbType) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setDBType", "Property value", String.valueOf(dbType));

		// Saved and loaded only when mode is 2 or 5.
		this.dbType = dbType;
		this.isModified = true;
	}

	public int getTimeout() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getTimeout", "Property value", String.valueOf(this.timeout));

		return this.timeout;
	}

	public void setTimeout(int timeout) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setTimeout", "Property value", String.valueOf(timeout));

		// Saved and loaded only when mode is 3 or 4.
		this.timeout = timeout;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getSessionFlags()
	 */
	public int getSessionFlags() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getSessionFlags", "Property value", String.valueOf(this.sessionFlags));

		return this.sessionFlags;
	}

	/*
	 * @see DataSource#setSessionFlags(int)
	 */
	public void setSessionFlags(int sessionFlags) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setSessionFlags", "Property value", String.valueOf(sessionFlags));

		// Passed unchanged to sessions by createSession, while changePassword adds the 0x1000 bit;
		// it is not written to the registry.
		this.sessionFlags = sessionFlags;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getLocale()
	 */
	public Locale getLocale() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getLocale", "Property value", String.valueOf(this.locale));

		return this.locale;
	}

	/*
	 * @see DataSource#setLocale(Locale)
	 */
	public void setLocale(Locale locale) {
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setLocale", "Property value", String.valueOf(locale));

		// Converted to an LCID number by LocaleInfo on save and converted back from that number on
		// load.
		this.locale = locale;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getServerVersion()
	 */
	public int getServerVersion() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerVersion", "Property value", String.valueOf(this.serverVersion));

		return this.serverVersion;
	}

	/**
	 * Set the server version.
	 */
	public void setServerVersion(int version) {
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setServerVersion", "Property value", String.valueOf(version));

		// save always writes this as Version, so once an entry has been saved, later loads skip
		// the 0/-1 swap of cache settings.
		this.serverVersion = version;
		this.isModified = true;
	}

	/*
	 * @see DataSource#getKeyValue(String)
	 */
	public String getKeyValue(String key) {

		// Returns null for a key that was never set, because HashMap.get finds no entry.
		String ret = (String) this.keyValueList.get(key);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getKeyValue", "Property value", ret);

		return (ret);
	}

	/*
	 * @see DataSource#setKeyValue(String, String)
	 */
	public void setKeyValue(String key, String value) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setKeyValue", "Property value", new Object[] { key, value });

		// Replaces any earlier value, so each key occurs once. populate later splits the saved
		// string on ';' and each entry at its first '='.
		if (this.keyValueList.containsKey(key))
			this.keyValueList.remove(key);
		this.keyValueList.put(key, value);
		this.isModified = true;
	}

	/*
	 * @see DataSource#removeKeyValue(String)
	 */
	public void removeKeyValue(String key) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "removeKeyValue", "Property value", key);
		
		// Marks the object dirty even when the key was not present.
		if (this.keyValueList.containsKey(key))
			this.keyValueList.remove(key);
		this.isModified = true;
	}

	/*
	 * @see DataSource#clearKeyValues()
	 */
	public void clearKeyValues() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "clearKeyValues", "Property value");

		this.keyValueList.clear();
		this.isModified = true;
	}

	/*
	 * @see DataSource#getKeyValueNames()
	 */
	public String[] getKeyValueNames() {
		
		final String METHODNAME = "getKeyValueNames";
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY");

		String[] ret = null;

		try {
			// Keys come out in HashMap iteration order, which is unspecified; an empty map gives a
			// zero-length array.
			Object[] t = this.keyValueList.keySet().toArray();
			ret = new String[t.length];
			for (int i=0;i<t.length;i++)
				ret[i] = (String) t[i];
			return ret;
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", ret);
		}
	}

	/*
	 * @see DataSource#getCacheSetting(int)
	 */
	public String getCacheSetting(int i) {
		
		final String METHODNAME = "getCacheSetting";
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY", String.valueOf(i));

		String ret = null;

		try {
			// No range check: i outside 0 to 32 throws ArrayIndexOutOfBoundsException, and slot 0
			// returns null.
			ret = this.cacheSettingList[i];
			return (ret);
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", ret);
		}
	}

	/*
	 * @see DataSource#setCacheSetting(int, String)
	 */
	public void setCacheSetting(int i, String value) {
		
		final String METHODNAME = "setCacheSetting";
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY", new Object[] { String.valueOf(i), value });

		try {
			// A numeric setting must hold text that Long.parseLong accepts, or the next save
			// throws NumberFormatException for that slot.
			this.cacheSettingList[i] = value;
			this.isModified = true;
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN");
		}
	}

	/*
	 * @see DataSource#getAvailableAuthModes()
	 */
	public int getAvailableAuthModes() {
		
		final String METHODNAME = "getAvailableAuthModes";
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY");

		int ret = 0;

		try {

			// result is a bit mask of authentication modes
			switch (this.connectionType) {
			// The result is a bit mask. Worked values: type 2 gives 4; type 3 gives 146 | 1 | 8 |
			// 32 = 187; type 1 gives 4 | 1 | 8 | 32 = 45; any other type gives 1 | 8 | 32 = 41.
			// The 187 for type 3 holds every mode populate accepts except 4.
			case 2:
				ret = 4;
				break;
			case 3:
				ret = 146;
				ret |= 1 | 8 | 0x20;
				break;
			case 1:
				ret = 4;
				ret |= 1 | 8 | 0x20;
				break;
			default:
				ret |= 1 | 8 | 0x20;
				break;
			}

			return (ret);
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", String.valueOf(ret));
		}
	}

	/**
	 * Indicate whether this object has had properties modified
	 */
	void setModified(boolean modified) {
		
		// Lets same-package code set or clear the dirty flag directly, and that flag decides
		// whether save writes anything.
		this.isModified = modified;
	}

	/**
	 * If any properties have been modified, then save out the modified
	 * information
	 */
	public void save() throws WebObjectsAdminException {
		
		final String METHODNAME = "save"; 
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY");
		
		try {

			// While no change is recorded, the registry is not even opened; the finally block
			// still logs RETURN.
			if (!this.isModified)
				return;

			RegistrySource registrySource = RegistrySource.getInstance();
			// Each data source is stored as a subkey named after it under this path, opened if it
			// exists and created otherwise, so repeated saves update the same subkey.
			RegistryKey rootKey = registrySource.openKeyFromRoot(3,
					"SOFTWARE\\RalreRix\\Data Sources", true);

			RegistryKey dsKey = null;

			if (rootKey.hasSubKey(this.name)) {
				dsKey = rootKey.openSubKey(this.name);
			} else
				dsKey = rootKey.createSubKey(this.name);

			setPropertiesToKey(dsKey);
			// Values are written to the key first and then persisted by registrySource.save; a
			// RegistryException at any step is rethrown as WebObjectsAdminException.
			registrySource.save();

			registrySource.releaseSource();

		} catch (RegistryException e) {
			
			throw new WebObjectsAdminException(e);
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN");
		}
	}

	/**
	 * Writes the persisted fields into the key's values. The metadata login and password are
	 * removed when empty, so earlier entries do not stay behind after they are cleared.
	 */
	private void setPropertiesToKey(RegistryKey key) throws WebObjectsAdminException {
		
		try {
			RegistryValues values = key.getValues();

			values.add("Mode", this.mode);
			values.add("Type", this.type);
			
			if (this.location != null)
				values.add("Location", this.location);
			else
				values.add("Location", "");
			
			if (this.mdLogin != null && this.mdLogin.length() > 0)
				values.add("MetadataLogin", this.mdLogin);
			else {
				if (values.contains("MetadataLogin")==true)
					values.remove("MetadataLogin");
			}
			
			if (this.mdPassword != null && this.mdPassword.length() > 0)
				values.add("MetadataPassword", DSSXMLClassFactory.getEncryptorInstance().Encrypt(ekey, this.mdPassword));
			else
				if (values.contains("MetadataPassword")==true)
					values.remove("MetadataPassword");
			
			if (this.configurationName != null)
				values.add("ConfigurationName", this.configurationName);
			else
				values.add("ConfigurationName", "");
			
			values.add("AuthMode", this.authMode);
			
			values.add("ApplicationType", this.applicationType);
			
			values.add("Hidden", (this.hidden) ? 268435455 : 0);
			
			values.add("Flags", this.flags);

			// Project name and internal project ID are stored only for types 4 and 3, the same
			// condition populate uses to read them.
			if (this.type == 4 || this.type == 3) {

				if (this.projectName != null)
					values.add("ProjectName", this.projectName);
				else
					values.add("ProjectName", "");
				
				if (this.internalProjectID >= 0)
					values.add("InternalProjectID", this.internalProjectID);
			}
			
			// The Java locale is stored as a number, which populate turns back into a Locale
			// through LocaleInfo.getInstance.
			values.add("Locale", LocaleInfo.convertJavaLocaleToLCID(this.locale));
			
			values.add("Version", this.serverVersion);
			
			// Example: a map holding a→"1" and b→"" packs to "a=1;b=;" (pair order follows the
			// map), and an empty map is stored as an empty string.
			StringBuffer buf = new StringBuffer();
			Iterator iter = this.keyValueList.keySet().iterator();

			// each entry is terminated by ';', as populate expects
			while (iter.hasNext()) {
				String t = (String) iter.next();
				buf.append(t + "=" + this.keyValueList.get(t));
				buf.append(";");
			}
			
			String kvs = buf.toString();
			if (kvs != null && kvs.length() > 0)
				values.add("KeyValues", kvs);
			else
				values.add("KeyValues", "");

			// Numeric settings are parsed to long before writing; text settings store null as
			// empty text.
			for (int i = 1; i < 33; ++i) {
				
				if (isCacheSettingLong(i)==true)
					values.add(getCacheSettingName(i), Long.parseLong(this.cacheSettingList[i]));
				else {
					if (this.cacheSettingList[i]==null)
						values.add(getCacheSettingName(i), "");
					else
						values.add(getCacheSettingName(i), this.cacheSettingList[i]);
				}
			}
			
			// Port is written for every mode, but the mode decides which of the remaining values
			// follow.
			values.add("Port", this.port); // Port Number
			// Mode 2 or 5 adds DBType, plus ServerInstanceName when type is 2 and the name is
			// non-empty; mode 3 or 4 adds Timeout; any other mode adds neither.
			switch (this.mode) {
			case 2:
			case 5:
				
				values.add("DBType", this.dbType);
				
				if( this.type == 2 && this.serverInstanceName != null && this.serverInstanceName.length() != 0 )
					values.add("ServerInstanceName", this.serverInstanceName );
				
				break;

			case 3:
			case 4:
				
				values.add("Timeout", this.timeout);
				
				break;
			}

		} catch (RegistryException e) {
			
			throw new WebObjectsAdminException(e);
		}
	}

	/**
	 * Builds a copy under a new name with the same connection type, so mode and type are
	 * re-derived by the constructor. The constructor marks the copy modified, so its next save
	 * writes it.
	 */
	DataSourceImpl createClone(String name) {
		
		DataSourceImpl clone = new DataSourceImpl(name, this.connectionType, true);
		clone.mdVersion = this.mdVersion;
		clone.location = this.location;
		clone.port = this.port;
		clone.configurationName = this.configurationName;
		clone.configurationID = this.configurationID;
		clone.serverInstanceName = this.serverInstanceName;
		clone.serverInstanceID = this.serverInstanceID;
		clone.projectName = this.projectName;
		clone.projectID = this.projectID;
		clone.authMode = this.authMode;
		clone.login = this.login;
		clone.password = this.password;
		clone.mdLogin = this.mdLogin;
		clone.mdPassword = this.mdPassword;
		clone.whLogin = this.whLogin;
		clone.whPassword = this.whPassword;
		clone.applicationType = this.applicationType;
		clone.hidden = this.hidden;
		clone.flags = this.flags;
		clone.dbType = this.dbType;
		clone.timeout = this.timeout;
		clone.sessionFlags = this.sessionFlags;
		clone.locale = this.locale;
		clone.serverVersion = this.serverVersion;
		clone.internalProjectID = this.internalProjectID;

		// Slot 0 is unused, so copying starts at 1; the String elements are shared, which is
		// harmless because Strings cannot change.
		for (int i = 1; i < 33; i++) {
			clone.cacheSettingList[i] = this.cacheSettingList[i];
		}
		
		// The map is cloned so that later pair edits on either object do not affect the other.
		clone.keyValueList = (HashMap)this.keyValueList.clone();
		
		return clone;
	}

	/**
	 * Opens the key at path ds under root 3 and loads it through populate(RegistryKey); a
	 * RegistryException from opening or reading is rethrown as WebObjectsAdminException.
	 */
	void populate(String ds) throws WebObjectsAdminException {
		
		try {

			RegistrySource regSrc = RegistrySource.getInstance();
			RegistryKey key = regSrc.openKeyFromRoot(3, ds);
			populate(key);
			regSrc.releaseSource();

		} catch (RegistryException e) {
			
			throw new WebObjectsAdminException(e);
		}
	}

	
	/**
	 * Overwrites only fields whose registry values exist, so missing values keep the defaults from
	 * init or earlier settings. Fields are assigned directly rather than through setters, so
	 * loading does not raise isModified.
	 */
	void populate(RegistryKey key) throws WebObjectsAdminException {
		
		try {

			RegistryValues values = key.getValues();
			// mdVersion is recomputed here from type: 4 for type 4 and 6 otherwise, replacing any
			// earlier setMDVersion.
			if (this.type == 4)
				this.mdVersion = 4;
			else
				this.mdVersion = 6;

			if (values.contains("Location"))
				this.location = values.getItemByName("Location").getValue();

			if (values.contains("ConfigurationName")){

				this.configurationName = values.getItemByName("ConfigurationName").getValue();
			}

			if (values.contains("AuthMode")) {
				int temp = (int) values.getItemByName("AuthMode").getLongValue();
				
				// accept only known authentication modes
				if (temp == 1 || temp == 2 || temp == 128
						|| temp == 4 || temp == 8 ||
					temp == 16 || temp == 32)
					this.authMode = temp;
			}
			
			if (values.contains("ApplicationType"))
				this.applicationType = (int) values.getItemByName("ApplicationType").getLongValue();

			if (values.contains("Hidden")) {
				// Any nonzero stored number counts as hidden.
				if ((int) values.getItemByName("Hidden").getLongValue() == 0)
					this.hidden = false;
				else
					this.hidden = true;
			}
			
			if (values.contains("Flags"))
				this.flags = (int) values.getItemByName("Flags").getLongValue();

			if (this.type == 4 || this.type == 3) {
				if (values.contains("ProjectName"))
					this.projectName = values.getItemByName("ProjectName").getValue();
				if (values.contains("InternalProjectID"))
					this.internalProjectID = (int)values.getItemByName("InternalProjectID").getLongValue();
			}

			if (values.contains("Locale")) {
				this.locale = LocaleInfo.getInstance((int) values.getItemByName("Locale").getLongValue()).getLocale();
			}

			// Existing pairs are cleared first, so the stored string replaces rather than merges.
			// Example: "a=1;b;c=;d" yields a→"1", b→"" and c→""; the trailing "d" has no ';' and
			// is dropped.
			if (values.contains("KeyValues")) {
				String v = values.getItemByName("KeyValues").getValue();
				int i = v.indexOf(';');
				boolean oldModified = this.isModified;

				this.keyValueList.clear();

				while (i != -1) {

					String t = v.substring(0, i);
					String name = "", value = "";

					int j = t.indexOf('=');
					if (j == -1)
						name = t;
					else {
						name = t.substring(0, j);
						// An '=' at the end of the entry leaves the value as empty text instead of
						// calling substring past the end.
						if (j != t.length() - 1)
							value = t.substring(j + 1);
					}

					this.keyValueList.put(name, value);

					v = v.substring(i + 1);
					i = v.indexOf(';');
				}

				// Restores the dirty flag to its value from before parsing, so loading the pairs
				// does not change it.
				this.isModified = oldModified;
			}

			// Cache values are taken as stored text; numeric ones are parsed back to long only on
			// save.
			for (int i = 1; i < 33; ++i) {

				if (values.contains(getCacheSettingName(i)))
					this.cacheSettingList[i] = values.getItemByName(getCacheSettingName(i)).getValue();
			}

			if (values.contains("Version")==true)
				this.serverVersion = (int)values.getItemByName("Version").getLongValue();
			else {
				
				// without a stored version, 0 and -1 are swapped in the numeric cache settings
				for (int i = 1; i < 33; ++i) {
					// Example: a stored "0" becomes "-1" and "-1" becomes "0"; other numbers, the
					// path settings and setting 21 are left as read.
					if (this.isCacheSettingLong(i) && i != 21) {
						if ("0".equals(this.cacheSettingList[i]))
							this.cacheSettingList[i] = "-1";
						else if ("-1".equals(this.cacheSettingList[i]))
							this.cacheSettingList[i] = "0";
					}
				}
				// Setting the version here means the next save writes Version, so later loads of
				// the same entry do not swap the values again.
				this.serverVersion = 70001;
			}

			if (values.contains("Port"))
				this.port = (int)values.getItemByName("Port").getLongValue();

			// Mirrors the mode switch in setPropertiesToKey: modes 2 and 5 read the database
			// values and the metadata credentials, and modes 3 and 4 read Timeout.
			switch (this.mode) {
			case 2:
			case 5:
				
				if (values.contains("DBType"))
					this.dbType = (int) values.getItemByName("DBType").getLongValue();

				if (values.contains("ServerInstanceName"))
					this.serverInstanceName = values.getItemByName("ServerInstanceName").getValue();

				// The metadata password is read only when type is not 4. MetadataPassword is
				// decrypted with ekey, while MetadataPasswd is taken as plain text; if both exist,
				// MetadataPassword wins.
				if (this.type != 4) {

					if (values.contains("MetadataPassword")) {
						this.mdPassword = values.getItemByName("MetadataPassword").getValue();
						this.mdPassword = DSSXMLClassFactory.getEncryptorInstance().Decrypt(ekey, this.mdPassword);
					} else if (values.contains("MetadataPasswd")) {
						this.mdPassword = values.getItemByName("MetadataPasswd").getValue();
					}
				}

				if (values.contains("MetadataLogin")) {
					this.mdLogin = values.getItemByName("MetadataLogin").getValue();
					if (this.mdVersion == 6 && this.mdLogin != null && this.mdLogin.length() > 0) {
						
						// Example with login "u": location "srv;" becomes "srv;UID=u", "srv"
						// becomes "srv;UID=u", and an empty location becomes ";UID=u". This
						// happens only when mdVersion is 6, that is, when type is not 4.
						if (this.location != null && this.location.length() > 0 && this.location.endsWith(";"))	{
							this.location = this.location + "UID=" + this.mdLogin;
						}else 
							this.location = this.location + ";UID=" + this.mdLogin;
					}
				}

				break;

			case 3:
			case 4:
				
				if (values.contains("Timeout"))
					this.timeout = (int) values.getItemByName("Timeout").getLongValue();

				break;
			}

		} catch (RegistryException e) {
			
			throw new WebObjectsAdminException(e);
		}
	}

	public String getClientID() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getClientID", "Property value", this.clientID);

		// Passed to sessions by createSession and changePassword, but not written to the registry.
		return this.clientID;
	}

	public void setClientID(String clientID) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setClientID", "Property value", clientID);

		this.clientID = clientID;
	}

	/**
	 * Builds a session the same way createSession does, but adds the 0x1000 bit to the session
	 * flags and makes no separate logon call, then asks the session to change the password. The
	 * stored password is replaced only after session.changePassword returns; if it throws, the old
	 * password stays. Neither password is written to the registry by save.
	 */
	public void changePassword(String newPasswd) throws WebObjectsException {
		
		final String METHODNAME = "changePassword";
		
		WebIServerSession session = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY");

		// As in createSession, only connection type 3 proceeds.
		if (this.connectionType != 3){
			throw new UnsupportedOperationException("Can only create a session using a 3T data source");
		}
		
		try {

			session = WebObjectsFactory.getInstance().getIServerSession();
			if (this.applicationType != 0)
				session.setApplicationType(this.applicationType);
			session.setAuthMode(this.authMode);
			session.setClientID(this.clientID );
			session.setProjectName(this.projectName);
			session.setServerName(this.location);
			session.setServerPort(this.port);
			session.setSessionFlags(this.sessionFlags | 0x1000);
			session.setLogin(this.login);
			session.setPassword(this.password);
			session.setLocale(this.locale);
			session.changePassword(newPasswd);
			this.password = newPasswd;

		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN");
		}
	}
	
}
