/*
 * Stands in for an underlying session while reporting its own project ID and, when given one, its
 * own user for login and user-info calls. Password and login changes are refused. The three
 * trusted-only calls are forwarded only if the underlying session is itself trusted. Identity in
 * equals and hashCode rests on the session ID and project ID, which also decides how the proxy
 * sits in the factory's shared proxy set. setCacheStateId records per-object cache state and
 * registers the proxy in that set, so the factory's cleanup can reach the recorded keys.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.localization.WebLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.Attributes;

/**
 * Session proxy with its own project ID (and optionally its own user); all
 * other calls go to the underlying session.
 */
class WebIServerSessionProxyImpl implements WebIServerSessionTrusted, WebIServerSessionProxyFactory.Proxy {
    /**
     * The proxy user stays null, so login and user info come from the underlying session.
     */
    WebIServerSessionProxyImpl(WebIServerSession underlyingSession, String proxyProjectDSSID) {
        this.session = underlyingSession;
        this.proxyProjectDSSID = proxyProjectDSSID;
    }

    /**
     * Chains to the two-argument constructor; passing a null user gives the same result as that
     * constructor.
     */
    WebIServerSessionProxyImpl(WebIServerSession underlyingSession, WebUser proxyUser, String proxyProjectDSSID) {
        this(underlyingSession, proxyProjectDSSID);
        this.proxyUser = proxyUser;
    }

    @Override
    public boolean isMDUser() throws WebObjectsException {
        return session.isMDUser();
    }

    /**
     * Returns null for an object key that was never recorded.
     */
    public Long getCacheStateId(String objects) {
        return cacheState.get(objects);
    }

    /**
     * Records the state, then adds this proxy to the shared set for the underlying session's ID,
     * so WebIServerSessionProxyFactory.cleanupCacheProxies can walk cacheState later. Registration
     * is skipped while the session has no ID, and any failure during it is ignored, so the map
     * entry stays either way. The set is a HashSet, and this class's equals and hashCode use only
     * the session and project ID. A second proxy with the same session and project is therefore
     * not added next to the first.
     */
    public void setCacheStateId(String objects, Long stateID) {
        cacheState.put(objects, stateID);
        try {
            if (StringUtils.isNotEmpty(session.getSessionID(false))) {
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

    /**
     * Setters like this one change the underlying session, so the change is seen through every
     * proxy that shares it.
     */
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

    @Override
    public String getProjectName() {
        try {
            // A non-empty proxy project ID is resolved to a name against the underlying session;
            // lookup failures surface as MSTRUncheckedException.
            if (StringUtils.isNotEmpty(proxyProjectDSSID)) {
                return WebProjectLookup.getInstance().getProjectName(session, proxyProjectDSSID);
            }

            return WebProjectLookup.getInstance().getProjectName(session, getProjectID());
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Never consults the underlying session, so a proxy built with a null project ID reports null
     * here.
     */
    @Override
    public String getProjectID() throws WebObjectsException, IllegalArgumentException {
        return proxyProjectDSSID;
    }

    @Override
    public void setProjectName(String projectName) {
        try {
            // If the lookup throws, the previous project ID is kept.
            proxyProjectDSSID = WebProjectLookup.getInstance().getProjectID(session, projectName);
        } catch (WebObjectsException e) {
        }
    }

    @Override
    public void setProjectID(String projectID) {
        proxyProjectDSSID = projectID;
    }

    @Override
    public int getAuthMode() {
        return session.getAuthMode();
    }

    @Override
    public void setAuthMode(int authenticationMode) {
        session.setAuthMode(authenticationMode);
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
     * The copy shares the underlying session, user and project ID. It starts with an empty
     * cacheState and its own lazily made factory, and it is not in the shared proxy set until it
     * records cache state.
     */
    @Override
    public WebIServerSession createCopy() {
        return new WebIServerSessionProxyImpl(session, proxyUser, proxyProjectDSSID);
    }

    @Override
    public SimpleList getOutOfComplianceLicenses(int[] licenseTypes) throws WebObjectsException {
        return session.getOutOfComplianceLicenses(licenseTypes);
    }

    @Override
    public int getApplicationType() {
        return session.getApplicationType();
    }

    @Override
    public void setApplicationType(int applicationType) {
        session.setApplicationType(applicationType);
    }

    @Override
    public int getSessionType() {
        return session.getSessionType();
    }

    /**
     * Delegated, so the proxy's session ID always matches the underlying session's, and that ID is
     * what keys the shared proxy set.
     */
    @Override
    public String getSessionID() throws WebObjectsException {
        return session.getSessionID();
    }

    @Override
    public String getSessionID(boolean autoRefresh) throws WebObjectsException {
        return session.getSessionID(autoRefresh);
    }

    @Override
    public void setSessionID(String id) {
        session.setSessionID(id);
    }

    @Override
    public int getLocaleID() {
        return session.getLocaleID();
    }

    @Override
    public void setLocaleID(int id) {
        session.setLocaleID(id);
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
    public void setTimeZoneID(String id) {
        session.setTimeZoneID(id);
    }

    @Override
    public TimeZone getTimeZone() {
        return session.getTimeZone();
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        session.setTimeZone(timeZone);
    }

    @Override
    public String getLogin() {
        if (proxyUser != null) {
            // A proxy user whose login name is still null is populated on demand with flags set to
            // 1. If that fails, the error is logged and the possibly null login name is returned
            // anyway.
            if (proxyUser.getLoginName() == null) {
                try {
                    proxyUser.setFlags(1);
                    proxyUser.populate();
                } catch (WebObjectsException e) {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "getLogin", "EXCEPTION", e);
                }
            }
            return proxyUser.getLoginName();
        }

        return session.getLogin();
    }

    @Override
    public String getLDAPDistinguishedName() {
        return session.getLDAPDistinguishedName();
    }

    /**
     * Login and password cannot be changed through a proxy; canChangePassword below reports false
     * to match.
     */
    @Override
    public void setLogin(String login) {
        throw new UnsupportedOperationException("setLogin(String)");
    }

    @Override
    public void setLDAPDistinguishedName(String ldapDistinguishedName) {
        session.setLDAPDistinguishedName(ldapDistinguishedName);
    }

    @Override
    public void setPassword(String pwd) {
        throw new UnsupportedOperationException("setPassword(String password)");
    }

    @Override
    public void changePassword(String newPassword) throws WebObjectsException {
        throw new UnsupportedOperationException("changePassword(String newPassword)");
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) throws WebObjectsException {
        throw new UnsupportedOperationException("changePassword(String oldPassword, String newPassword)");
    }

    @Override
    public boolean canChangePassword() {
        return false;
    }

    /**
     * Closes the underlying session itself, which affects every proxy that wraps it.
     */
    @Override
    public void closeSession() throws WebObjectsException {
        session.closeSession();
    }

    @Override
    public WebObjectInfo getUserInfo() throws WebObjectsException {
        // When a proxy user is present it is returned without any refresh; the autoRefresh flag in
        // the overload below is likewise ignored in that case.
        return (proxyUser != null) ? proxyUser : session.getUserInfo();
    }

    @Override
    public WebObjectInfo getUserInfo(boolean autoRefresh) throws WebObjectsException {
        return (proxyUser != null) ? proxyUser : session.getUserInfo(autoRefresh);
    }

    @Override
    public boolean isAlive() throws WebObjectsException {
        return session.isAlive();
    }

    @Override
    public void refresh() throws WebObjectsException {
        session.refresh();
    }

    @Override
    public void reconnect() throws WebObjectsException {
        session.reconnect();
    }

    @Override
    public WebObjectsFactory getFactory() {
        // Created on first use and bound to this proxy rather than the underlying session, so each
        // proxy keeps one factory of its own.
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
    public void setDisplayLocale(Locale locale) {
        session.setDisplayLocale(locale);
    }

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
    public void saveState(StringBuffer buffer, int flags) throws UnsupportedOperationException {
        session.saveState(buffer, flags);
    }

    @Override
    public void saveState(StringBuffer buffer, int flags, int details) throws UnsupportedOperationException {
        session.saveState(buffer, flags, details);
    }

    @Override
    public boolean restoreState(SAXSupport saxSupport, String namespaceURI, String localName, String qName, Attributes attributes) {
        return session.restoreState(saxSupport, namespaceURI, localName, qName, attributes);
    }

    @Override
    public String getKey() {
        return session.getKey();
    }

    @Override
    public void populate(WebIServerSession existingSession) {
        session.populate(existingSession);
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
    public void setMetadataLocale(Locale obj) {
        session.setMetadataLocale(obj);
    }

    @Override
    public WebLocale getMetadataWebLocale() {
        return session.getMetadataWebLocale();
    }

    @Override
    public void setWarehouseDataLocale(Locale obj) {
        session.setWarehouseDataLocale(obj);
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
    public void setGSSCredential(GSSCredential cred) {
        session.setGSSCredential(cred);
    }

    @Override
    public WebLocale getDisplayWebLocale() {
        return session.getDisplayWebLocale();
    }

    @Override
    public void setMessagesLocale(Locale datasourceLocale) {
        session.setMessagesLocale(datasourceLocale);
    }

    @Override
    public WebLocale getMessagesWebLocale() {
        return session.getMessagesWebLocale();
    }

    @Override
    public void setNumberLocale(Locale numberLocale) {
        session.setNumberLocale(numberLocale);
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
    public void setPartialURL(String url) {
        session.setPartialURL(url);
    }

    @Override
    public String generateNewTrustToken(String ID) throws WebObjectsException {
        return session.generateNewTrustToken(ID);
    }

    @Override
    public void deleteTrustToken(String ID, String trustToken) throws WebObjectsException {
        session.deleteTrustToken(ID, trustToken);
    }

    @Override
    public String getTrustToken() {
        return session.getTrustToken();
    }

    @Override
    public void setTrustToken(String trustToken) {
        session.setTrustToken(trustToken);
    }

    @Override
    public void resolveLocalesOnly() throws WebObjectsException {
        // Runs the shared locale resolution against this proxy instead of delegating to the
        // underlying session.
        WebIServerSessionImpl.resolveLocalesOnly(this);
    }

    @Override
    public void updateSessionParameters() throws WebObjectsException {
        session.updateSessionParameters();
    }

    @Override
    public boolean checkUserPrivilege(int features) throws WebObjectsException {
        return session.checkUserPrivilege(features);
    }

    /**
     * Any WebIServerSession with the same session ID and project ID is equal, including a plain
     * session or another proxy with a different proxy user. For example, a proxy for session S1
     * with project P1 equals a session reporting S1 and P1, but not one reporting S1 and P2.
     * Checked exceptions from the ID getters are rethrown unchecked.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WebIServerSession)) {
            return false;
        }

        WebIServerSession session = (WebIServerSession) obj;
        try {
            return StringUtils.isEqual(getSessionID(), session.getSessionID()) && StringUtils.isEqual(getProjectID(), session.getProjectID());
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Each trusted-only call below forwards only when the underlying session implements
     * WebIServerSessionTrusted. Otherwise it throws UnsupportedOperationException naming the
     * underlying class.
     */
    @Override
    public void setNTSID() {
        if (session instanceof WebIServerSessionTrusted) {
            ((WebIServerSessionTrusted) session).setNTSID();
        } else {
            throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
        }
    }

    @Override
    public String getPassword() {
        if (session instanceof WebIServerSessionTrusted) {
            return ((WebIServerSessionTrusted) session).getPassword();
        } else {
            throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
        }
    }

    @Override
    public void clearNTSID() {
        if (session instanceof WebIServerSessionTrusted) {
            ((WebIServerSessionTrusted) session).clearNTSID();
        } else {
            throw new UnsupportedOperationException("Not supported with underlying " + session.getClass().getName());
        }
    }

    /**
     * Mixes the same two values that equals compares, and an empty ID adds nothing. The project ID
     * hash is shifted left by 8 before the XOR, so equal non-zero hashes do not cancel to 0 as a
     * plain XOR would. For example, session hash 3 and project hash 1 give 3 ^ 256 = 259.
     */
    @Override
    public int hashCode() {
        try {
            int result = 0;
            if (StringUtils.isNotEmpty(getSessionID())) {
                result ^= getSessionID().hashCode();
            }
            if (StringUtils.isNotEmpty(getProjectID())) {
                result ^= getProjectID().hashCode() << 8;
            }
            return result;
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    @Override
    public WebIServerSession getUnderlyingSession() {
        return session;
    }

    /**
     * True if this proxy has its own user or if any proxy it wraps, checked recursively, has one.
     * getCacheKey relies on this to decide whether to append a user ID.
     */
    @Override
    public boolean hasProxyUser() {
        return (proxyUser != null) || ((session instanceof WebIServerSessionProxyFactory.Proxy)
                && ((WebIServerSessionProxyFactory.Proxy) session).hasProxyUser());
    }

    @Override
    public String getMessageID() {
        return session.getMessageID();
    }

    /**
     * Passes extra parameters on to the underlying session.
     */
    @Override
    public void setExtraParams(String extraParams) {
        session.setExtraParams(extraParams);
    }

    @Override
    public String getExtraParams() {
        return session.getExtraParams();
    }

    /**
     * The wrapped session, fixed for the proxy's lifetime; createCopy reuses the same instance.
     */
    private final WebIServerSession session;
    /**
     * Replaced by setProjectID and setProjectName; changing it also changes equals and hashCode.
     */
    private String proxyProjectDSSID;
    /**
     * Null means user-related calls fall through to the underlying session.
     */
    private WebUser proxyUser;
    private WebObjectsFactory factory;

    /**
     * Maps an object key to a cache-state ID. It is package visible because
     * WebIServerSessionProxyFactory.cleanupCacheProxies reads its keys.
     */
    Map<String, Long> cacheState = new HashMap<String, Long>();

    /**
     * Class name used as the source class in log records.
     */
    private static final String CLASSNAME = WebIServerSessionProxyImpl.class.getName();
}
