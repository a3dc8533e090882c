package com.ralrerix.web.objects.admin;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Locale;

/**
 * A DataSource object represents the settings for an entry in a
 * datasource that a user is allowed to choose from.
 */

public interface DataSource {

	/**
	 * Returns the name of this datasource.
	 * @return the name of this datasource
	 */
	public String getName();

	/**
	 * Returns the connection type of this datasource.
	 * @return the connection type
	 */
	public int getConnectionType();

	/**
	 *<p>
	 * Saves this datasource.  The datasource name must be unique, as determined
	 * by <code>getName()</code>.  Throws exception if a duplicate is detected.
	 *</p><p>
	 * A datasource must have its name, connection type and type specific settings
	 * (location, configuration, instance, project, etc.) set before
	 * calling this method.  In addition, if the datasource allows for immediate login
	 * (i.e. it has immediate login checkbox enabled), then the default login, password,
	 * and login mode must be set.
	 *</p><p>
	 * Once successfully called on an unsaved datasource, the filesystem linkage
	 * is established, and future changes made to this datasource's properties are
	 * not written to disk or to the database until this method is called again.
	 *</p><p>
	 * Upon successful completion of this command that alters the
	 * configuration of this datasource, the configuration ID is
	 * regenerated and diseminated to all references (users, webtasks, etc.)
	 * </p>
	 */
	public void save() throws WebObjectsAdminException;

	/**
	 * Returns a new session for this datasource, with the default login, password,
	 * and locale.
	 */
	public WebIServerSession createSession() throws WebObjectsException;

	/**
	 * Returns MD version of database for dbtype=info
	 * @return the MD version
	 */
	public int getMDVersion();

	/**
	 * Sets the MD version of database for dbtype=info.
	 */
	public void setMDVersion(int MDVersion);

	/**
	 * Returns either the ODBC DSN name for RDBMS Samples or the Data Source
	 * Name (DSN) for Data Mart Connections, or the Analytical Engine Database
	 * Connection Data Source Name (DSN)
	 * @return the DSN (Data Source Name)
	 */
	public String getLocation();

	/**
	 * Sets the ODBC DSN name for RDBMS Samples or the Data Source
	 * Name (DSN) for Data Mart Connections, or the Analytical Engine Database
	 * Connection Data Source Name (DSN)
	 */
	public void setLocation(String location);


	/**
	 * Returns the port for this connection
	 * @return the port
	 */
	public int getPort();
	/**
	 * Sets the port for this connection
	 */
	public void setPort(int port);




	/**
	 * Returns the configuration name of this datasource.
	 * @return the config name
	 */
	public String getConfigurationName();

	/**
	 * Sets the configuration for this datasource given its name.
	 */
	public void setConfigurationName(String name);

	/**
	 * Returns the configuration guid for this object.
	 * @return the configuration guid
	 */
	public String getConfigurationID();

	/**
	 * Sets the configuration for this datasource given its guid.
	 */
	public void setConfigurationID(String guid);

	/**
	 * Returns the server instance object name of this datasource.
	 * @return the iServerInstance name
	 */
	public String getServerInstanceName();

	/**
	 * Sets the iServerInstance for this datasource given its object name.
	 */
	public void setServerInstanceName(String name);

	/**
	 * Returns the server instance object GUID of this object.
	 * @return the iServerInstance GUID
	 */
	public String getServerInstanceID();

	/**
	 * Sets the iServerInstance for this datasource given its object GUID.
	 */
	public void setServerInstanceID(String GUID);

	/**
	 * Returns the project name of this datasource.
	 * @return the project name
	 */
	public String getProjectName();

	/**
	 * Sets the project for this datasource given its name.
	 */
	public void setProjectName(String name);

	/**
	 * For analytics engine:
	 * Returns the project id of this datasource.
	 * @return the project id
	 */
	public String getProjectID();

	/**
	 * Sets the project for this datasource given its id.
	 */
	public void setProjectID(String id);






	/**
	 * Returns the default authentication mode of this datasource.
	 * @return the authentication mode
	 * @see com.ralrerix.web.beans.AuthenticationMode
	 */
	public int getAuthMode();

	/**
	 * Sets the default authentication mode for this datasource.
	 * @see com.ralrerix.web.beans.AuthenticationMode
	 */
	public void setAuthMode(int authMode);

	/**
	 * Returns the default login for the datasource.
	 * An empty or null login is considered to be no login(Guest).
	 */

	public String getLogin();

	/**
	 * Sets the default login for the datasource.
	 */
	public void setLogin(String login);

	/**
	 * Sets the default password for the datasource.
	 */
	public void setPasswd(String password);



	/**
	 * Returns the metadata login for this object.
	 * @return the MD login
	 */
	public String getMDLogin();

	/**
	 * Sets the metadata login for this datasource.
	 */
	public void setMDLogin(String login);

	/**
	 * Sets the metadata password for this datasource.
	 */
	public void setMDPasswd(String password);


	/**
	 * Returns the warehouse login for this object.
	 * @return the warehouse login
	 */
	public String getWHLogin();

	/**
	 * Sets the warehouse login for this datasource.
	 */
	public void setWHLogin(String login);

	/**
	 * Sets the warehouse password for this datasource.
	 */
	public void setWHPasswd(String password);

	/**
	 * Returns 1 if this datasource is a default hideable datasource (i.e. Abandon)
	 * @return the application type
	 */
	public int getApplicationType() ;

	/**
	 * Sets the application type.
	 */
	public void setApplicationType(int val) ;

	/**
	 * Returns true if this datasource is hidden from users.
	 * @return whether this datasource is hidden
	 */
	public  boolean isHidden();

	/**
	 * Hides (true) or unhides (false) this datasource from users.
	 */
	public void setHidden(boolean hide);



	/**
	 * Returns the additional datasource connection flags
	 * @return the flags
	 */
	public int getFlags();

	/**
	 * Sets the additional datasource connection flags
	 */
	public void setFlags(int f);



	/**
	 * WIN	Data Source ID
	 * WIN	Project ID
	 * Returns 0 if projectID and datasourceid is not specified
	 * during registration into the infodirectory.
	 * @return the ProjectID
	 */
	public int getInternalProjectID();

	/**
	 * WIN ONLY*******
	 * Sets the Data Source ID and Project ID
	 */
	public void setInternalProjectID(int inval);

	/**
	 * NOTE: this only has meaning if getApplicationType() == APPTYPE_INFODIRECTORY or DBTYPE_APP.
	 * Returns -1 (DBTYPE_INVALID) if the database type is invalid or not yet specified.
	 * @return the DB type
	 * @see com.ralrerix.web.beans.DBType
	 */
	public int getDBType();

	/**
	 * Sets the database type for this datasource.
	 * (normally only done for ABANDON indicating choice of warehouse database).
	 * @see com.ralrerix.web.beans.DBType
	 */
	public void setDBType(int dbType);



	/**
	 * Returns a single cache setting
	 * @return the setting
	 */
	public String getCacheSetting(int cacheNameID);

	/**
	 * Sets a cache setting
	 */
	public void setCacheSetting(int cacheNameID, String settingVal);


	/**
	 * Returns the SQL generation engine timeout.
	 * @return the timeout
	 */
	public int getTimeout();

	/**
	 * Sets the SQL generation engine timeout.
	 */
	public void setTimeout(int timeout);


	/**
	 * Returns the session pool flags
	 * @return the flags
	 */
	public int getSessionFlags();

	/**
	 * Sets the session pool flags
	 */
	public void setSessionFlags(int flags);



	/**
	 * Returns the default locale for new sessions created to this datasource.
	 * @return the locale
	 */
	public Locale getLocale();

	/**
	 * Sets the default locale for new sessions created to this datasource.
	 */
	public void setLocale(Locale locale);

	/**
	 * Returns the datasource version.
	 * @return the version
	 */
	public int getServerVersion();

	/**
	 * Sets the datasource version.
	 */
	public void setServerVersion(int version);

	/**
	 * Returns the String value for a name from the key/pair value datasource object.
	 * @return the value, or null if the name does not exist.
	 */
	public String getKeyValue(String name);

	/**
	 * Stores a named String value into the key/pair value datasource object.
	 * Important: must call save() function of the datasource to write this out to the filesystem.
	 */
	public void setKeyValue(String name, String value);

	/**
	 * Removes a given element from the key/value list.  Calling save() will
	 * write this change to the filesystem.
	 */
	public void removeKeyValue(String name);

	/**
	 * Removes all elements from the key/value list.  Calling save() will
	 * write this change to the filesystem.
	 */
	public void clearKeyValues();

	/**
	 * Returns an array of keys from the key/value list.
	 */
	public String[] getKeyValueNames();

	/**
	 * Returns a bitmask of the available authentication modes for this datasource.
	 * This is true only for analytical engine (TYPEAPP) datasources with themselves
	 * as the authentication server.
	 * @return the available auth modes
	 * @see com.ralrerix.web.beans.AuthenticationMode
	 */
	public int getAvailableAuthModes();

	/**
	 * Returns the client id of the web application using this datasource
	 * @return the id
	 */
	public String getClientID();

	/**
	 * Sets the client id of the web application using this datasource
	 */
	public void setClientID(String id);

	/**
	 * Use the IServerSession to change passwords.
	 * @param newPasswd  The new password that you desire to set for this user.
	 *
	 * @throws WebObjectsException
	 */
	public void changePassword(String newPasswd) throws WebObjectsException;
}
