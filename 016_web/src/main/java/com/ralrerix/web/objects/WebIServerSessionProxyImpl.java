/*
 * Wraps an existing server session so it can be used against another project and, optionally, as
 * another user, while sharing the wrapped session's connection and state. Most calls are forwarded
 * unchanged to the wrapped session. Project ID and name, login, user info, the object factory,
 * copying and the trusted-session calls are answered here or checked first. Equality and hashing
 * combine the shared session ID with this proxy's own project ID, so several proxies over one
 * session stay distinct when their projects differ. Each proxy keeps its own map of cache state
 * IDs. Recording one also adds the proxy to the factory's collection for the wrapped session.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.localization.LocaleResolvePolicy;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.preferences.Preferences;

import java.security.Principal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.Attributes;

/**
 * Implements both the session contract and the factory's proxy contract, so callers can reach the
 * wrapped session or ask whether a substitute user is in effect.
 */
class WebIServerSessionProxyImpl implements WebIServerSessionTrusted, WebIServerSessionProxyFactory.Proxy {

	/**
	 * Wrapped session that gets every call not answered here; it may itself be another proxy,
	 * which hasProxyUser follows.
	 */
	protected final WebIServerSession session;
	/**
	 * Project override for this proxy: getProjectID returns it as-is, setProjectID or
	 * setProjectName replaces it, and it is never read from the wrapped session.
	 */
	protected String proxyProjectDSSID;
	/**
	 * Substitute user; null means login and user info come from the wrapped session.
	 */
	private WebUser proxyUser;
	/**
	 * Created on first use by getFactory and not carried over by createCopy.
	 */
	private WebObjectsFactory factory;

	
	/**
	 * Cache ID to state ID for this proxy instance only; a copy made by createCopy starts with a
	 * fresh empty map.
	 */
	Map<String, Long> cacheState = new HashMap<String, Long>();
	private static final String CLASSNAME = WebIServerSessionProxyImpl.class.getName();
	
	WebIServerSessionProxyImpl(WebIServerSession session, String proxyProjectDSSID) {
		this.session = session;
		this.proxyProjectDSSID = proxyProjectDSSID;
	}
	
	/**
	 * Used when the proxy acts as a different user; the two-argument form leaves proxyUser null,
	 * so user calls fall through to the wrapped session.
	 */
	WebIServerSessionProxyImpl(WebIServerSession session, WebUser proxyUser, String proxyProjectDSSID) {
		this(session, proxyProjectDSSID);
		this.proxyUser = proxyUser;
	}
	
	// WebIServerSession Interface
	
	@Override
	public boolean isMDUser() throws WebObjectsException {
		return session.isMDUser();
	}
	
	/**
	 * Returns null for a cache ID never recorded on this proxy.
	 */
	public Long getCacheStateId(String cacheId) {
		return cacheState.get(cacheId);
	}


	/**
	 * Records the state ID first, so it is kept even if the registration below fails.
	 */
	public void setCacheStateId(String cacheId, Long stateId) {
		cacheState.put(cacheId, stateId);
		try {
			// Registers only when the wrapped session already has a non-empty ID; false is passed
			// so reading it creates none. A failure reading the ID or reaching the cache skips
			// registration and is not reported.
			if(StringUtils.isNotEmpty(session.getSessionID(false))) {
				WebIServerSessionProxyFactory.sessionProxies.get(session).add(this);
			}
		} catch (WebObjectsException e) {
		} catch (CacheException e) {
		}
	}
	
	@Override
	public String getServerName() {
		return session.getServerName();
	}

	@Override
	public void setServerName(String serverName) {
		session.setServerName(serverName);
	}

	@Override
	public int getServerPort() {
		return session.getServerPort();
	}

	@Override
	public void setServerPort(int serverPort) {
		session.setServerPort(serverPort);
	}

	/**
	 * Resolves the name through the project lookup against the wrapped session; a checked lookup
	 * failure is rethrown unchecked because this method declares none.
	 */
	@Override
	public String getProjectName() {
		try {
			if (StringUtils.isNotEmpty(proxyProjectDSSID))
				return WebProjectLookup.getInstance().getProjectName(session, proxyProjectDSSID);

			return WebProjectLookup.getInstance().getProjectName(session, getProjectID());
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * Returns this proxy's own project ID, which may be null or empty, never the wrapped
	 * session's.
	 */
	@Override
	public String getProjectID() throws WebObjectsException, IllegalArgumentException {
		return proxyProjectDSSID;
	}

	/**
	 * Maps the name to an ID through the lookup; if the lookup throws, the previous project ID is
	 * kept.
	 */
	@Override
	public void setProjectName(String projectName) {
		try {
			proxyProjectDSSID =  WebProjectLookup.getInstance().getProjectID(session, projectName);
		} catch (WebObjectsException e) {
		}
	}

	@Override
	public void setProjectID(String projectID) {
		this.proxyProjectDSSID = projectID;
	}

	@Override
	public int getAuthMode() {
		return session.getAuthMode();
	}

	@Override
	public void setAuthMode(int authMode) {
		session.setAuthMode(authMode);
	}

	@Override
	public String getClientID() {
		return session.getClientID();
	}

	@Override
	public void setClientID(String clientID) {
		session.setClientID(clientID);
	}

	@Override
	public String getClientVersion() {
		return session.getClientVersion();
	}

	@Override
	public void setClientVersion(String clientVersion) {
		session.setClientVersion(clientVersion);
	}

	@Override
	public int getRegularWorkingSetSize() {
		return session.getRegularWorkingSetSize();
	}

	@Override
	public void setRegularWorkingSetSize(int regularWorkingSetSize) {
		session.setRegularWorkingSetSize(regularWorkingSetSize);
	}

	@Override
	public int getSearchWorkingSetSize() {
		return session.getSearchWorkingSetSize();
	}

	@Override
	public void setSearchWorkingSetSize(int searchWorkingSetSize) {
		session.setSearchWorkingSetSize(searchWorkingSetSize);
	}

	@Override
	public int getSessionFlags() {
		return session.getSessionFlags();
	}

	@Override
	public void setSessionFlags(int sessionFlags) {
		session.setSessionFlags(sessionFlags);
	}

	@Override
	public String getWebVersion() {
		return session.getWebVersion();
	}

	@Override
	public String getServerVersion() throws WebObjectsException {
		return session.getServerVersion();
	}

	/**
	 * Builds a new proxy over the same wrapped session, user and project ID; cache state and
	 * factory are not shared, so the copy starts without them.
	 */
	@Override
	public WebIServerSession createCopy() {
		return new WebIServerSessionProxyImpl(session, proxyUser, proxyProjectDSSID);
	}

	@Override
	public SimpleList getOutOfComplianceLicenses(int[] ids) throws WebObjectsException {
		return session.getOutOfComplianceLicenses(ids);
	}

	@Override
	public int getApplicationType() {
		return session.getApplicationType();
	}

	@Override
	public void setApplicationType(int appType) {
		session.setApplicationType(appType);
	}

	@Override
	public int getSessionType() {
		return session.getSessionType();
	}

	/**
	 * The session ID belongs to the wrapped session and is shared by every proxy over it.
	 */
	@Override
	public String getSessionID() throws WebObjectsException {
		return session.getSessionID();
	}

	@Override
	public String getSessionID(boolean init) throws WebObjectsException {
		return session.getSessionID(init);
	}

	@Override
	public void setSessionID(String sessionID) {
		session.setSessionID(sessionID);
	}

	@Override
	public int getLocaleID() {
		return session.getLocaleID();
	}

	@Override
	public void setLocaleID(int localeID) {
		session.setLocaleID(localeID);
	}

	@Override
	public Locale getLocale() {
		return session.getLocale();
	}

	@Override
	public void setLocale(Locale locale) {
		session.setLocale(locale);
	}

	@Override
	public String getTimeZoneID() {
		return session.getTimeZoneID();
	}

	@Override
	public void setTimeZoneID(String timeZoneID) {
		session.setTimeZoneID(timeZoneID);
	}

	@Override
	public TimeZone getTimeZone() {
		return session.getTimeZone();
	}

	@Override
	public void setTimeZone(TimeZone timeZone) {
		session.setTimeZone(timeZone);
	}

	/**
	 * With a substitute user whose login name is still null, sets its flags and populates it
	 * before reading the name. A populate failure is logged at SEVERE and the name, possibly still
	 * null, is returned. Without a substitute user the wrapped session's login is used.
	 */
	@Override
	public String getLogin() {
		if (proxyUser != null) {
			if (proxyUser.getLoginName() == null) {
				try {
					proxyUser.setFlags(1);
					proxyUser.populate();
				} catch (WebObjectsException ex) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getLogin", "EXCEPTION", ex);
				}
			}
			return proxyUser.getLoginName();
		} else {
			return session.getLogin();
		}
	}

	@Override
	public String getLDAPDistinguishedName() {
		return session.getLDAPDistinguishedName();
	}

	/**
	 * Credentials cannot be changed through a proxy: both setters and both changePassword forms
	 * throw, and canChangePassword reports false to match.
	 */
	@Override
	public void setLogin(String login) {
		throw new UnsupportedOperationException("setLogin(String)");
	}

	@Override
	public void setLDAPDistinguishedName(String sLDAPDN) {
		session.setLDAPDistinguishedName(sLDAPDN);
	}

	@Override
	public void setPassword(String password) {
		throw new UnsupportedOperationException("setPassword(String password)");
	}

	@Override
	public void changePassword(String newP) throws WebObjectsException {
		throw new UnsupportedOperationException("changePassword(String newP)");
	}

	@Override
	public void changePassword(String oldP, String newP) throws WebObjectsException {
		throw new UnsupportedOperationException("changePassword(String oldP, String newP)");
	}

	@Override
	public boolean canChangePassword() {
		return false;
	}

	/**
	 * Closes the wrapped session itself, which any other proxy over it shares.
	 */
	@Override
	public void closeSession() throws WebObjectsException {
		session.closeSession();
	}

	/**
	 * A substitute user takes precedence and is returned as held, with no populate step here.
	 */
	@Override
	public WebObjectInfo getUserInfo() throws WebObjectsException {
		return proxyUser != null ? proxyUser : session.getUserInfo();
	}

	/**
	 * mustPopulate reaches the wrapped session only when there is no substitute user.
	 */
	@Override
	public WebObjectInfo getUserInfo(boolean mustPopulate) throws WebObjectsException {
		return proxyUser != null ? proxyUser : session.getUserInfo(mustPopulate);
	}

	@Override
	public boolean isAlive() throws WebObjectsException {
		return session.isAlive();
	}

	@Override
	public boolean isAlive(boolean checkExpired) throws WebObjectsException {
		return session.isAlive(checkExpired);
	}

	@Override
	public void refresh() throws WebObjectsException {
		session.refresh();
	}

	@Override
	public void reconnect() throws WebObjectsException {
		session.reconnect();
	}

	/**
	 * Built once around this proxy rather than the wrapped session, then reused on later calls.
	 */
	@Override
	public WebObjectsFactory getFactory() {
		if (factory == null) {
			factory = new WebObjectsFactory(this);
		}
		return factory;
	}

	@Override
	public boolean isDirty() {
		return session.isDirty();
	}

	@Override
	public void setDirty(boolean dirty) {
		session.setDirty(dirty);
	}

	@Override
	public Locale getDisplayLocale() {
		return session.getDisplayLocale();
	}

	@Override
	public void setDisplayLocale(Locale displayLocale) {
		session.setDisplayLocale(displayLocale);
	}

	/**
	 * Saving and restoring are done by the wrapped session; these calls pass none of this proxy's
	 * project or user.
	 */
	@Override
	public String saveState(int flags) {
		return session.saveState(flags);
	}

	@Override
	public String saveState() {
		return session.saveState();
	}

	@Override
	public boolean restoreState(String state) {
		return session.restoreState(state);
	}

	@Override
	public void saveState(StringBuffer buf, int flags) throws UnsupportedOperationException {
		session.saveState(buf, flags);
	}

	@Override
	public void saveState(StringBuffer buf, int flags, int lastSyncTime) throws UnsupportedOperationException {
		session.saveState(buf, flags, lastSyncTime);
	}

	@Override
	public boolean restoreState(SAXSupport support, String tag, String dep, String rem, Attributes att) {
		return session.restoreState(support, tag, dep, rem, att);
	}

	@Override
	public String getKey() {
		return session.getKey();
	}

	@Override
	public void populate(WebIServerSession wis) {
		session.populate(wis);
	}

	@Override
	public boolean isActive() {
		return session.isActive();
	}

	@Override
	public void setActive() {
		session.setActive();
	}

	@Override
	public WebSessionInfoList getSessionList() {
		return session.getSessionList();
	}

	@Override
	public void setToken(Object token) {
		session.setToken(token);
	}

	@Override
	public void clearToken() {
		session.clearToken();
	}

	@Override
	public void setSessionKey(String key) {
		session.setSessionKey(key);
	}

	@Override
	public String getSessionKey() {
		return session.getSessionKey();
	}

	@Override
	public void setMetadataLocale(Locale l) {
		session.setMetadataLocale(l);
	}

	@Override
	public WebLocale getMetadataWebLocale() {
		return session.getMetadataWebLocale();
	}

	@Override
	public void setWarehouseDataLocale(Locale l) {
		session.setWarehouseDataLocale(l);
	}

	@Override
	public WebLocale getWarehouseDataWebLocale() {
		return session.getWarehouseDataWebLocale();
	}

	@Override
	public GSSCredential getGSSCredential() {
		return session.getGSSCredential();
	}

	@Override
	public void setGSSCredential(GSSCredential gssCredential) {
		session.setGSSCredential(gssCredential);
	}

	@Override
	public WebLocale getDisplayWebLocale() {
		return session.getDisplayWebLocale();
	}

	@Override
	public void setMessagesLocale(Locale l) {
		session.setMessagesLocale(l);
	}

	@Override
	public WebLocale getMessagesWebLocale() {
		return session.getMessagesWebLocale();
	}

	@Override
	public void setNumberLocale(Locale l) {
		session.setNumberLocale(l);
	}

	@Override
	public WebLocale getNumberWebLocale() {
		return session.getNumberWebLocale();
	}

	@Override
	public String getPartialURL() {
		return session.getPartialURL();
	}

	@Override
	public void setPartialURL(String partialUrl) {
		session.setPartialURL(partialUrl);
	}

	@Override
	public String generateNewTrustToken(String token) throws WebObjectsException {
		return session.generateNewTrustToken(token);
	}

	@Override
	public void deleteTrustToken(String login, String trustTokenID) throws WebObjectsException {
		session.deleteTrustToken(login, trustTokenID);
	}

	@Override
	public void deleteTrustToken(String login, String trusttoken, boolean throwIfNotEmptyTrustTable) throws WebObjectsException {
		session.deleteTrustToken(login, trusttoken, throwIfNotEmptyTrustTable);
	}

	@Override
	public String getTrustToken() {
		return session.getTrustToken();
	}

	@Override
	public void setTrustToken(String token) {
		session.setTrustToken(token);
	}

	/**
	 * Passes this proxy, not the wrapped session, to the shared static resolver, so resolution
	 * goes through the proxy's overrides such as its user info.
	 */
	@Override
	public void resolveLocalesOnly() throws WebObjectsException {
		WebIServerSessionImpl.resolveLocalesOnly(this);
	}

	@Override
	public void resolveLocalesOnly(WebUserEntity userEntity) throws WebObjectsException {
		WebIServerSessionImpl.resolveLocalesOnly(this, userEntity);
	}

	@Override
	public void setLocaleResolvePolicy(LocaleResolvePolicy policy) {
		session.setLocaleResolvePolicy(policy);
	}

	@Override
	public void updateSessionParameters() throws WebObjectsException {
		session.updateSessionParameters();
	}
	
	@Override
	public boolean checkUserPrivilege(int privilegeID) throws WebObjectsException {
		return session.checkUserPrivilege(privilegeID);
	}
	
	/**
	 * Equal to any session, proxy or not, that has the same session ID and project ID. Two proxies
	 * over one session differ when their project IDs differ. Failures reading the IDs are rethrown
	 * unchecked.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof WebIServerSession)) {
			return false;
		}
		WebIServerSession webIServerSession = (WebIServerSession)other;
		try {
			return StringUtils.isEqual(getSessionID(), webIServerSession.getSessionID())
					&&  StringUtils.isEqual(getProjectID(), webIServerSession.getProjectID());
		} catch(WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}
	
	// WebIServerSessionTrusted Interface 
	
	@Override
	public void setNTSID() {
		// Trusted operations work only when the wrapped session is itself trusted; otherwise an
		// UnsupportedOperationException names the wrapped class. getPassword, clearNTSID and
		// getUserPrincipal follow the same rule.
		if (session instanceof WebIServerSessionTrusted)
			((WebIServerSessionTrusted) session).setNTSID();
		else
			throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
	}

	@Override
	public String getPassword() {
		if (session instanceof WebIServerSessionTrusted)
			return ((WebIServerSessionTrusted) session).getPassword();
		else
			throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
	}

	@Override
	public void clearNTSID() {
		if (session instanceof WebIServerSessionTrusted) 
			((WebIServerSessionTrusted) session).clearNTSID();
		else
			throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
	}

	@Override
	public Principal getUserPrincipal() {
		if (session instanceof WebIServerSessionTrusted)
			return ((WebIServerSessionTrusted) session).getUserPrincipal();
		else
			throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
	}

	// Object Interface
	

	@Override
	public int hashCode() {
		// XORs the session ID hash with the project ID hash shifted left 8 bits and skips empty
		// values. For session ID "a" (hash 97) and project ID "b" (hash 98): 98 << 8 is 25088, and
		// 97 ^ 25088 is 25185. With both empty the result is 0.
		try {
			int hashCode = 0;
			if (StringUtils.isNotEmpty(getSessionID())) {
				hashCode ^= getSessionID().hashCode();
			}

			if (StringUtils.isNotEmpty(getProjectID())) {
				hashCode ^= (getProjectID().hashCode() << 8);
			}
			return hashCode;
		} catch(WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}
	
	// WebIServerSessionProxyFactory.Proxy Interface
	
	@Override
	public WebIServerSession getUnderlyingSession() {
		// Returns the immediate wrapped session, which may itself be a proxy.
		return session;
	}

	@Override
	public boolean hasProxyUser() {
		// True if this proxy, or any proxy reached by following the wrapped chain, carries a
		// substitute user.
		return proxyUser != null || (session instanceof WebIServerSessionProxyFactory.Proxy && ((WebIServerSessionProxyFactory.Proxy)session).hasProxyUser());
	}

	
	@Override
	public String getMessageID() {
		return session.getMessageID();
	}

	
	@Override
	public void setExtraParams(String extraParams) {
		session.setExtraParams(extraParams);
	}

	
	@Override
	public String getExtraParams() {
		return session.getExtraParams();
	}

	
	@Override
	public String getExtraProperty(String key) {
		return session.getExtraProperty(key);
	}

	
	@Override
	public void setExtraProperty(String key, String value) {
		session.setExtraProperty(key, value);
	}


	@Override
	public Preferences getUserPreferences() throws WebObjectsException {
		return session.getUserPreferences();
	}

	@Override
	public long getLastAccessTime() {
		return session.getLastAccessTime();
	}


	/**
	 * Not forwarded: this proxy keeps no message ID, so setting one does nothing and getLastMsgID
	 * returns an empty string.
	 */
	@Override
	public void setLastMsgID(String lastMsgID) {
	}


	/**
	 * Always null here, not the wrapped session's result code.
	 */
	@Override
	public String getResultCode() {
		return null;
	}


	@Override
	public void setTwoStepVerificationCode(String verificationCode) {
		session.setTwoStepVerificationCode(verificationCode);
	}

	@Override
	public void setAccessToken(String accessToken) {
		session.setAccessToken(accessToken);
	}

	@Override
	public String getAccessToken() {
		return session.getAccessToken();
	}

	@Override
	public UsherSessionHelper getUsherSessionHelper() {
		return session.getUsherSessionHelper();
	}

	@Override
	public String createUsherAccount(String identityToken) throws WebObjectsException {
		return session.createUsherAccount(identityToken);
	}

	@Override
	public void setOrgID(String orgID) {
		session.setOrgID(orgID);
	}

	@Override
	public String getOrgID() {
		return session.getOrgID();
	}

	/**
	 * Does nothing; nothing from the source session is copied into this proxy or the wrapped
	 * session.
	 */
	@Override
	public void clone(WebIServerSession src) {
	}

	@Override
	public void setConfSessionID(String confSessionID) {
		session.setConfSessionID(confSessionID);
	}

	@Override
	public void createNewConfigSession(WebIServerSession rhs) throws WebObjectsException{
		session.createNewConfigSession(rhs);
	}


	/**
	 * Forwarded as-is; the projectID argument, not this proxy's project ID, is what gets passed
	 * on.
	 */
	@Override
	public void createNewProjectSession(WebIServerSession rhs, String projectID) throws WebObjectsException {
		session.createNewProjectSession(rhs, projectID);
	}

	@Override
	public String saveSessionState(int flags, boolean withStates) {
		return session.saveSessionState(flags,withStates);
	}


	@Override
	public boolean restoreSessionState(String xml, boolean validate) {
		return session.restoreSessionState(xml,validate);
	}

	@Override
	public String createIdentityToken(int maxMinutesSinceLastRequest) throws WebObjectsException {
		return session.createIdentityToken(maxMinutesSinceLastRequest);
	}

	@Override
	public boolean restoreStateFromIdentityToken(String idToken) throws WebObjectsException {
		return session.restoreStateFromIdentityToken(idToken);
	}

	/**
	 * Always false, and setRestoredFromIdToken does nothing, so this flag is neither read from nor
	 * written to the wrapped session, unlike the session-recovery flag.
	 */
	@Override
	public boolean isRestoredFromIdToken() {
		return false;
	}

	@Override
	public boolean isRestoredFromSessionRecovery() {
		return session.isRestoredFromSessionRecovery();
	}

	@Override
	public void setRestoredFromSessionRecovery(boolean restoredFromSessionRecovery) {
        session.setRestoredFromSessionRecovery(restoredFromSessionRecovery);
    }

	@Override
	public void setRestoredFromIdToken(boolean restoredFromIdToken) {
		
	}

    @Override
    public void reconstructSymmetricClusterSessionId() {
        session.reconstructSymmetricClusterSessionId();
    }

    @Override
    public int getRememberMeTimeout() {
        return session.getRememberMeTimeout();
    }

    @Override
    public String getRememberMeToken() {
        return session.getRememberMeToken();
    }

    @Override
    public String getMasterSessionIdByRememberMeToken(String rememberMeToken) {
        return session.getMasterSessionIdByRememberMeToken(rememberMeToken); 
    }

    @Override
    public String updateRememberMeToken(String rememberMetoken, String updateToken) {
        return session.updateRememberMeToken(rememberMetoken, updateToken);       
    }

	@Override
	public String getLastMsgID() {
		return "";
	}
	/**
	 * Returns whatever the wrapped session produces; this code does not wrap the result in a
	 * proxy, so this proxy's project and user are not applied to it.
	 */
	@Override
	public WebIServerSession duplicateSession(
	        Optional<Integer> leastTokenExpiredTime) throws WebObjectsException {
	    return session.duplicateSession(leastTokenExpiredTime);
	}
}
