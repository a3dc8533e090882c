/*
 * Declares the contract for a session against a server project, joining session info, regional
 * options and server info with server and port, project, authentication, working-set, token,
 * credential and locale settings. In this document, the session list creates, serializes and
 * restores these sessions, and the proxy factory wraps one so a different user or user entity can
 * stand in. The list and the cache key both depend on getKey, getProjectName, getProjectID and the
 * session ID, as noted on those members.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.localization.LocaleResolvePolicy;
import com.ralrerix.web.objects.localization.RegionalOptions;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.webapi.ServerInfo;

import java.util.Optional;

import org.ietf.jgss.GSSCredential;

public interface WebIServerSession extends WebSessionInfo, RegionalOptions, ServerInfo {

	public String getServerName();

	public void setServerName(String s);

	public int getServerPort();

	public void setServerPort(int i);

	/**
	 * The list's getByProject compares this value with equals against the requested name, so a
	 * session whose project name is null never matches.
	 */
	public String getProjectName();

	/**
	 * The proxy cache key appends this ID when it is not empty. The list's server-project filter
	 * swallows the declared WebObjectsException and still applies its project-name check.
	 */
	public String getProjectID() throws WebObjectsException,
			IllegalArgumentException;

	public void setProjectName(String s);

	public void setProjectID(String s);

	public int getAuthMode();

	public void setAuthMode(int i);

	public String getClientID();

	public void setClientID(String s);

	public String getClientVersion();

	public void setClientVersion(String s);

	public int getRegularWorkingSetSize();

	public void setRegularWorkingSetSize(int i);

	public int getSearchWorkingSetSize();

	public void setSearchWorkingSetSize(int i);

	public int getSessionFlags();

	public void setSessionFlags(int i);

	public String getWebVersion();

	public String getServerVersion() throws WebObjectsException;

	/**
	 * The user-entity proxy builds its copy as a new proxy over the same underlying session, user
	 * entity and project ID; the session itself is not duplicated.
	 */
	public WebIServerSession createCopy();

	public SimpleList getOutOfComplianceLicenses(int out[])
			throws WebObjectsException;

	public int getApplicationType();

	public void setApplicationType(int i);

	/**
	 * The list matches this key exactly in getByKey. On restore it passes the key to
	 * Integer.parseInt, so a key that is not a decimal integer makes restoreState throw
	 * NumberFormatException.
	 */
	public String getKey();

	/**
	 * Takes another session as its argument; the list's copying path uses copySession on the
	 * implementation instead of this method.
	 */
	public void populate(WebIServerSession websession);

	public boolean isMDUser() throws WebObjectsException;

	public void setToken(Object obj);

	public void clearToken();

	public String getPartialURL();

	public void setPartialURL(String s);

	public String getLDAPDistinguishedName();

	public void setLDAPDistinguishedName(String s);

	public String getTrustToken();

	public void setTrustToken(String s);

	public String generateNewTrustToken(String s)
			throws WebObjectsException;

	public void deleteTrustToken(String s, String s1)
			throws WebObjectsException;

	public void deleteTrustToken(String s, String s1, boolean flag)
			throws WebObjectsException;

	public void resolveLocalesOnly() throws WebObjectsException;

	public void resolveLocalesOnly(WebUserEntity webuserentity)
			throws WebObjectsException;

	public void updateSessionParameters() throws WebObjectsException;

	public boolean checkUserPrivilege(int i) throws WebObjectsException;

	public GSSCredential getGSSCredential();

	public void setGSSCredential(GSSCredential gsscredential);

	public void setSessionKey(String s);

	public String getSessionKey();

	public void setExtraParams(String s);

	public String getExtraParams();

	public String getMessageID();

	public String getResultCode();

	public void setExtraProperty(String s, String s1);

	public String getExtraProperty(String s);

	public Preferences getUserPreferences() throws WebObjectsException;

	public long getLastAccessTime();

	public void setLastMsgID(String s);

	public String getLastMsgID();

	public void setAccessToken(String s);

	public String getAccessToken();

	public void setOrgID(String s);

	public String getOrgID();

	public void setTwoStepVerificationCode(String s);

	public UsherSessionHelper getUsherSessionHelper();
	
	public String createUsherAccount(String trustToken) throws WebObjectsException;

	void setConfSessionID(String confSessionID);

	void createNewConfigSession(WebIServerSession webiserversession) throws WebObjectsException;

	public void createNewProjectSession(WebIServerSession webiserversession, String s)
			throws WebObjectsException;
			
	public void reconstructSymmetricClusterSessionId();
	public WebIServerSession duplicateSession(Optional<Integer> portNumber) throws WebObjectsException;

	public void setLocaleResolvePolicy(LocaleResolvePolicy policy);
}
