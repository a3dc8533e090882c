/*
 * Singleton entry point that hands out system-default and user preferences, each backed by a
 * cache. System defaults come from unsessionedPreferencesCache, keyed by server name plus project
 * ID and loaded from SysPrefType defaults and the unsessioned definitions. User preferences come
 * from userPreferencesCache, loaded with the sessioned definitions. Callers without a real session
 * get a shared null-object session, or an IPA variant whose server name comes from extra
 * parameters; server-name lookups reuse sessions kept in weak maps under one lock. isConfigured
 * checks once, and retries after failures, that the definitions and defaults files can be found.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.Cache;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.ProjectCacheBase;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfoList;
import com.ralrerix.web.objects.localization.WebLocale;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.Attributes;

/**
 * Manages access to all {@link Preferences}.
 * <p>
 * <strong>Preference files:</strong>
 * <table border="1" width="100%" cellspacing="0" cellpadding="10" summary="">
 *   <tr bgcolor="#003366" align="left" valign="top">
 *     <td align="left" colspan="3"><font color="#003366" size="+1" face="Times New Roman, Times, serif"></font><font size="-1" face="Verdana, Arial, Helvetica, sans-serif"><strong><font color="#FFFFFF">Preference
 *       Stores Properties</font></strong></font></td>
 *     </tr>
 *     <tr>
 *       <td bgcolor="#FFFFFF">sys_definitions.xml</td>
 *       <td bgcolor="#FFFFFF">Definitions/Schema of each system preference</td>
 *       <td bgcolor="#FFFFFF">SysPrefType.getDefinition().setFilePath(String filePath)</td>
 *     </tr>
 *     <tr>
 *       <td bgcolor="#FFFFFF">sys_defaults.xml</td>
 *       <td bgcolor="#FFFFFF">Default values for each system preference</td>
 *       <td bgcolor="#FFFFFF">SysPrefType.getUnsessionedDefaults().setFilePath(String filePath)</td>
 *     </tr>
 *   </table>
 */
public class PreferencesMgr {
    /**
     * Created during class initialization, before the static block below runs, since static
     * initializers run in textual order.
     */
    private static final PreferencesMgr theInstance = new PreferencesMgr();
    private static final String CLASSNAME = "com.ralrerix.web.preferences.PreferencesMgr";
    /**
     * Set and read only through setVersion and getVersion; the manager itself never interprets it.
     */
    private String _version;
    /**
     * Key = PreferenceDefinitionMap
     * Value = preference name to def map
     *
     * Used to capture system level definitions that the web administrator
     * can define and that each user must conform to
     */
    private static final Cache sessionDefinitionCache = new SessionedDefinitionsCache(); // scope of each preference and the available options
    private static final Cache unsessionedDefinitionCache = UnsessionedCaches.getInstance().getDefinition(); // scope of each preference and the available options


    // user defined values for each of the system preferences
    private static final Cache userPreferencesCache = new UserPreferencesCache();
    // system default values per server and project
    private static final Cache unsessionedPreferencesCache = new UnsessionedPreferencesCache();
    /**
     * Shared null-object session used whenever a caller has no session; its server name is always
     * "", so it maps to the "" key of the defaults cache.
     */
    private static final WebIServerSession EMPTY_SESSION = new EmptyWebIServerSession();

    /**
     * Server name to session, so repeated calls for one server reuse one session object;
     * WeakHashMap drops an entry once its key string is no longer strongly reachable elsewhere.
     */
    private Map serverSessions = new WeakHashMap();
    /**
     * Sessions created by getIPASysDefaultPreferences for a named server.
     */
    private Map ipaserverSessions = new WeakHashMap();
    /**
     * Lock object for both session maps; any access to them in this class happens inside
     * synchronized blocks on it.
     */
    private int[] serverSessionSync = new int[0];


    static {
        // create these to register caches
        ServerPrefCache.getInstance();
        // Each getInstance call runs purely for its side effect of creating and registering that
        // cache before any preferences are requested.
        ProjectPrefCache.getInstance();
        UserPrefCache.getInstance();
        UserProjectPrefCache.getInstance();
        UnsessionedCaches.getInstance().getSystem();
        UnsessionedCaches.getInstance().getServer();
        UnsessionedCaches.getInstance().getProject();
        SessionedLocaleMDCaches.getInstance();
        SessionedLocaleWHDCaches.getInstance();
        SessionedLocaleMessagesCaches.getInstance();
        SessionedLocaleNumberDateCaches.getInstance();
        SessionedLocaleInterfaceCaches.getInstance();
        EMPTY_SESSION.setServerName("");
    }

    private PreferencesMgr() {
        // nop
    }

    /**
     * Returns the instance of the manager (see {@link PreferencesMgr} for usage).
     *
     * @return instance
     */
    public static PreferencesMgr getInstance() {
        return theInstance;
    }

    /**
     * Retrieves default {@link Preferences}.<br>
     * See main {@link PreferencesMgr} Javadocs for more info.
     *
     * @return {@link Preferences} default
     * @throws PreferencesException
     */
    public Preferences getSysDefaultPreferences() throws PreferencesException {
        // Same result as passing null to the session overload: both fall back to EMPTY_SESSION.
        return getSysDefaultPreferences(EMPTY_SESSION);
    }

    /**
     * Retrieves default {@link Preferences}.<br>
     * See main {@link PreferencesMgr} Javadocs for more info.
     *
     * @param serverName
     * @return {@link Preferences} for the specified serverName
     */
    public Preferences getSysDefaultPreferences(String serverName) throws PreferencesException {
        WebIServerSession session;
        // Lookup and insertion happen under one lock, so two threads asking for the same new
        // server create only one session.
        synchronized (serverSessionSync) {
            session = (WebIServerSession) serverSessions.get(serverName);
            if (session == null) {
                session = WebObjectsFactory.getInstance().getIServerSession();
                session.setServerName(serverName);
                serverSessions.put(serverName, session);
            }
        }
        // The session only supplies the cache key; values for a server are shared by every caller
        // that asks with that name.
        return getSysDefaultPreferences(session);
    }
    /**
     * Retrieves default {@link Preferences} for IPA. When the server name is empty,
     * the extra parameters are used to identify the session.
     *
     * @param serverName
     * @param extraParams
     * @return {@link Preferences} for the specified serverName and extraParams
     */
    public Preferences getIPASysDefaultPreferences(String serverName, String extraParams) throws PreferencesException {
        WebIServerSession session;
        synchronized (serverSessionSync) {
            // With an empty server name a fresh session is built on every call and is never
            // stored; it reports extraParams as its server name, so, for example, extraParams "x"
            // yields defaults-cache key "x".
            if (StringUtils.isEmpty(serverName)) { //In IPA senario, server name may be empty cause there is no server involved     
                session = new IPAEmptyWebIServerSession();
                session.setServerName(extraParams);
            } else { //this is a on-server run, server name is the one user selected
                // Reuses a session cached by getSysDefaultPreferences(String) when one exists;
                // otherwise the new session is recorded in ipaserverSessions.
                session = (WebIServerSession) serverSessions.get(serverName);
                if (session == null) {
                    session = WebObjectsFactory.getInstance().getIServerSession();
                    session.setServerName(serverName);
                    ipaserverSessions.put(serverName, session);
                }
            }
            // Applied to reused sessions too, so the latest extraParams overwrite those of an
            // earlier call on the same session.
            session.setExtraParams(extraParams);
        }
        return getSysDefaultPreferences(session);
    }

    /**
     * Retrieves default {@link Preferences}.<br>
     * See main {@link PreferencesMgr} Javadocs for more info.
     *
     * @param serverName
     * @param projectName
     * @return {@link Preferences} for the specified serverName and projectName
     */
    public Preferences getSysDefaultPreferences(String serverName, String projectName) throws PreferencesException {
        try {
            // A new session is built on each call and not kept; which cached entry it reaches
            // depends only on the key the defaults cache derives from it.
            WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
            if (StringUtils.isNotEmpty(serverName)) { session.setServerName(serverName); }
            if (StringUtils.isNotEmpty(projectName)) { session.setProjectName(projectName); }
            return (Preferences) unsessionedPreferencesCache.get(session);
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }

    /**
     * Retrieves default {@link Preferences}.
     * If {@link WebIServerSession} is null, the defaults of an empty session are returned<br>
     * See main {@link PreferencesMgr} Javadocs for more info.
     *
     * @param hint
     * @return {@link Preferences} for the specified {@link WebIServerSession}
     * @see PreferencesMgr
     */
    public Preferences getSysDefaultPreferences(WebIServerSession hint) throws PreferencesException {
        try {
            if(hint == null){
                hint = EMPTY_SESSION;
            }
            // Any session with an empty server name resolves to the single "" entry, whatever its
            // project.
            return (Preferences) unsessionedPreferencesCache.get(hint);
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }
    /**
     * Returns the user {@link Preferences} for the given session,
     * or null if the session is null.
     *
     * @return {@link Preferences} user
     * @throws PreferencesException
     */


    public Preferences getUserPreferences(WebIServerSession session) throws PreferencesException {
        if(session == null){
            return null;
        }
        try {
            // The cached object is reused for later calls on the same session key, and its hint is
            // reset to the session passed in each time.
            PreferencesImpl up = (PreferencesImpl) userPreferencesCache.get(session);
            up.hint = session;
            return up;
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }
    /**
     * Returns the user {@link Preferences} that are not bound to any session,
     * based on the system preference definitions.
     *
     * @return {@link Preferences} defaults
     * @throws PreferencesException
     */
    public Preferences getUserDefaultPreferences() throws PreferencesException {
        try {
            // Builds a fresh UserPreferencesImpl on every call with no session bound; only the
            // definitions map comes from a cache.
            PreferenceDefinitionsMap def = (PreferenceDefinitionsMap) getSessionDefinitionCache().get(SysPrefType.getDefinition());
            //now return the map used to put prefs in
            return new UserPreferencesImpl(null, def);
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }


    /**
     * Null-object session: getters return null, "", 0 or false, setters do nothing, and the locale
     * getters share one empty WebLocale.
     */
    private static class EmptyWebIServerSession implements WebIServerSession {
        private static final WebLocale EMPTY_WEB_LOCALE = new EmptyWebLocaleImpl();
        @Override
        public Long getCacheStateId(String stateName) {
            return null;
        }
        @Override
        public void setCacheStateId(String stateName, Long changeCount) {
            // nop
        }

        @Override
        public String generateNewTrustToken(String ServerName) {
            return null;
        }
        @Override
        public void deleteTrustToken(String TrustToken, String ServerName) {
            //nop
        }
        @Override
        public String getTrustToken() {
            //nop
            return null;
        }
        @Override
        public void setTrustToken(String TrustToken) {
            //nop
        }
        @Override
        public String getSessionKey() {
            //nop
            return null;
        }
        @Override
        public void setSessionKey(String n) {
            //nop
        }

        @Override
        public WebSessionInfoList getSessionList() {
            return null;
        }
        @Override
        public void setActive() {
            //nop
        }
        @Override
        public boolean isActive() {
            return false;
        }
        @Override
        public boolean isDirty() {
            return false;
        }
        @Override
        public void setDirty(boolean b) {
            // nop
        }
        @Override
        public void closeSession() throws WebObjectsException {
            // nop
        }
        @Override
        public boolean isAlive() throws WebObjectsException {
            return false;
        }
        @Override
        public String getProjectName() {
            return "";
        }
        @Override
        public void setProjectName(String pProjectName) {
            // nop
        }
        @Override
        public String getLogin() {
            return null;
        }
        @Override
        public void setLogin(String pLogin) {
            // nop
        }
        @Override
        public void setPassword(String pPassword) {
            // nop
        }
        @Override
        public String saveState(int theFlags) {
            return null;
        }
        @Override
        public String saveState() {
            return null;
        }

        @Override
        public void saveState(StringBuffer sb, int theFlags, int dummy) throws UnsupportedOperationException {
            // nop
        }
        @Override
        public void saveState(StringBuffer sb, int theFlags) throws UnsupportedOperationException {
            // nop
        }
        @Override
        public boolean restoreState(String sb) {
            return false;
        }
        @Override
        public boolean restoreState(SAXSupport sax, String uri, String localName, String qName, Attributes attrs) {
            return false;
        }
        @Override
        public void setTimeZoneID(String timeZoneID) {
            // nop
        }
        @Override
        public void setTimeZone(TimeZone timeZone) {
            // nop
        }
        @Override
        public void setLocale(Locale setLocale) {
            // nop
        }
        @Override
        public void setLocaleID(int localeID) {
            // nop
    }
        @Override
        public void setWarehouseDataLocale(Locale whdLocale) {
            // nop
        }
        @Override
        public void setNumberLocale(Locale numberLocale) {
            // nop
        }
        @Override
        public void setMessagesLocale(Locale messagesLocale) {
            // nop
        }
        @Override
        public Locale getMessagesLocale() {
            return null;
        }
        @Override
        public void setMetadataLocale(Locale metadataLocale) {
            // nop
        }
        @Override
        public void setMetadataLocale(WebLocale metadataLocale) {
            // nop
        }
        @Override
        public void setDisplayLocale(Locale displayLocale) {
            // nop
        }
        @Override
        public String getTimeZoneID() {
            return null;
        }
        @Override
        public TimeZone getTimeZone() {
            return null;
        }
        @Override
        public Locale getLocale() {
            return null;
        }
        @Override
        public int getLocaleID() {
            return 0;
        }
        @Override
        public Locale getMetadataLocale() {
            return null;
        }
        @Override
        public SimpleList getOutOfComplianceLicenses(int[] productIdsDummy) throws WebObjectsException {
            return null;
        }
        @Override
        public String getPartialURL() {
            return null;
        }
        @Override
        public void setPartialURL(String url) {
            // nop
        }
        @Override
        public WebObjectInfo getUserInfo() throws WebObjectsException {
            return null;
        }
        @Override
        public WebObjectInfo getUserInfo(boolean noCache) throws WebObjectsException {
            return null;
        }
        @Override
        public void refresh() throws WebObjectsException {
            // nop
        }
        @Override
        public void reconnect() throws WebObjectsException {
            // nop
        }
        @Override
        public WebObjectsFactory getFactory() {
            return null;
        }
        @Override
        public String getSessionID() throws WebObjectsException {
            // Both getSessionID overloads delegate to getKey, so a subclass that overrides getKey
            // changes the session ID as well.
            return getKey();
        }
        @Override
        public String getSessionID(boolean noCache) throws WebObjectsException {
            return getKey();
        }
        @Override
        public void setSessionID(String id) {
            // nop
        }
        @Override
        public String getServerName() {
            return "";
        }
        @Override
        public void setServerName(String pServerName) {
            // nop
        }
        @Override
        public int getServerPort() {
            return 0;
        }
        @Override
        public void setServerPort(int port) {
            // nop
        }
        @Override
        public void setGSSCredential(GSSCredential securityCredential) {
            // nop
        }
        @Override
        public String getLDAPDistinguishedName() {
            return null;
        }
        @Override
        public void setLDAPDistinguishedName(String ldapDistinguishedName) {
            // nop
        }
        @Override
        public GSSCredential getGSSCredential() {
            return null;
        }
        @Override
        public String getProjectID() throws WebObjectsException, IllegalArgumentException {
            return "";
        }
        @Override
        public void setProjectID(String pProjectID) {
            // nop
        }
        @Override
        public int getAuthMode() {
            return 0;
        }
        @Override
        public void setAuthMode(int pAuthMode) {
            // nop
        }
        @Override
        public String getClientID() {
            return null;
        }
        @Override
        public void setClientID(String pClientID) {
            // nop
        }
        @Override
        public int getRegularWorkingSetSize() {
            return 0;
        }
        @Override
        public void setRegularWorkingSetSize(int pRegularWorkingSetSize) {
            // nop
        }
        @Override
        public int getSearchWorkingSetSize() {
            return 0;
        }
        @Override
        public void setSearchWorkingSetSize(int pSearchWorkingSetSize) {
            // nop
        }
        @Override
        public int getSessionFlags() {
            return 0;
        }
        @Override
        public void setSessionFlags(int pSessionFlags) {
            // nop
        }
        @Override
        public int getSessionType() {
            return 0;
        }
        @Override
        public String getWebVersion() {
            return null;
        }
        @Override
        public String getServerVersion() throws WebObjectsException {
            return null;
        }
        @Override
        public WebIServerSession createCopy() {
            // Returns the same object, since it holds no state that a copy could change.
            return this;
        }
        @Override
        public int getApplicationType() {
            return 0;
        }
        @Override
        public void setApplicationType(int pApplicationType) {
            // nop
        }
        @Override
        public void changePassword(String pPassword) throws WebObjectsException {
            // nop
        }
        @Override
        public void changePassword(String oldPassword, String newPassword) throws WebObjectsException {
            // nop
        }
        @Override
        public boolean canChangePassword() {
            return false;
        }
        @Override
        public String getKey() {
            return "";
        }
        @Override
        public boolean isMDUser() throws WebObjectsException {
            return false;
        }
        @Override
        public void updateSessionParameters() throws WebObjectsException {
            // nop
        }

        @Override
        public void setToken(Object ServerToken) {
            // nop
        }

        @Override
        public void clearToken() {
            // nop
        }
        @Override
        public boolean checkUserPrivilege(int PriviledgeId) throws WebObjectsException {
            return false;
        }

        @Override
        public void setExtraParams(String extras) {
            //do nothing
        }

        @Override
        public String getExtraParams() {
            return null;
        }

        @Override
        public void populate(WebIServerSession metadataLocale) {

        }
        /**
         * Placeholder locale with no Locale, resolution 1 and the feature reported as available;
         * its copy is itself.
         */
        private static class EmptyWebLocaleImpl implements WebLocale {
            @Override
            public WebLocale createCopy() {
                return this;
            }
            @Override
            public Locale getLocale() {
                return null;
            }
            @Override
            public void setLocale(Locale l) {
                // nop
            }
            @Override
            public int getResolution() {
                return 1;
            }
            @Override
            public void setResolution(int theResolution) {
                // nop
            }
            @Override
            public boolean isFeatureAvailable() {
                return true;
            }
            @Override
            public String saveState(int theFlags) {
                return null;
            }
            @Override
            public String saveState() {
                return null;
            }
            @Override
            public void saveState(StringBuffer sb, int theFlags, int dummy) throws UnsupportedOperationException {
                // nop
            }
            @Override
            public void saveState(StringBuffer sb, int flags) throws UnsupportedOperationException {
                // nop
            }
            @Override
            public boolean restoreState(String str) {
                return false;
            }
            @Override
            public boolean restoreState(SAXSupport sax, String uri, String localName, String qName, Attributes attrs) {
                return false;
            }
        }

        @Override
        public String getMessageID() {

            return null;
        }

        @Override
        public Locale getDisplayLocale() {

            return null;
        }

        @Override
        public WebLocale getNumberWebLocale() {
            return EMPTY_WEB_LOCALE;
        }
        @Override
        public WebLocale getDisplayWebLocale() {
            return EMPTY_WEB_LOCALE;
        }
        @Override
        public WebLocale getMessagesWebLocale() {
            return EMPTY_WEB_LOCALE;
        }
        @Override
        public WebLocale getMetadataWebLocale() {
            return EMPTY_WEB_LOCALE;
        }
        @Override
        public WebLocale getWarehouseDataWebLocale() {
            return EMPTY_WEB_LOCALE;
        }

        @Override
        public void resolveLocalesOnly() throws WebObjectsException {
            // nop
        }


    }
    public boolean isConfigured() {
        // Fast path without the lock; once the state is CONFIGURED_TRUE it never changes, so no
        // further file lookups happen.
        if (isConfigured == CONFIGURED_TRUE) { return true; }
        // a failure is only logged when the lookup fails again after an earlier failure
        boolean more = true;
        synchronized (this) {
            switch (isConfigured) {
            // A first call starts from CONFIGURED_NOT_INITIALIZED with more still true; for
            // example, missing files set CONFIGURED_FALSE silently, and the next call enters here,
            // clears more and retries, and logs if the retry fails too.
            case CONFIGURED_FALSE:
                more = false;
                // fall through
            case CONFIGURED_NOT_INITIALIZED:
                try {
                    String definitionFile = SysPrefType.getDefinition().getFilePath();
                    String defaultsFile = SysPrefType.getUnsessionedDefaults().getFilePath();
                    // Empty paths from SysPrefType fall back to the standard file names listed in
                    // the class Javadoc.
                    if (StringUtils.isEmpty(definitionFile)) {
                        definitionFile = "sys_definitions.xml";
                    }
                    if (StringUtils.isEmpty(defaultsFile)) {
                        defaultsFile = "sys_defaults.xml";
                    }
                    String definitionPath = FileFinder.findPathJar(definitionFile);
                    defaultsFile = FileFinder.findPathJar(defaultsFile);
                    // Both files must be found; either lookup returning null leaves the manager
                    // unconfigured and eligible for another attempt.
                    isConfigured = (definitionPath == null || defaultsFile == null) ? CONFIGURED_FALSE : CONFIGURED_TRUE;
                    if (! more && isConfigured != CONFIGURED_TRUE) {
                        String txt = "Preferences not configured. sys_defaults.xml='" + defaultsFile + "' sys_definitions.xml='" + definitionFile + "'";
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "isConfigured", txt, new MSTRCheckedException(txt));
                    }
                } catch (IOException e) {
                    // nop
                }
            }
        }
        return isConfigured == CONFIGURED_TRUE;
    }

    PreferenceDefinition createPreference(String name, PreferenceLevels levels) {
        return new PreferenceDefinitionImpl(name, levels);
    }


    /**
     * The class must have a no-argument constructor and produce a PreferenceDefinitionImpl; any
     * reflection failure, including the cast, becomes a PreferencesException.
     */
    PreferenceDefinitionImpl createPreference(String name, PreferenceLevels levels,Class impl) throws PreferencesException {
        PreferenceDefinitionImpl def = null;
        try {
            def = (PreferenceDefinitionImpl)impl.newInstance();
        } catch (Exception e) {
            throw new PreferencesException(e);
        }
        def.setName(name);
        def.setEnumPreferenceLevels(levels);
        return def;
    }
    PreferenceDefinitionImpl createPreference(Attributes attrs, PreferenceLevels uselevels) throws PreferencesException {
        String clss = SAXSupport.getStrAttribute(attrs, "class", null);
        PreferenceDefinitionImpl def = null;
        // A missing or empty class attribute means the base PreferenceDefinitionImpl; otherwise
        // the named class is built by reflection, and its failure is both logged and thrown.
        if (clss != null && ! "".equals(clss)) {
            try {
                def = (PreferenceDefinitionImpl) ReflectionHelper.newInstance(clss);
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "createPreference", e.getClass().getName(), e);
                throw new PreferencesException(e);
            }
        } else {
            def = new PreferenceDefinitionImpl();
        }
        // Every other attribute is applied by the definition itself, for both the plain and the
        // reflective case.
        def.setAttributes(attrs, uselevels);
        return def;
    }
    void setVersion(String strValue) {
        this._version = strValue;
    }
    String getVersion() {
        return _version;
    }
    /**
     * Used by getUserDefaultPreferences and the user cache loader, so both read the same sessioned
     * definitions.
     */
    static Cache getSessionDefinitionCache(){
        return sessionDefinitionCache;
    }
    static Cache getUnsessionedDefinitionCache(){
        return unsessionedDefinitionCache;
    }

    private static class UnsessionedPreferencesCache extends ProjectCacheBase {
        protected UnsessionedPreferencesCache() {
            super("prfs.uns", "prun");
        }
        @Override
        protected Object getKey(CacheHint hint) throws CacheException {
            WebIServerSession session = (WebIServerSession) hint;
            if (StringUtils.isEmpty(session.getServerName())){
                // for null or empty server name, use empty string as key, because null key is not supported
                return "";
            }
            try {
                return StringUtils.isEmpty(session.getProjectID()) ?
                        session.getServerName() :
                            session.getServerName() + StringUtils.NEWLINE +
                            session.getProjectID();
            } catch (WebObjectsException e) {
                // A failure reading the project ID surfaces as a CacheException from the cache
                // lookup.
                throw new CacheException(e);
            }
        }
        @Override
        protected Object load(CacheHint hint) throws CacheException {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME + "$UnsessionedPreferencesCache", "load", "ENTRY", hint);
            }
            try {
                // Values come from the session-specific defaults, and the definitions come from
                // the unsessioned definitions cache keyed by the defaults type.
                SysDefaultPrefType prefs = SysPrefType.getDefault((WebIServerSession) hint);
                PreferenceDefinitionsMap def = (PreferenceDefinitionsMap) getUnsessionedDefinitionCache().get(SysPrefType.getUnsessionedDefaults());
                return new SysDefaultPreferencesImpl(prefs, def);
            } catch (PreferencesException e) {
                throw new CacheException(e);
            } finally {
                // Runs in finally, so the RETURN trace is logged on failure as well as on success.
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME + "$UnsessionedPreferencesCache", "load", "RETURN");
                }
            }
        }
    }
    private static class UserPreferencesCache extends SessionCacheBase {
        protected UserPreferencesCache() {
            super("prfs.usr", "prup");
        }
        @Override
        protected Object load(CacheHint hint) throws CacheException {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME + "$UserPreferencesCache", "load", "ENTRY", hint);
            }
            try {
                WebIServerSession session = (WebIServerSession) hint;
                // always load user preference with session
                PreferenceDefinitionsMap def = (PreferenceDefinitionsMap) getSessionDefinitionCache().get(SysPrefType.getDefinition());
                return new UserPreferencesImpl(session, def);
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME + "$UserPreferencesCache", "load", "RETURN");
                }
            }
        }
    }

    /**
     * Three-state flag for isConfigured: 1 found, -1 failed at least once, 0 not yet checked.
     */
    private static final int CONFIGURED_TRUE = 1;
    private static final int CONFIGURED_FALSE = -1;
    private static final int CONFIGURED_NOT_INITIALIZED = 0;
    /**
     * Per-instance, but the only instance is the singleton.
     */
    private int isConfigured = CONFIGURED_NOT_INITIALIZED;

    /**
     * IPA null-object session that, unlike its parent, keeps a server name and extra parameters.
     */
    private static class IPAEmptyWebIServerSession extends EmptyWebIServerSession {
        private String mServerName;

        private String mExtraPara;

        @Override
        public String getKey() {
            // Uses the server name as the key, and so also as the inherited session ID; with the
            // inherited empty project ID, the defaults cache keys on this name alone.
            return mServerName;
        }

        @Override
        public String getServerName() {
            return mServerName;
        }

        @Override
        public void setServerName(String mServerName) {
            this.mServerName = mServerName;
        }

        @Override
        public void setExtraParams(String params) {
            mExtraPara = params;
        }

        @Override
        public String getExtraParams() {
            return mExtraPara;
        }
    }
}
