/*
 * Wraps one WebIServerSession and forwards nearly every call to it, but keeps its own project DSS
 * ID and, optionally, its own user, so that several proxies can aim one server session at
 * different projects or identities. Project names are turned into IDs and back through
 * WebProjectLookup, using the wrapped session. Login and user info come from the proxy user when
 * one is set, and password and login changes are refused. Each cache state ID recorded on a proxy
 * registers that proxy in a static cache keyed by session ID, so cleanupCacheProxies can later
 * clear the caches of every proxy tied to that session. Equality and hashing combine the session
 * ID with the proxy's project ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.localization.LocaleResolvePolicy;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.preferences.Preferences;

import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.Attributes;

/**
 * WebIServerSessionProxy is a pass-through of WebIServerSession, except that it
 * carries its own project ID and, optionally, its own user.
 */
public class WebIServerSessionProxy implements WebIServerSessionTrusted {

    /**
     * Never reassigned. All forwarded calls and the trusted-only calls go to this object, and it
     * is also passed as the session argument for project lookups.
     */
    private final WebIServerSession session;
    /**
     * Static and shared by all proxies. It maps a session ID to the set of proxies that have
     * recorded cache state for that session. setCacheStateId fills it and cleanupCacheProxies
     * reads it.
     */
    private static SessionProxies sessionProxies = new SessionProxies();
    
    /**
     * The project this proxy works against. It is set by the constructors, setProjectID and
     * setProjectName, and read by getProjectID, equals, hashCode and, through getCacheKey, by
     * cache keys. The wrapped session's own project is never consulted.
     */
    private String proxyProjectDSSID; 
    /**
     * Null when the two-argument constructor is used. In that case getLogin and getUserInfo fall
     * through to the wrapped session.
     */
    private WebUser proxyUser;
    /**
     * Created lazily by getFactory. It is not copied by createCopy, so each copy builds its own.
     */
    private WebObjectsFactory factory;
    
    /**
     * Maps a cache key to a state ID. Only its key set is used during cleanup, where it names the
     * cache entries to clear for this proxy.
     */
    private Map<String, Long> cacheState = new HashMap<>();

    /**
     * Constructor which takes a reference to a WebIServerSession, which will be a pass-through for all method calls,
     * except for setProjectName and setProjectId, which will set the indicated project DSS ID.  
     */
    public WebIServerSessionProxy(WebIServerSession session, String proxyProjectDSSID) {
        // The wrapped session is stored as given and not checked for null. A null session fails
        // later, on the first forwarded call.
        this.session = session;
        this.proxyProjectDSSID = proxyProjectDSSID;
    }

    /**
     * Constructor which takes a reference to a WebIServerSession, which will be a pass-through for all method calls,
     * except for setProjectName and setProjectId, which will set the indicated project DSS ID, and the indicated user.  
     */
    public WebIServerSessionProxy(WebIServerSession session, WebUser proxyUser, String proxyProjectDSSID) {
        this.session = session;
        this.proxyProjectDSSID = proxyProjectDSSID;
        this.proxyUser = proxyUser;
    }

    public boolean isMDUser() throws WebObjectsException {
        return session.isMDUser();
    }
    
    /**
     * Returns null for a key that setCacheStateId never stored.
     */
    public Long getCacheStateId(String key) {
        return cacheState.get(key);
    }
    
    public void setCacheStateId(String key, Long value) {
        // The value is stored locally before registration is attempted, so it is kept even when
        // registration fails or is skipped.
        cacheState.put(key, value);
        try {
            // Passing false asks for the existing session ID without creating one. A session that
            // has no ID yet is therefore not registered, and cleanupCacheProxies will not reach
            // this proxy's entries. Both exception types are swallowed here.
            if (StringUtils.isNotEmpty(session.getSessionID(false))) {
                // The cache loads an empty set the first time a session ID is seen. HashSet.add
                // leaves an equal proxy (same session ID and project ID) already in the set in
                // place, so the earlier proxy's cacheState is the one cleanup will see.
                sessionProxies.get(session).add(this);
            }
        } catch (WebObjectsException ex) {
        } catch (CacheException ex) {}
    }

    public String getServerName() {
        return session.getServerName();
    }
    public void setServerName(String serverName) {
        session.setServerName(serverName);
    }
    public int getServerPort() {
        return session.getServerPort();
    }
    public void setServerPort(int serverPort) {
        session.setServerPort(serverPort);
    }
    
    /**
     * Returns the name of the proxied project.
     * 
     * @return String The name of the current project.
     */
    public String getProjectName() {
        try {
            if (StringUtils.isNotEmpty(proxyProjectDSSID)) {
                // Resolves the name for the proxy's own project through the wrapped session, not
                // for the wrapped session's project.
                return WebProjectLookup.getInstance().getProjectName(session, proxyProjectDSSID);
            } else {
                // getProjectID returns the same proxyProjectDSSID field, so this branch also
                // passes the proxy's ID, empty or null, to the lookup.
                return WebProjectLookup.getInstance().getProjectName(session, getProjectID()); 
            }
        } catch (WebObjectsException e) {
            // The method signature has no checked exceptions, so a lookup failure reaches the
            // caller as MSTRUncheckedException.
            throw new MSTRUncheckedException(e);
        }
    }
    
    
    /**
     * Returns the ID of the proxied project.
     * 
     * @return String The ID of the current project.
     */
    public String getProjectID() throws WebObjectsException, IllegalArgumentException {
        // Returns the stored ID without any lookup. This may be null when null was passed in, or
        // when a name lookup never succeeded.
        return proxyProjectDSSID;
    }
    
    
    /**
     * Sets the name of the project this WebIServerSession invokes; the name is
     * converted to the project's DSS ID.
     * 
     * @param projectName The name of the RalreRix Intelligence 
     *                    Server project this session should access
     */
    public void setProjectName(String projectName) {        
        try {
            // If the lookup throws, the exception is dropped and the previous project ID stays in
            // place. A failed rename therefore leaves the proxy on its old project.
            proxyProjectDSSID = WebProjectLookup.getInstance().getProjectID(session, projectName);
        } catch (WebObjectsException e) {
            // ignore
        }
    }
    

    /**
     * Sets the ID of the project this WebIServerSession invokes.  This is the DSS ID.
     * 
     * @param projectID The ID of the RalreRix 
     *                  Intelligence Server project this session
     *                  should access
     */
    public void setProjectID(String projectID){
        // The ID is stored without any check. It also changes what equals and hashCode return for
        // this proxy.
        proxyProjectDSSID = projectID;
    }
    
    
    public int getAuthMode() {
        return session.getAuthMode();
    }

    public void setAuthMode(int authMode) {
        session.setAuthMode(authMode);
    }

    public String getClientID(){
        return session.getClientID();
    }
    
    public void setClientID(String clientID){
        session.setClientID(clientID);
    }

    public int getRegularWorkingSetSize(){
        return session.getRegularWorkingSetSize();
    }

    
    public void setRegularWorkingSetSize(int regularWorkingSetSize) {
        session.setRegularWorkingSetSize(regularWorkingSetSize);
    }

    
    public int getSearchWorkingSetSize() {
        return session.getSearchWorkingSetSize();
    }

    
    public void setSearchWorkingSetSize(int searchWorkingSetSize) {
        session.setSearchWorkingSetSize(searchWorkingSetSize);
    }

    
    public int getSessionFlags() {
        return session.getSessionFlags();
    }

    
    public void setSessionFlags(int sessionFlags) {
        session.setSessionFlags(sessionFlags);
    }

    
    public String getWebVersion() {
        return session.getWebVersion();
    }

    
    public String getServerVersion() throws WebObjectsException {
        return session.getServerVersion();
    }

    
    public WebIServerSession createCopy() {
        // The copy wraps the same session object and carries the same user and project ID. Its
        // cacheState starts empty and its factory is null. It equals this proxy, because session
        // ID and project ID match.
        return new WebIServerSessionProxy(session, proxyUser, proxyProjectDSSID);
    }

    
    public SimpleList getOutOfComplianceLicenses(int[] licenseTypes)
                                                                    throws WebObjectsException {
        return session.getOutOfComplianceLicenses(licenseTypes);
    }

    
    public int getApplicationType() {
        return session.getApplicationType();
    }

    
    public void setApplicationType(int applicationType) {
        session.setApplicationType(applicationType);
    }

    
    public int getSessionType() {
        return session.getSessionType();
    }

    
    public String getSessionID() throws WebObjectsException {
        return session.getSessionID();
    }

    
    public String getSessionID(boolean createIfItDoesntExist)
                                                             throws WebObjectsException {
        return session.getSessionID(createIfItDoesntExist);
    }

    
    public void setSessionID(String sessionID) {
        session.setSessionID(sessionID);
    }

    
    public int getLocaleID() {
        return session.getLocaleID();
    }

    
    public void setLocaleID(int localeID) {
        session.setLocaleID(localeID);
    }

    
    public Locale getLocale() {
        return session.getLocale();
    }

    
    public void setLocale(Locale locale) {
        session.setLocale(locale);
    }

    
    public String getTimeZoneID() {
        return session.getTimeZoneID();
    }

    
    public void setTimeZoneID(String timeZoneID) {
        session.setTimeZoneID(timeZoneID);
    }

    
    public TimeZone getTimeZone() {
        return session.getTimeZone();
    }

    
    public void setTimeZone(TimeZone timeZone) {
        session.setTimeZone(timeZone);
    }

    
    public String getLogin() {
        // The proxy user's login name takes priority, and the wrapped session's login is used only
        // when no proxy user was given.
        return proxyUser != null ? proxyUser.getLoginName() : session.getLogin();
    }

    
    public String getLDAPDistinguishedName() {
        return session.getLDAPDistinguishedName();
    }

    
    public void setLogin(String login) {
        // The login cannot be changed through a proxy, and neither can the password in the calls
        // below. Callers must go to the underlying session.
        throw new UnsupportedOperationException("setLogin(String)");    
    }

    
    public void setLDAPDistinguishedName(String lDAPDistingushedName) {
        session.setLDAPDistinguishedName(lDAPDistingushedName);
    }

    
    public void setPassword(String password) {
        throw new UnsupportedOperationException("setPassword(String password)");
    }

    
    public void changePassword(String newPassword)
                                                  throws WebObjectsException {
        throw new UnsupportedOperationException("changePassword(String newPassword)");    
    }

    
    public void changePassword(String oldPassword, String newPassword)
                                                                      throws WebObjectsException {
        throw new UnsupportedOperationException("changePassword(String oldPassword, String newPassword)");    
    }

    
    public boolean canChangePassword() {
        // Always false, matching the changePassword overloads that throw.
        return false;
    }

    
    public void closeSession() throws WebObjectsException {
        session.closeSession();
    }

    
    public WebObjectInfo getUserInfo() throws WebObjectsException {
        // The WebUser is returned directly as the user info and the wrapped session is not asked.
        // The same rule holds in the overload below, whatever createIfItDoesntExist says.
        return (proxyUser != null) ? proxyUser : session.getUserInfo();
    }

    
    public WebObjectInfo getUserInfo(boolean createIfItDoesntExist)
                                                                   throws WebObjectsException {
        return (proxyUser != null) ? proxyUser : session.getUserInfo(createIfItDoesntExist);
    }

    
    public boolean isAlive() throws WebObjectsException {
        return session.isAlive();
    }

    
    public void refresh() throws WebObjectsException {
        session.refresh();
    }

    
    public void reconnect() throws WebObjectsException {
        session.reconnect();
    }

    
    public WebObjectsFactory getFactory() {
        // The factory is built with this proxy rather than the wrapped session, so what it creates
        // sees the proxy's project and user. It is made once and then reused.
        if (factory == null) {
            factory = new WebObjectsFactory(this);
        }
        return factory;
    }

    
    public boolean isDirty() {
        return session.isDirty();
    }

    
    public void setDirty(boolean dirty) {
        session.setDirty(dirty);
    }

    
    public Locale getDisplayLocale() {
        return session.getDisplayLocale();
    }

    
    public void setDisplayLocale(Locale displayLocale) {
        session.setDisplayLocale(displayLocale);
    }

    
    public String saveState(int compress) {
        // State is saved and restored by the wrapped session, so the proxy's project ID, user and
        // cacheState are not part of it.
        return session.saveState(compress);
    }

    
    public String saveState() {
        return session.saveState();
    }

    
    public boolean restoreState(String riState) {
        return session.restoreState(riState);
    }

    
    public void saveState(StringBuffer buffer, int compressionScheme,
                          int extraData) throws UnsupportedOperationException {
        session.saveState(buffer, compressionScheme, extraData);
    }

    
    public void saveState(StringBuffer buffer, int compressionScheme) throws UnsupportedOperationException {
        session.saveState(buffer, compressionScheme);
    }

    
    public boolean restoreState(SAXSupport context, String uri, String localName,
                                String qName, Attributes attributes) {
        return session.restoreState(context, uri, localName, qName, attributes);
    }

    
    public String getKey() {
        // Delegated, so a proxy shares its list key and active flag with the session it wraps.
        return session.getKey();
    }   
    public void populate(WebIServerSession session) {
        // The parameter hides the field, so the explicit this.session is what directs the call to
        // the wrapped session.
        this.session.populate(session);
    }

    public boolean isActive() {
        return session.isActive();
    }

    public void setActive() {
        session.setActive();
    }

    
    public WebSessionInfoList getSessionList() {
        return session.getSessionList();
    }

    
    public void setToken(Object token) {
        session.setToken(token);
    }

    
    public void clearToken() {
        session.clearToken();
    }

    
    public void setMetadataLocale(Locale locale) {
        session.setMetadataLocale(locale);
    }

    
    public WebLocale getMetadataWebLocale() {
        return session.getMetadataWebLocale();
    }

    
    public void setWarehouseDataLocale(Locale warehouseDataLocale) {
        session.setWarehouseDataLocale(warehouseDataLocale);
    }

    
    public WebLocale getWarehouseDataWebLocale() {
        return session.getWarehouseDataWebLocale();
    }

    
    public WebLocale getDisplayWebLocale() {
        return session.getDisplayWebLocale();
    }

    
    public void setMessagesLocale(Locale messagesLocale) {
        session.setMessagesLocale(messagesLocale);
    }

    
    public WebLocale getMessagesWebLocale() {
        return session.getMessagesWebLocale();
    }

    
    public void setNumberLocale(Locale numberLocale) {
        session.setNumberLocale(numberLocale);
    }

    
    public WebLocale getNumberWebLocale() {
        return session.getNumberWebLocale();
    }

    
    public String getPartialURL() {
        return session.getPartialURL();
    }

    
    public void setPartialURL(String partialURL) {
        session.setPartialURL(partialURL);
    }

    
    public String generateNewTrustToken(String trustToken)
                                                          throws WebObjectsException {
        return session.generateNewTrustToken(trustToken);
    }

    public void deleteTrustToken(String userName, String trustToken) throws WebObjectsException {
        session.deleteTrustToken(userName, trustToken);
    }

    
    public String getTrustToken() {
        return session.getTrustToken();
    }

    
    public void setTrustToken(String trustToken) {
        session.setTrustToken(trustToken);
    }

    
    public String getSessionKey() {
        return session.getSessionKey();
    }

    
    public void setSessionKey(String sessionKey) {
        session.setSessionKey(sessionKey);
    }

    
    public void resolveLocalesOnly() throws WebObjectsException {
        // Passes this proxy rather than the wrapped session, so locale resolution goes through the
        // proxy's overridden project and user.
        WebIServerSessionImpl.resolveLocalesOnly(this);
    }

    public void resolveLocalesOnly(WebUserEntity userEntity) throws WebObjectsException {
        WebIServerSessionImpl.resolveLocalesOnly(this, userEntity);
    }

    public void setLocaleResolvePolicy(LocaleResolvePolicy policy) {
        session.setLocaleResolvePolicy(policy);
    }

    public void deleteTrustToken(String login, String trustToken, boolean throwIfNotEmptyTrustTable) throws WebObjectsException {
        session.deleteTrustToken(login, trustToken, throwIfNotEmptyTrustTable);
    }

    public void clone(WebIServerSession src) {
        session.clone(src);
    }

    public String createIdentityToken(int maxMinutesSinceLastRequest) throws WebObjectsException {
        return session.createIdentityToken(maxMinutesSinceLastRequest);
    }

    public boolean restoreStateFromIdentityToken(String idToken) throws WebObjectsException {
        return session.restoreStateFromIdentityToken(idToken);
    }

    public boolean isRestoredFromIdToken() {
        return session.isRestoredFromIdToken();
    }

    public void setRestoredFromIdToken(boolean restoredFromIdToken) {
        session.setRestoredFromIdToken(restoredFromIdToken);
    }

    public boolean isRestoredFromSessionRecovery() {
        return session.isRestoredFromSessionRecovery();
    }

    public void setRestoredFromSessionRecovery(boolean restoredFromSessionRecovery) {
        session.setRestoredFromSessionRecovery(restoredFromSessionRecovery);
    }

    public String saveSessionState(int flags, boolean withStates) {
        return session.saveSessionState(flags, withStates);
    }

    public boolean restoreSessionState(String xml, boolean validate) {
        return session.restoreSessionState(xml, validate);
    }

    public boolean isAlive(boolean checkExpired) throws WebObjectsException {
        return session.isAlive(checkExpired);
    }

    public String getMasterSessionIdByRememberMeToken(String rememberMeToken) {
        return session.getMasterSessionIdByRememberMeToken(rememberMeToken);
    }

    public int getRememberMeTimeout() {
        return session.getRememberMeTimeout();
    }

    public String getRememberMeToken() {
        return session.getRememberMeToken();
    }

    public String updateRememberMeToken(String rememberMeToken, String updateToken) {
        return session.updateRememberMeToken(rememberMeToken, updateToken);
    }

    public void createNewConfigSession(WebIServerSession rhs) throws WebObjectsException {
        session.createNewConfigSession(rhs);
    }

    public void createNewProjectSession(WebIServerSession rhs, String projectID) throws WebObjectsException {
        session.createNewProjectSession(rhs, projectID);
    }

    public String createUsherAccount(String identityToken) throws WebObjectsException {
        return session.createUsherAccount(identityToken);
    }

    public WebIServerSession duplicateSession(Optional<Integer> leastTokenExpiredTime) throws WebObjectsException {
        return session.duplicateSession(leastTokenExpiredTime);
    }

    public String getAccessToken() {
        return session.getAccessToken();
    }

    public void setAccessToken(String accessToken) {
        session.setAccessToken(accessToken);
    }

    public String getClientVersion() {
        return session.getClientVersion();
    }

    public void setClientVersion(String clientVersion) {
        session.setClientVersion(clientVersion);
    }

    public String getExtraProperty(String key) {
        return session.getExtraProperty(key);
    }

    public void setExtraProperty(String key, String value) {
        session.setExtraProperty(key, value);
    }

    public long getLastAccessTime() {
        return session.getLastAccessTime();
    }

    public String getLastMsgID() {
        return session.getLastMsgID();
    }

    public void setLastMsgID(String lastMsgID) {
        session.setLastMsgID(lastMsgID);
    }

    public String getOrgID() {
        return session.getOrgID();
    }

    public void setOrgID(String orgID) {
        session.setOrgID(orgID);
    }

    public String getResultCode() {
        return session.getResultCode();
    }

    public Preferences getUserPreferences() throws WebObjectsException {
        return session.getUserPreferences();
    }

    public UsherSessionHelper getUsherSessionHelper() {
        return session.getUsherSessionHelper();
    }

    public void reconstructSymmetricClusterSessionId() {
        session.reconstructSymmetricClusterSessionId();
    }

    public void setConfSessionID(String confSessionID) {
        session.setConfSessionID(confSessionID);
    }

    public void setTwoStepVerificationCode(String verificationCode) {
        session.setTwoStepVerificationCode(verificationCode);
    }

    /**
     * The trusted calls go to the wrapped session, which must be a trusted one.
     */
    public void setNTSID() {
        // This check and the three methods below forward only when the wrapped session is itself a
        // WebIServerSessionTrusted. Any other session type produces an
        // UnsupportedOperationException naming its class.
        if (session instanceof WebIServerSessionTrusted)
            ((WebIServerSessionTrusted) session).setNTSID();
        else
            throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
    }

    public void clearNTSID() {
        if (session instanceof WebIServerSessionTrusted)
            ((WebIServerSessionTrusted) session).clearNTSID();
        else
            throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
    }

    public String getPassword() {
        if (session instanceof WebIServerSessionTrusted)
            return ((WebIServerSessionTrusted) session).getPassword();
        else
            throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
    }

    public Principal getUserPrincipal() {
        if (session instanceof WebIServerSessionTrusted)
            return ((WebIServerSessionTrusted) session).getUserPrincipal();
        else
            throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
    }

    
    public void updateSessionParameters() throws WebObjectsException {
        session.updateSessionParameters();
    }
    
    
    public boolean checkUserPrivilege(int privileges) throws WebObjectsException {
        return session.checkUserPrivilege(privileges);
    }
    
    public GSSCredential getGSSCredential() {
    	// We don't allow proxying for this method
    	return null;
    }
    
    public void setGSSCredential(GSSCredential credential) {
    	// For now we don't allow proxying for this method
    }

    /**
     * <p>Returns a unique key to use for this session for caching.</p>
     * <p>The key consists of the session ID, followed by a newline and the project ID
     * when the project ID is not empty.</p>
     * @param session A WebIServerSession
     * @return A unique key to use for this session for caching
     * @throws WebObjectsException 
     */
    public static String getCacheKey(WebIServerSession session) throws WebObjectsException {
        if (session != null) {
            StringBuilder sb = new StringBuilder();
            // getSessionID() here takes no flag, so it follows whatever the wrapped implementation
            // does when no ID exists yet.
            sb.append(session.getSessionID());
            // For a proxy, getProjectID is the proxy's own ID. For example, session ID "S1" with
            // project "P9" gives "S1\nP9", while an empty or null project gives just "S1".
            if (StringUtils.isNotEmpty(session.getProjectID())) {
                sb.append("\n");
                sb.append(session.getProjectID());
            }
            return sb.toString();
        }
        // A null session gives a null key rather than an exception.
        return null;
    }

    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // Any WebIServerSession can match, not only proxies, so a proxy equals a plain session
        // that has the same session ID and project ID.
        if (!(obj instanceof WebIServerSession)) return false;
        
        WebIServerSession session = (WebIServerSession) obj;
        try {
            // Both IDs must match through StringUtils.isEqual. A WebObjectsException from either
            // side is rethrown unchecked, because equals cannot declare it.
            return StringUtils.isEqual(getSessionID(), session.getSessionID()) 
                && StringUtils.isEqual(getProjectID(), session.getProjectID());
        } catch (WebObjectsException ex) {
            throw new MSTRUncheckedException(ex); 
        }
    }
    
    
    @Override
    public int hashCode() {
        try {
            int result = 0;
            // Empty IDs add nothing to the hash. The project hash is shifted left by 8 before the
            // XOR, so a session ID and project ID with equal hashes do not cancel to 0: with both
            // hashes equal to h, the result is h ^ (h << 8) rather than 0.
            if (StringUtils.isNotEmpty(getSessionID())) {
                result ^= getSessionID().hashCode();
            }
            if (StringUtils.isNotEmpty(getProjectID())) {
                // The hash depends on the current project ID, so setProjectID or setProjectName
                // changes it.
                result ^= (getProjectID().hashCode() << 8);
            }
            return result;
        } catch (WebObjectsException ex) {
            throw new MSTRUncheckedException(ex);
        }
    }
    
    static void cleanupCacheProxies(WebSessionInfo session) {
        try {
            // The lookup goes by the given session's ID. Each proxy's cacheState keys are handed
            // to WebSessionInfoImpl.cleanupCaches together with that proxy. An unseen session ID
            // loads an empty set, so nothing is cleared. A CacheException ends the loop and is
            // swallowed.
            for (WebIServerSessionProxy proxy : sessionProxies.get(session)) {
                WebSessionInfoImpl.cleanupCaches(proxy.cacheState.keySet().iterator(), proxy);
            }
        } catch (CacheException ex) {}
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
    public String getMessageID() {
        return session.getMessageID();
    }

    /**
     * A cache whose entries are sets of proxies keyed by session ID. Callers pass the session
     * itself as the CacheHint.
     */
    private static class SessionProxies extends CacheBase {
        SessionProxies() throws IllegalArgumentException {
            super("pxs", false, -2, -1);
        }

        @Override
        protected String getKey(CacheHint itemDetails) throws CacheException {
            try {
                // The hint is cast to WebIServerSession, so only a session may be passed as the
                // hint. A failure to read its ID becomes a CacheException.
                return ((WebIServerSession)itemDetails).getSessionID();
            } catch (WebObjectsException ex) {
                throw new CacheException(ex);
            }
        }

        @Override
        protected Set<WebIServerSessionProxy> load(CacheHint loadDetails) throws CacheException {
            // A miss produces a new empty set, which callers then fill in place through add.
            return new HashSet<WebIServerSessionProxy>();
        }

        @Override
        public Set<WebIServerSessionProxy> get(CacheHint options) throws CacheException {
            // Narrows the base class result to the proxy set that load puts in.
            return (Set<WebIServerSessionProxy>) super.get(options);
        }
    };

}
