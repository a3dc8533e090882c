package com.ralrerix.web.objects;

import com.ralrerix.web.objects.localization.RegionalOptions;
import com.ralrerix.webapi.ServerInfo;

import org.ietf.jgss.GSSCredential;

/**
 * The <code>WebIServerSession</code> interface represents an I-Server session.
 * 
 * @see RegionalOptions
 */

public interface WebIServerSession extends WebSessionInfo, RegionalOptions, ServerInfo {
	/**
	 * Gets the server name.
	 * @return The server name.
	 */
	public String getServerName();

	/**
	 * Sets the server name.
	 * @param serverName The server name.
	 */
	public void setServerName(String serverName);

	/**
	 * Gets the server port.
	 * @return The server port.
	 */
	public int getServerPort();

	/**
	 * Sets the server port.
	 * @param serverPort The server port.
	 */
	public void setServerPort(int serverPort);

	/**
	 * Gets the project name.
	 * @return The project name.
	 */
	public String getProjectName();

	/**
	 * Gets the project ID.
	 * @return The project ID.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public String getProjectID() throws WebObjectsException, IllegalArgumentException;

	/**
	 * Sets the project name.
	 * @param projectName The project name.
	 */
	public void setProjectName(String projectName);

	/**
	 * Sets the project ID.
	 * @param projectID The project ID.
	 */
	public void setProjectID(String projectID);

	/**
	 * Gets the authentication mode.
	 * @return The authentication mode.
	 */
	public int getAuthMode();

	/**
	 * Sets the authentication mode.
	 * @param authMode The authentication mode.
	 */
	public void setAuthMode(int authMode);

	/**
	 * Gets the client ID.
	 * @return The client ID.
	 */
	public String getClientID();

	/**
	 * Sets the client ID.
	 * @param clientID The client ID.
	 */
	public void setClientID(String clientID);

	/**
	 * Gets the regular working set size.
	 * @return The regular working set size.
	 */
	public int getRegularWorkingSetSize();

	/**
	 * Sets the regular working set size.
	 * @param size The regular working set size.
	 */
	public void setRegularWorkingSetSize(int size);

	/**
	 * Gets the search working set size.
	 * @return The search working set size.
	 */
	public int getSearchWorkingSetSize();

	/**
	 * Sets the search working set size.
	 * @param size The search working set size.
	 */
	public void setSearchWorkingSetSize(int size);

	/**
	 * Gets the session flags.
	 * @return The session flags.
	 */
	public int getSessionFlags();

	/**
	 * Sets the session flags.
	 * @param flags The session flags.
	 */
	public void setSessionFlags(int flags);

	/**
	 * The web version.
	 * @return The web version.
	 */
	public String getWebVersion();

	/**
	 * The version of I-Server.
	 * @return The version of I-Server.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public String getServerVersion() throws WebObjectsException;

	/**
	 * Create a copy of this session.
	 * @return A copy of the session.
	 */
	public WebIServerSession createCopy();

	/**
	 * Return a simple list of the licenses the current user is out of compliance with.
	 * @param aModuleID The module IDs to check.
	 * @return A <tt>SimpleList</tt> of the out of compliance licenses.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public SimpleList getOutOfComplianceLicenses(int[] aModuleID) throws WebObjectsException;

	/**
	 * Gets the application type.
	 * @return The application type.
	 */
	public int getApplicationType();

	/**
	 * Sets the application type.
	 * @param newValue The new application type.
	 */
	public void setApplicationType(int newValue);

	/**
	 * Get a key which identifies this session.
	 * @return The key for this session.
	 */
	public String getKey();

	/**
	 * Populates the session object with an existing session.
	 * @param session an existing session.
	 */
	public void populate(WebIServerSession session);

	/**
	 * Gets a value indicating whether or not a user is an MD user.
	 * @return true/false.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public boolean isMDUser() throws WebObjectsException;

	/**
	 * Set custom token which is needed to do custom authentication.
	 * @param token The custom token.
	 */
	public void setToken(Object token);

	/**
	 * Clear the custom token set by setToken.
	 */
	public void clearToken();

	/**
	 * Gets the partial url.
	 * @return The partial url.
	 */
	public String getPartialURL();

	/**
	 * Sets the partial url.
	 * @param partialURL The partial url.
	 */
	public void setPartialURL(String partialURL);

	/**
	 * Gets the LDAP distinguished name.
	 * @return LDAP distinguished name.
	 */
	public String getLDAPDistinguishedName();

	/**
	 * Sets the LDAP distinguished name.
	 * @param distinguishedName The distinguished name to set.
	 */
	public void setLDAPDistinguishedName(String distinguishedName);

	/**
	 * Gets the trust token string.
	 * @return The trust token string.
	 */
	public String getTrustToken();

	/**
	 * Sets the trust token string.
	 * @param trustToken The trust token to set.
	 */
	public void setTrustToken(String trustToken);

	/**
	 * Generates a new trust token string.
	 * @param userName The string containing user name.
	 * @return The trust token string.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public String generateNewTrustToken(String userName) throws WebObjectsException;

	/**
	 * Deletes the user trust token.
	 * @param trustToken The trust token string.
	 * @param userName The string containing user name.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public void deleteTrustToken(String trustToken, String userName) throws WebObjectsException;

	/**
	 * Attempt to only resolve the locale IDs reported by I-Server.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public void resolveLocalesOnly() throws WebObjectsException;

	/**
	 * Refresh language and locale settings in this session from I-Server.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public void updateSessionParameters() throws WebObjectsException;

	/**
	 * Checks the current user privileges.
	 * @param aPrivilegeID The privilege ID that need to be check.
	 * @return true if the current user has the privilege.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public boolean checkUserPrivilege(int aPrivilegeID) throws WebObjectsException;

	/**
	 * Return the gssCredential.
	 * @return The GSSCredential.
	 */
	public GSSCredential getGSSCredential();

	/**
	 * Set the gssCredential.
	 * @param gssCredential GSSCredential to encapsulate GSS-API credential.
	 */
	public void setGSSCredential(GSSCredential gssCredential);

	/**
	 * Specifies the session GUID that will be used to link Web and Intelligence Server sessions.
	 * @param sessionKey GUID of the I-Server session.
	 */
	public void setSessionKey(String sessionKey);

	/**
	 * Get the session GUID that will be used to link Web and Intelligence Server sessions.
	 * @return The session GUID.
	 */
	public String getSessionKey();

	/**
	 * Set the extended params that should be added when creating new session.
	 * @param extParams the extended params.
	 */
	public void setExtraParams(String extParams);

	/**
	 * Get the extended params.
	 * @return the extended params.
	 */
	public String getExtraParams();

	/**
	 * Get Message ID.
	 * @return The message id.
	 */
	public String getMessageID();
}
