/*
 * Hands out preference objects through one shared instance: system default preferences chosen by
 * server and project, per-session user preferences, and plain user defaults. Each lookup turns its
 * inputs into a WebIServerSession and uses it as the cache hint. The unsessioned preferences cache
 * keys that session by server name and project ID and builds a SysDefaultPreferencesImpl from the
 * unsessioned definitions. The user preferences cache builds a UserPreferencesImpl from the
 * sessioned definitions. Sessions made from a bare server name or identity token are reused
 * through weak maps under one lock, and preference definitions can be built from XML attributes.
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
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfoList;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.localization.LocaleResolvePolicy;
import com.ralrerix.web.objects.localization.WebLocale;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.Attributes;

/** 
 * A manager for a set of <code>Preferences</code>.  
 */
public class PreferencesMgr {

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * locking.
     */
    private final static PreferencesMgr theInstance = new PreferencesMgr();
    private final static String CLASSNAME = "com.ralrerix.web.preferences.PreferencesMgr";
    private String _version;
	
	/**
	 * Definition caches are looked up with a SysPrefType descriptor as the hint and return a
	 * PreferenceDefinitionsMap; the sessioned one feeds user preferences, the unsessioned one
	 * feeds system defaults.
	 */
	private static final Cache sessionDefinitionCache = new SessionedDefinitionsCache();
    private static final Cache unsessionedDefinitionCache = UnsessionedCaches.getInstance().getDefinition();
	/**
	 * Both preference caches are static, so every caller of the singleton shares the same cached
	 * preference objects.
	 */
	private static final Cache userPreferencesCache = new UserPreferencesCache();
	private static final Cache unsessionedPreferencesCache = new UnsessionedPreferencesCache();
    /**
     * Stands in for "no session": getSysDefaultPreferences maps a null or missing session to it,
     * and its empty server name makes the cache key "".
     */
    private static final WebIServerSession EMPTY_SESSION = new EmptyWebIServerSession();

    /**
     * Server name to reusable session, so repeated calls for one server hand the cache the same
     * hint object. Keys are held weakly, so an entry may be cleared once its key string is no
     * longer strongly reachable; the next call then builds a new session.
     */
    private Map <String, WebIServerSession> serverSessions = new WeakHashMap<>();

	/**
	 * Identity token to reusable session for getIPASysDefaultPreferences; weak keys behave as for
	 * serverSessions.
	 */
	private Map <String, WebIServerSession> ipaserverSessions = new WeakHashMap<>();

    /**
     * Used only as a lock object; it guards both serverSessions and ipaserverSessions, so lookups
     * in either map are serialized together.
     */
    private int[] serverSessionSync = new int[0];
	
	/**
	 * Makes sure the preference and locale caches are created together with this class.
	 */
	static {
		// Each getInstance call is made only for its side effect of creating the cache singleton;
		// the returned values are discarded.
		ServerPrefCache.getInstance();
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
		// EmptyWebIServerSession.setServerName does nothing, so the placeholder keeps reporting ""
		// as its server name.
		EMPTY_SESSION.setServerName("");
	}
	
    
	/**
	 * Caches user preferences associated with a session.
	 */
	private static class UserPreferencesCache extends SessionCacheBase {
		/**
		 * The two strings are passed unchanged to SessionCacheBase; their meaning is defined
		 * there.
		 */
		protected UserPreferencesCache() {
			super("prfs.usr", "prup");
		}
		
		/**
		 * The hint must be the WebIServerSession the preferences belong to; a hint of another type
		 * fails with ClassCastException. The definitions map comes from the sessioned definition
		 * cache, so it is loaded at most as often as that cache reloads, and each new
		 * UserPreferencesImpl holds the session and map.
		 */
		protected Object load(final CacheHint hint) throws CacheException {
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME + "$UserPreferencesCache", "load", "ENTRY", hint);
			try {
				final WebIServerSession session = (WebIServerSession) hint;
				final Cache cache = getSessionDefinitionCache();
				final PreferenceDefinitionsMap map = (PreferenceDefinitionsMap) cache.get(SysPrefType.getDefinition());
				return new UserPreferencesImpl(session, map);
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME + "$UserPreferencesCache", "load", "RETURN");
			}
		}
	}
	
    /**
     * Caches System Default Preferences depending on the server and project
     * preferences.
     */
	private static class UnsessionedPreferencesCache extends ProjectCacheBase  {
		
        /**
         * The two strings are passed unchanged to ProjectCacheBase; their meaning is defined
         * there.
         */
        protected UnsessionedPreferencesCache() { 
            super("prfs.uns", "prun");
        }
        
        /**
         * The key decides which hints share one SysDefaultPreferencesImpl. Example: server "srvA"
         * with project ID "P1" gives "srvA" + NEWLINE + "P1"; server "srvA" with no project ID
         * gives "srvA"; an empty server name gives "" whatever the project.
         */
        protected Object getKey(final CacheHint hint) throws CacheException {
            final WebIServerSession session = (WebIServerSession) hint;
            
            // Keyed by server name, plus the project ID when one is set
            if (StringUtils.isEmpty( session.getServerName())) {
                // Checked before the project, so a session with no server never reaches
                // getProjectID and all such sessions share the global entry.
                return "";
            }
            
            try {
                if (StringUtils.isEmpty( session.getProjectID())) {
                    return session.getServerName();
                }
                // The separator keeps server and project apart in the joined key, so server "a"
                // with project "bc" does not collide with server "ab" with project "c" unless a
                // name itself holds that separator.
                return session.getServerName() + StringUtils.NEWLINE + session.getProjectID();
            }
            catch (WebObjectsException e) {
                // getProjectID may throw WebObjectsException; it is wrapped because the cache
                // contract allows only CacheException.
                throw new CacheException(e);
            }
        }
        protected Object load(final CacheHint hint) throws CacheException {
            if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME + "$UnsessionedPreferencesCache", "load", "ENTRY", hint);
            try {
                // The preference type is derived from the session, so the server and project used
                // for the key also select which defaults the type refers to.
                final SysDefaultPrefType type = SysPrefType.getDefault((WebIServerSession) hint);
                // The definitions are the same for every key; only the type above differs between
                // cached entries.
                final PreferenceDefinitionsMap map = (PreferenceDefinitionsMap) getUnsessionedDefinitionCache().get(SysPrefType.getUnsessionedDefaults());
                return new SysDefaultPreferencesImpl(type, map);
            } catch (PreferencesException e) {
                throw new CacheException(e);
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME + "$UnsessionedPreferencesCache", "load", "RETURN");
            }
        }
	}

	
	// Placeholder session for preferences that are not session specific;
	// it reports an empty server name and project name instead of null
	private static class EmptyWebIServerSession implements WebIServerSession {
        /**
         * One immutable-looking locale shared by all placeholder sessions; every get...WebLocale
         * method returns it instead of null.
         */
        private static final WebLocale EMPTY_WEB_LOCALE = new EmptyWebLocaleImpl();
        
		public boolean checkUserPrivilege(int privilege) throws WebObjectsException {
			return false;
		}

		public String getServerName() {
			return "";
		}

        public int getServerPort() {
            return 0;
        }

        public void setServerPort(int port) {
        }

		public void setServerName(final String name) {
			// NOOP
		}

		public String getProjectName() {
			return "";
		}

		public void setProjectName(final String name) {
			// NOOP
		}

		public String getProjectID() throws WebObjectsException, IllegalArgumentException {
			return "";
		}

		public void setProjectID(final String projectID) {
			// NOOP
		}

		public int getAuthMode() {
			return 0;
		}

		public void setAuthMode(final int mode) {
			// NOOP
		}

		public String getClientID() {
			return null;
		}

		public void setClientID(final String clientID) {
			// NOOP
		}

		public String getClientVersion() {
			return null;
		}

		public void setClientVersion(final String clientVersion) {
			// NOOP
		}

		public int getRegularWorkingSetSize() {
			return 0;
		}

		public void setRegularWorkingSetSize(final int ws) {
			// NOOP
		}

		public int getSearchWorkingSetSize() {
			return 0;
		}

		public void setSearchWorkingSetSize(final int ws) {
			// NOOP
		}

        public int getSessionFlags() {
            return 0;
        }

        public void setSessionFlags(int flags) {
            // NOOP
        }

		/**
		 * Returns the same instance instead of a copy, since the placeholder stores no state.
		 */
		public WebIServerSession createCopy() {
			return this;
		}

		public SimpleList getOutOfComplianceLicenses(int[] severities) throws WebObjectsException {
			return null;
		}

		public int getApplicationType() {
			return 0;
		}

		public void setApplicationType(final int appType) {
			// NOOP
		}

		public void setWarehouseDataLocale(final Locale locale) {
			// NOOP
		}
		
		/**
		 * The empty key is what the unsessioned cache and getSessionID see for this placeholder.
		 */
		public String getKey() {
			return "";
		}
		
		public void populate(final WebIServerSession sessionServices) {
		}

		public String getWebVersion() {
			return null;
		}
		
		public WebLocale getMessagesWebLocale() {
            return EMPTY_WEB_LOCALE;
		}
		
		public boolean isMDUser() throws WebObjectsException {
			return false;
		}
		
		public void setToken(final Object token) {
            // NOOP
		}
		
		public void clearToken() {
            // NOOP
		}

        public void setMetadataLocale(final WebLocale webLocale) {
        }
        
        public Locale getMetadataLocale() {
            return null;
        }
        
        public int getSessionType() {
            return 0;
        }
        
        /**
         * Both overloads delegate to getKey, so a subclass that overrides getKey, such as
         * IPAEmptyWebIServerSession, also changes the session ID it reports.
         */
        public String getSessionID() throws WebObjectsException {
            return this.getKey();
        }
        public String getSessionID(final boolean createIfNecessary) throws WebObjectsException
        {
            return this.getKey();
        }
        public void setSessionID(final String sessionId) {
        }

		public int getLocaleID() {
			return 0;
		}
		public void setLocaleID(final int localeID) {
		}


		public Locale getLocale() {
			return null;
		}
		public void setLocale(final java.util.Locale locale) {
		}

		public String getTimeZoneID() {
			return null;
		}
		public void setTimeZoneID(final String timeZoneID) {
		}


		public java.util.TimeZone getTimeZone() {
			return null;
		}
		public void setTimeZone(final java.util.TimeZone timeZone) {
		}


		public String getLogin() {
			return null;
		}
		public void setLogin(final String login) {
		}


		public void setPassword(final String password) {
		}
		public void changePassword(final String newPassword) throws WebObjectsException {
		}
		public void changePassword(final String oldPassword, final String newPassword) throws WebObjectsException {
		}
		public boolean canChangePassword() {
			return false;
		}

		public void closeSession() throws WebObjectsException {
		}
		public WebObjectInfo getUserInfo() throws WebObjectsException {
			return null;
		}
        public WebObjectInfo getUserInfo(boolean isLocaleInfoRefresh) throws WebObjectsException {
            return null;
        }
		public boolean isAlive() throws WebObjectsException {
			return false;
		}
        public boolean isAlive(boolean shallReconnect) throws WebObjectsException {
            return false;
        }
		public void refresh() throws WebObjectsException {
		}
        public void reconnect() throws WebObjectsException {
        }
		public WebObjectsFactory getFactory() {
			return null;
		}

		public boolean isDirty() {
			return false;
		}

        public void setConfSessionID(String sessionID) {
        }
        
		public void setDirty(boolean dirty) {
		}

        public java.util.Locale getDisplayLocale() {
            return null;
        }

        public void setDisplayLocale(java.util.Locale locale) {
        }

		public WebSessionInfoList getSessionList() {
			return null;
		}
		
		public void setActive() {
		}
		
		public boolean isActive() {
		    return false;
		}
		
	    /**
	     * -1 marks that the placeholder was never accessed, as opposed to a real timestamp.
	     */
	    public long getLastAccessTime(){
	        return -1;
	    }
	    
	    public Long getCacheStateId(String cacheName){
	        return null;
	    }
	    
	    public void setCacheStateId(String cacheName, Long cacheState){
	    }

        public String saveState(int flags) {
        	return null;
        }

		public String saveState() {
			return null;
		}

		public boolean restoreState(String persistString) {
			return false;
		}

		public void saveState(StringBuffer persistString, int startIndentLevel, int maxWidth) throws UnsupportedOperationException {
			// NOOP
		}

        public void saveState(StringBuffer persistString, int flags) throws UnsupportedOperationException {
            // NOOP
        }
        
		public boolean restoreState(SAXSupport support, String uri, String loName, String qName, org.xml.sax.Attributes attributes) {
			return false;
		}

		public String getPartialURL() {
			return null;
		}
        public void setPartialURL(String url){
        }

		public String generateNewTrustToken(String sharedSecret) {
			return null;
		}

		public void deleteTrustToken(String trustToken, String sharedSecret) {
			// NOOP
		}

		public void deleteTrustToken(String trustToken, String sharedSecret, boolean isUsers) {
			// NOOP
		}
		
		public String getTrustToken() {
			return null;
		}
		public void setTrustToken(String token) {
			
		}
		public String getSessionKey() {
		    return null;
		}

		public void setSessionKey(String sessionKey) {
		}

		public Locale getMessagesLocale() {
		    return null;
		}

		public void setMessagesLocale(Locale locale) {
		}
		
		public void setNumberLocale(final java.util.Locale locale) {
		}

		public void setMetadataLocale(java.util.Locale locale) {
		}
		public WebLocale getNumberWebLocale() {
            return EMPTY_WEB_LOCALE;
		}
		public WebLocale getDisplayWebLocale() {
            return EMPTY_WEB_LOCALE;
		}
		public WebLocale getMetadataWebLocale() {
            return EMPTY_WEB_LOCALE;
		}
		public WebLocale getWarehouseDataWebLocale() {
            return EMPTY_WEB_LOCALE;
		}
		
        public void resolveLocalesOnly() throws WebObjectsException {
        }
      public void resolveLocalesOnly(WebUserEntity webUserEntity) throws WebObjectsException {
      }
		
		public void setLocaleResolvePolicy(LocaleResolvePolicy policy) {
		}

		public void updateSessionParameters() throws WebObjectsException {
		}

		public String getMessageID() {
			return null;
		}

		public void setExtraParams(String params) {
			
		}

		public String getExtraParams() {
			return null;
		}

		public void setExtraProperty(String name, String value) {
			
		}

		public String getExtraProperty(String name) {
			return null;
		}
		
		
        public String getServerVersion() throws WebObjectsException {
            return null;
        }
        
        public Preferences getUserPreferences() throws WebObjectsException {
            return null;
     }
        
        private static class EmptyWebLocaleImpl implements WebLocale {

            public Locale getLocale() {
                return null;
            }

            public void setLocale(Locale locale) {
            }

            public void setResolution(int locale_resolution) {
            }

            /**
             * Fixed values: resolution 1 and feature available true, whatever setResolution or
             * setLocale were called with.
             */
            public int getResolution() {
                return 1;
            }

            public boolean isFeatureAvailable() {
                return true;
            }

            public boolean restoreState(String persistString) {
                return false;
            }

            public boolean restoreState(SAXSupport support, String uri, String loName, String qName, Attributes attributes) {
                return false;
            }

            public String saveState(int flags) {
                return null;
            }

            public String saveState() {
                return null;
            }

            public void saveState(StringBuffer persistString, int startIndentLevel, int maxWidth) throws UnsupportedOperationException {
            }

            public void saveState(StringBuffer persistString, int flags) throws UnsupportedOperationException {
            }

            /**
             * Returns itself; the setters are no-ops, so sharing the instance cannot leak changes.
             */
            public WebLocale createCopy() {
                return this;
            }
            
        }

		public void setLastMsgID(String msgID) {
			
		}

		public String getResultCode() {
			return null;
		}

		public void setTwoStepVerificationCode(String code) {
			
		}

		public String getAccessToken() {
			return null;
		}

		public void setAccessToken(String accessToken) {
		}

        @Override
        public UsherSessionHelper getUsherSessionHelper() {
            return null;
        }

        @Override
        public String createUsherAccount(String invitationCode) throws WebObjectsException {
            return null;
            
        }

        @Override
        public void setOrgID(String orgID) {
            
        }

        @Override
        public String getOrgID() {
            return null;
        }


        @Override
        public String saveSessionState(int flags, boolean removeFromSessionList) {
            return null;
        }

        @Override
        public boolean restoreSessionState(String persistString, boolean removeExisting) {
            return false;
        }

		@Override
		public String createIdentityToken(int authMode) throws WebObjectsException {
			return null;
		}

		@Override
		public boolean restoreStateFromIdentityToken(String idToken) throws WebObjectsException {
			return false;
		}

        @Override
        public void clone(WebIServerSession destination) {
        }

        @Override
        public void createNewConfigSession(WebIServerSession source) throws WebObjectsException {
        }

        @Override
        public void createNewProjectSession(WebIServerSession source, String projectId) throws WebObjectsException {
        }

        @Override
        public boolean isRestoredFromIdToken() {
            return false;
        }

        @Override
        public void setRestoredFromIdToken(boolean isRestoredFromIdToken) {
        }

        @Override
        public boolean isRestoredFromSessionRecovery() {
            return false;
        }

        @Override
        public void setRestoredFromSessionRecovery(boolean isRestoredFromSessionRecovery) {
        }

        @Override
        public void reconstructSymmetricClusterSessionId() {
        }

        @Override
        public int getRememberMeTimeout() {
            return 0;
        }

        @Override
        public String getRememberMeToken() {
            return "";
        }

        @Override
        public String getMasterSessionIdByRememberMeToken(String sMep) {
            return "";
        }

        @Override
        public String updateRememberMeToken(String sOldRmt, String sUserId) {
            return "";
        }

        @Override
        public String getLastMsgID() {
            return "";
        }

        @Override
        public WebIServerSession duplicateSession(Optional<Integer> optional) throws WebObjectsException {
            return null;
        }

        @Override
        public void setGSSCredential(GSSCredential cred) {

        }

        @Override
        public GSSCredential getGSSCredential() {
            return null;
        }

        @Override
        public void setLDAPDistinguishedName(String LDAPDistinguishedName) {

        }

        @Override
        public String getLDAPDistinguishedName() {
            return null;
        }
	}

    
	/**
	 * Unlike its parent, this placeholder stores a server name and extra parameters, so it can
	 * carry a value into the cache key while staying otherwise empty.
	 */
	private static class  IPAEmptyWebIServerSession extends EmptyWebIServerSession
	{
		private String mServerName;
		private String mExtraPara;
			
		/**
		 * Returning the server name makes the key, and through the inherited getSessionID also the
		 * session ID, follow whatever name was set; null until setServerName is called.
		 */
		public String getKey() {
			return getServerName();
		}
 
		/**
		 * Overrides the parent's constant "" so getKey in UnsessionedPreferencesCache sees the
		 * stored name.
		 */
		public String getServerName() {
			return mServerName;
		}

		public void setServerName(String name) {
			mServerName = name;
		}

		public void setExtraParams(String spStr)
		{
			mExtraPara = spStr;
		}

		public String getExtraParams()
		{
			return mExtraPara;
		}
	}

	/**
	 * Private so the only instance is theInstance.
	 */
	private PreferencesMgr() {
	}
	
	public static PreferencesMgr getInstance() {
		return theInstance;
	}
	
    /**
     * Returns the system default <code>Preferences</code>.
	 *
	 * @return The system default <code>Preferences</code>.
     */
    public Preferences getSysDefaultPreferences() throws PreferencesException {
        // Same as passing null to getSysDefaultPreferences(WebIServerSession): the global
        // defaults, keyed by "".
        return getSysDefaultPreferences(EMPTY_SESSION);
    }

	
    /**
     * Returns the system default <code>Preferences</code> for a specified set of
     * server and/or project <code>Preferences</code>.
	 *
     * @param serverName The name of the server.
	 * @return The system default <code>Preferences</code> for the specified server.
     */
    public Preferences getSysDefaultPreferences(final String serverName) throws PreferencesException {
        // The lookup and insert happen under one lock, so two threads asking for a new server name
        // at once end up with the same session instead of two.
        WebIServerSession session;
		
		synchronized (serverSessionSync) {
			session = serverSessions.get(serverName);
			if (session==null) {
				// A session from the factory is used only as a cache hint here; apart from the
				// server name it keeps whatever values the factory gives it.
				session = WebObjectsFactory.getInstance().getIServerSession();
				session.setServerName(serverName);
				serverSessions.put(serverName, session);
			}
		}
		
		// Called outside the lock, so cache loading does not block other threads waiting to read
		// or add sessions.
		return getSysDefaultPreferences(session);
    }

	/**
	 * serverName ends up in the session's extra parameters, while the identity token, when
	 * present, becomes the session's server name and so the cache key.
	 */
	public Preferences getIPASysDefaultPreferences(final String idToken, final String serverName) throws PreferencesException {
		WebIServerSession session;

		synchronized (serverSessionSync) {
			// With no token, a fresh IPAEmptyWebIServerSession is built on every call and never
			// stored, so its server name, here serverName, is what the cache is keyed by.
			if (StringUtils.isEmpty(idToken)) {
				session = new IPAEmptyWebIServerSession();
				session.setServerName(serverName);
			} else {
				// A session per token is reused across calls; its server name is set to the token
				// once, at creation.
				session = ipaserverSessions.get(idToken);
				if (session == null) {
					session = WebObjectsFactory.getInstance().getIServerSession();
					session.setServerName(idToken);
					ipaserverSessions.put(idToken, session);
				}
			}
			// Runs on every call under the lock, including for a reused session, so a shared
			// session holds the serverName of the most recent call.
			session.setExtraParams(serverName);
		}

		return getSysDefaultPreferences(session);
	}
	
    /**
     * Returns the system default <code>Preferences</code> for a specified set of
     * server and/or project <code>Preferences</code>.
	 *
     * @param serverName The name of the server; ignored if empty.
     * @param projectName The name of the project; ignored if empty.
	 * @return The system default <code>Preferences</code> for the specified server and project.
     */
    public Preferences getSysDefaultPreferences(String serverName, String projectName) throws PreferencesException {
        // Builds a fresh session on each call and never stores it; entries are shared only through
        // the cache key it produces.
        try {
            final WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
            // Empty names are skipped, so the factory session's own values for server and project
            // stay in place; with an empty serverName the key falls back to "".
            if (StringUtils.isNotEmpty(serverName)) {
                session.setServerName(serverName);
            }
            if (StringUtils.isNotEmpty(projectName)) {
                session.setProjectName(projectName);
            }
            // The key is read from the session's server name and project ID, while this method
            // sets the project name, so which entry is used depends on how the session reports its
            // project ID.
            return (Preferences) unsessionedPreferencesCache.get(session);
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }
	
    /**
     * Returns the system default <code>Preferences</code> for a specified set of
     * server and/or project <code>Preferences</code>.
	 *
     * @param sessionServices The session whose <code>ServerName</code> and <code>ProjectID</code> values
	 * determine which set of preferences to return: global, server, project.
	 * If <code>null</code>, the global preferences are returned.
	 * @return The system default <code>Preferences</code> for the specified session.
     */
    public Preferences getSysDefaultPreferences(WebIServerSession sessionServices) throws PreferencesException {
        try {
            // Null is mapped to the placeholder so it yields the global defaults under key ""
            // rather than failing in getKey.
            if (sessionServices == null) {
                sessionServices = EMPTY_SESSION;
            }
            return (Preferences) unsessionedPreferencesCache.get(sessionServices);
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }

    /**
     * Returns the <code>Preferences</code> which are defined for a 
	 * specific user who is connected through a specified session.
	 *
     * @param sessionServices The session corresponding to the user.
	 * @return The user <code>Preferences</code> for the specified session.
     */
    public Preferences getUserPreferences(final WebIServerSession sessionServices) throws PreferencesException {
        // A null session yields null, unlike getSysDefaultPreferences which falls back to the
        // global defaults.
        if (sessionServices == null) {
            return null;
        }

        try {
            // The cached object is cast to PreferencesImpl, so the user preferences cache must
            // keep returning that type or this line throws ClassCastException.
            final PreferencesImpl preferences = (PreferencesImpl) userPreferencesCache.get(sessionServices);
            // Reassigned on every call, so a cached object shared by several calls points at the
            // session of the latest caller.
            preferences.hint = sessionServices;
            return preferences;
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }

    /**
     * Gets the default <code>Preferences</code> for users and groups that do not
     * have any user or group <code>Preferences</code> assigned.
     *
     * @return The default <code>Preferences</code> for the system.
     */
    public Preferences getUserDefaultPreferences() throws PreferencesException {
        // Not cached: each call builds a new UserPreferencesImpl with a null session over the
        // current sessioned definitions.
        try {
            final Cache cache = getSessionDefinitionCache();
			final PreferenceDefinitionsMap map = (PreferenceDefinitionsMap) cache.get(SysPrefType.getDefinition());
            return new UserPreferencesImpl(null, map);
        } catch (CacheException e) {
            throw new PreferencesException(e);
        }
    }

    /**
     * Three-state flag: 1 once both files were found, -1 after a failed check, 0 before any check
     * or after a check ended with IOException.
     */
    private int isConfigured = CONFIGURED_NOT_INITIALIZED;
	private final static int CONFIGURED_TRUE = 1;
	private final static int CONFIGURED_FALSE = -1;
	private final static int CONFIGURED_NOT_INITIALIZED = 0;
	public boolean isConfigured() {
	    // Once CONFIGURED_TRUE the method returns without locking; any other state repeats the
	    // file check under the instance lock.
	    if (isConfigured != CONFIGURED_TRUE) {
	        boolean verbose = true;
	        synchronized(this) {
	            switch (isConfigured) {
                	// Falls through on purpose: a previously failed state re-runs the same check
                	// as the uninitialized one but with logging turned off, so the SEVERE message
                	// is written at most once per failure streak.
                	case CONFIGURED_FALSE:
	                    verbose = false;
                	case CONFIGURED_NOT_INITIALIZED:
                		try {
        					// File names come from the preference types, with fixed names used
        					// when those are empty.
        					String sysDefinitionsFileName = SysPrefType.getDefinition().getFilePath();
        					String sysDefaultsFileName = SysPrefType.getUnsessionedDefaults().getFilePath();
        				
        					if (StringUtils.isEmpty(sysDefinitionsFileName))
        						sysDefinitionsFileName = "sys_definitions.xml";
        
        					if (StringUtils.isEmpty(sysDefaultsFileName))
        						sysDefaultsFileName = "sys_defaults.xml";
        
        					final String definitionsPath = FileFinder.findPathJar(sysDefinitionsFileName);
        					final String defaultsPath = FileFinder.findPathJar(sysDefaultsFileName);
        					// Both files must be found; one missing file, for example defaults
        					// found but definitions not, gives CONFIGURED_FALSE and the method
        					// returns false.
        					isConfigured = (definitionsPath != null && defaultsPath != null) ? CONFIGURED_TRUE : CONFIGURED_FALSE;
        
        					// Logs with an exception attached so the log carries a stack trace of
        					// where the check was made.
        					if (verbose && isConfigured != CONFIGURED_TRUE) {
        			            final String msg = "Preferences not configured. sys_defaults.xml='" + defaultsPath + "' sys_definitions.xml='" + sysDefinitionsFileName + "'";
        			            Log.logger.logp(Level.SEVERE, CLASSNAME, "isConfigured", msg, new MSTRCheckedException(msg));
        					}
                		} catch (IOException ignore) {
                		}
                    // An IOException from either path lookup skips the assignment, so the state
                    // stays as it was and the next call tries again.
                    break;
                    
                    default: // do nothing
                    break;
	            }
	        }
	    }
		// Reads the state after the lock is released; any value but CONFIGURED_TRUE reports false.
		return isConfigured==CONFIGURED_TRUE;
	}
	
    /** 
     * Gets the boolean value of one preference attribute in an object, untyped.
     *
     * @param preferences The <code>Preferences</code> of an object
     * @param key Preference attribute name
     *
     * @return Boolean value of this preference attribute
     */
	static public boolean getBooleanValue(final Preferences preferences, final String key) {
        return getBooleanValue(preferences, key, false);
	}

    /** 
     * Gets the boolean value of one preference attribute in an object, untyped.
     *
     * @param preferences The <code>Preferences</code> of an object
     * @param key Preference attribute name
     * @param defaultValue The value to be returned if the preference is not found
     *
     * @return Boolean value of this preference attribute
     */
	static public boolean getBooleanValue(final Preferences preferences, final String key, final boolean defaultValue) {
		// A null preferences object yields false even when defaultValue is true; for example
		// getBooleanValue(null, "k", true) returns false, while a non-null object returns its own
		// lookup with that default.
		return preferences!=null && preferences.getBooleanValue(key, defaultValue);
	}

    /**
     * Builds a plain definition directly with the given name and levels, without reflection.
     */
    PreferenceDefinition createPreference(final String name, final PreferenceLevels preferenceLevels) {
        return new PreferenceDefinitionImpl(name, preferenceLevels);
    }
	
	/**
	 * Instantiates classAuto through its no-argument constructor; a class that cannot be
	 * instantiated or is not a PreferenceDefinitionImpl, since the cast sits inside the try, comes
	 * back as PreferencesException.
	 */
	PreferenceDefinitionImpl createPreference(final String name, final PreferenceLevels preferenceLevels, final Class<?> classAuto) throws PreferencesException {
        final PreferenceDefinitionImpl autoPreference;

		try {
			autoPreference = (PreferenceDefinitionImpl) classAuto.newInstance();
		} catch (Exception e) {
			throw new PreferencesException(e);
		}

        // Name and levels are set after construction, so the subclass constructor cannot rely on
        // them.
        autoPreference.setName(name);
        autoPreference.setEnumPreferenceLevels(preferenceLevels);
        return autoPreference;
	}
	
    /**
     * The definition class is taken from the "class" attribute of an XML element, with
     * PreferenceDefinitionImpl used when it is missing or empty.
     */
    PreferenceDefinitionImpl createPreference(final Attributes attributes, final PreferenceLevels preferenceLevels) throws PreferencesException {
        final PreferenceDefinitionImpl autoPreference;

        final String className = SAXSupport.getStrAttribute(attributes, "class", null);
		// The class name is passed to ReflectionHelper's allowed names before
		// ReflectionHelper.newInstance is called with it, and this happens even when the attribute
		// is missing or empty.
		ReflectionHelper.addAllowedClassName(className);
		
		if (className == null || "".equals(className)) {
			autoPreference = new PreferenceDefinitionImpl();
		} else {
			try {
				autoPreference = (PreferenceDefinitionImpl) ReflectionHelper.newInstance(className);
			} catch (Exception e) {
				// The failure is logged at SEVERE before being rethrown, so the exception class
				// name appears in the log even if the caller discards the PreferencesException.
				Log.logger.logp(Level.SEVERE, CLASSNAME, "createPreference", e.getClass().getName(), e);
				throw new PreferencesException(e);
			} 
		}

        // Attributes are applied after construction in both branches, so a custom class is filled
        // from the same XML element as a plain one.
        autoPreference.setAttributes(attributes, preferenceLevels);
        return autoPreference;
	}
    
    /**
     * Stored on the singleton instance, so one version value is shared by every caller.
     */
    void setVersion(String version) {
        _version = version;
    }

    String getVersion() {
        return _version;
    }
    
	/**
	 * Package-level accessors so other preference classes reach the same static definition caches
	 * used here.
	 */
	static Cache getSessionDefinitionCache() {
		return sessionDefinitionCache;
	}

	static Cache getUnsessionedDefinitionCache() {
		return unsessionedDefinitionCache;
	}

}
